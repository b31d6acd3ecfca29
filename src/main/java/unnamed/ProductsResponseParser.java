/*
 * Builds a ProductsResponse from a JSON response string; if parsing or construction throws, the
 * stack trace is printed and null returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.ProductsResponse;

class ProductsResponseParser implements StringResolver<ProductsResponse> {
    @Override
    public ProductsResponse resolve(String responseString) {
        try {
            return new ProductsResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Parses a response string as JSON into a ProductBuildInfoResponse; any exception from parsing or
 * construction is printed and the method returns null.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.ProductBuildInfoResponse;

class ProductBuildInfoResponseParser implements StringResolver<ProductBuildInfoResponse> {
    @Override
    public ProductBuildInfoResponse resolve(String responseString) {
        try {
            return new ProductBuildInfoResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

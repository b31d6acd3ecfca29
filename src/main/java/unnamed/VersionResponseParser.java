/*
 * Builds a VersionResponse from a JSON response string; if parsing or construction throws, the
 * stack trace is printed and null returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.VersionResponse;

class VersionResponseParser implements StringResolver<VersionResponse> {
    @Override
    public VersionResponse resolve(String responseString) {
        try {
            return new VersionResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Builds a UserInfoResponse from a JSON response string; if parsing or construction throws, the
 * stack trace is printed and null returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.UserInfoResponse;

class UserInfoResponseParser implements StringResolver<UserInfoResponse> {
    @Override
    public UserInfoResponse resolve(String responseString) {
        try {
            return new UserInfoResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

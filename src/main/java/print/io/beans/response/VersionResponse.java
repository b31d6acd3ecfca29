package print.io.beans.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API version. Nothing requests it.
 */
public class VersionResponse {
    private String version;

    /**
     * Keys: version (string, required).
     */
    public VersionResponse(JSONObject json) throws JSONException {
        // getString throws JSONException when version is missing.
        version = json.getString("version");
    }
}

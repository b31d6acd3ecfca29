package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;

/**
 * Whether an address can be shipped to, and why not.
 */
public class ValidateAddressResponse {
    private boolean valid;
    private List<String> errors = new ArrayList<String>();

    /**
     * Keys: valid (boolean, required), errors [{field (string), message (string)}].
     */
    public ValidateAddressResponse(JSONObject json) throws JSONException {
        // Only valid is required. When errors is absent the list stays empty.
        valid = json.getBoolean("valid");
        JSONArray array = Json.optArray(json, "errors");
        for (int i = 0; i < array.length(); i++) {
            // Only the message is kept and the field name is dropped. The messages keep the
            // server's order.
            errors.add(Json.optString(array.getJSONObject(i), "message"));
        }
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The reasons the address was refused, one per field.
     */
    public List<String> getErrors() {
        return errors;
    }
}

package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last placed order, kept as the JSON it was saved with.
 */
public class OrderInfo {
    private JSONObject json;

    public OrderInfo(String json) throws JSONException {
        // Text that is not a JSON object throws JSONException.
        this.json = new JSONObject(json);
    }

    public String toJson() {
        return json.toString();
    }
}

package print.io.beans;

import org.json.JSONObject;

/**
 * A place suggested for a typed address; the reference looks up its details.
 */
public class AutocompletePlace {
    public String description;
    public String reference;

    /**
     * Keys: description (string), reference (string).
     */
    public AutocompletePlace(JSONObject json) {
        // Absent keys leave the fields null rather than failing.
        description = Json.optString(json, "description");
        reference = Json.optString(json, "reference");
    }
}

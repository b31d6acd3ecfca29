package print.io.beans;

import org.json.JSONObject;

/**
 * The address a place lookup gives (ApiRequests.getGooglePlacesDetails). The checkout fills its form
 * from it.
 */
public class Address {

    private final JSONObject json;

    public Address(JSONObject json) {
        // The same object is kept and toJson() returns it.
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}

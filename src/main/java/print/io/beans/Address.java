package print.io.beans;

import org.json.JSONObject;

/**
 * The address a place lookup gives (ApiRequests.getGooglePlacesDetails). Nothing reads its parts
 * yet.
 */
public class Address {

    public Address(JSONObject json) {
    }
}

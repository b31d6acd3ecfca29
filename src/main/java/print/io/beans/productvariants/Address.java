package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * A shipping address of the checkout, kept as the API's address object: firstName, lastName,
 * line1, line2, city, state, postalCode, countryCode, phone, email.
 */
public class Address {
    private final JSONObject json;

    public Address(JSONObject json) {
        this.json = json;
    }

    /**
     * org.json's optString gives "" for a missing field, so absent parts print empty rather than
     * as "null".
     */
    public String get(String field) {
        return json.optString(field);
    }

    public JSONObject toJson() {
        // This is the held object itself, so changing it changes this address.
        return json;
    }

    @Override
    public String toString() {
        return get("firstName") + " " + get("lastName") + "\n" + get("line1") + "\n" + get("postalCode") + " "
                + get("city") + " " + get("state");
    }
}

package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * A shipping address of the checkout.
 */
public class Address {

    public JSONObject toJson() {
        return new JSONObject();
    }
}

package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * An order sent for a price estimate or to be placed.
 */
public class Order {

    public JSONObject toJson() {
        return new JSONObject();
    }
}

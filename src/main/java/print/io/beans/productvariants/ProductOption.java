package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;

/**
 * An option of a product with the values to choose from, e.g. "Size" with its sizes.
 */
public class ProductOption {
    private String name;
    private List<Option> values;

    public ProductOption(String name, List<Option> values) {
        this.name = name;
        this.values = values;
    }

    /**
     * Keys: name (string), values [Option]. A value without a name takes the option's name, so it
     * matches the options of the variants.
     */
    public ProductOption(JSONObject json) throws JSONException {
        // The field name is set here first, because the loop below reads it to fill nameless
        // values.
        this(Json.optString(json, "name"), new ArrayList<Option>());
        JSONArray array = Json.optArray(json, "values");
        for (int i = 0; i < array.length(); i++) {
            Option option = new Option(array.getJSONObject(i));
            // Without this, such a value would never match the variants' options in
            // filterProductVariants.
            if (option.getName() == null) {
                option.setName(name);
            }
            values.add(option);
        }
    }

    /**
     * The first option with the name, ignoring case, or null.
     */
    public static ProductOption findByName(List<ProductOption> options, String name) {
        if (options != null) {
            for (ProductOption option : options) {
                // The name argument must not be null. Options whose own name is null never match.
                if (name.equalsIgnoreCase(option.getName())) {
                    return option;
                }
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public List<Option> getValues() {
        return values;
    }
}

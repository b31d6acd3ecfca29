package print.io.beans.productvariants;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import print.io.beans.Json;

/**
 * One value of a product option, e.g. name "Size" and value "8x10". Variants list the options
 * they are made of; a {@link ProductOption} lists the values a user can choose. Selections are
 * compared by identity.
 */
public class Option {
    private String name;
    private String value;
    private String cmValue;
    private String imageUrl;
    private int sortValue;

    /**
     * Keys: name, value, cmValue (metric label, optional), imageUrl (optional), sortValue (int,
     * optional).
     */
    public Option(JSONObject json) {
        name = Json.optString(json, "name");
        value = Json.optString(json, "value");
        cmValue = Json.optString(json, "cmValue");
        imageUrl = Json.optString(json, "imageUrl");
        // A missing sortValue is 0, so such options sort before any with a positive value.
        sortValue = json.optInt("sortValue");
    }

    /**
     * The first option with the name, ignoring case, or null.
     */
    public static Option findByName(List<Option> options, String name) {
        if (options != null) {
            for (Option option : options) {
                // The name argument must not be null. An option whose own name is null never
                // matches.
                if (name.equalsIgnoreCase(option.getName())) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Sorts the options in place by ascending sort value.
     */
    public static void sortBySortValue(List<Option> options) {
        // Collections.sort is stable, so options with equal sort values keep their order.
        Collections.sort(options, new Comparator<Option>() {
            @Override
            public int compare(Option lhs, Option rhs) {
                // Compares with < and == instead of subtracting, so extreme values cannot overflow
                // and flip the order.
                return lhs.sortValue < rhs.sortValue ? -1 : (lhs.sortValue == rhs.sortValue ? 0 : 1);
            }
        });
    }

    public String getName() {
        return name;
    }

    /**
     * Package-private. ProductOption uses it to give a nameless value its option's name.
     */
    void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The metric label of the value, or null when it has none.
     */
    public String getCmValue() {
        return cmValue;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public JSONObject toJson() {
        // A null cmValue or imageUrl is dropped from the JSON by org.json's put.
        return Json.build(() -> new JSONObject().put("name", name).put("value", value).put("cmValue", cmValue)
                .put("imageUrl", imageUrl).put("sortValue", sortValue));
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}

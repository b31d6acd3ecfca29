package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the products list. Equal categories (same id and name) collapse in a set.
 */
public class ProductCategory {
    private int id;
    private String name;

    public ProductCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Keys: id (int, required), name (string).
     */
    public ProductCategory(JSONObject json) throws JSONException {
        // The id is required; a missing name gives whatever Json.optString returns.
        this(json.getInt("id"), Json.optString(json, "name"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject toJson() {
        return Json.build(() -> new JSONObject().put("id", id).put("name", name));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProductCategory)) {
            return false;
        }
        ProductCategory other = (ProductCategory) o;
        // Two null names count as equal.
        return id == other.id && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same id and name always give the same hash.
        return 31 * id + (name == null ? 0 : name.hashCode());
    }
}

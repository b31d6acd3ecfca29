package print.io.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading helpers shared by the beans' JSON constructors.
 */
public final class Json {

    private Json() {
    }

    /**
     * The string under the key, or null when the key is absent or JSON null.
     */
    public static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * The strings of the array under the key; an absent key gives an empty list.
     */
    public static List<String> optStrings(JSONObject json, String key) {
        List<String> list = new ArrayList<String>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * The array under the key, or an empty array when it is absent.
     */
    public static JSONArray optArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }
}

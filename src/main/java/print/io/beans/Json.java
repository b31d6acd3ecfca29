package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading helpers shared by the beans' JSON constructors.
 */
public final class Json {

    /**
     * A bean's JSON constructor.
     */
    public interface Reader<T> {
        T read(JSONObject json) throws JSONException;
    }

    /**
     * Work on JSON that cannot fail, as it only puts plain values.
     */
    public interface Builder<T> {
        T build() throws JSONException;
    }

    /**
     * The builder's result; a JSONException becomes an IllegalStateException.
     */
    public static <T> T build(Builder<T> builder) {
        // Builders only put plain values, so the checked JSONException is made unchecked here
        // instead of being declared by every toJson().
        try {
            return builder.build();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Json() {
    }

    /**
     * The string under the key, or null when the key is absent or JSON null.
     */
    public static String optString(JSONObject json, String key) {
        // optString alone would give "" for an absent key. isNull makes both an absent key and
        // JSON null read as null.
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * The strings of the array under the key; an absent key gives an empty list.
     */
    public static List<String> optStrings(JSONObject json, String key) {
        List<String> list = new ArrayList<String>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Non-string elements are taken as their text rather than rejected.
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * The array under the key, or an empty array when it is absent.
     */
    public static JSONArray optArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        // A fresh empty array, so callers can loop without a null check.
        return array != null ? array : new JSONArray();
    }

    /**
     * The CREATOR of a bean whose writeToParcel writes its toJson() text.
     */
    public static <T> Parcelable.Creator<T> creator(Reader<T> reader, IntFunction<T[]> arrays) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // Expects the JSON text written by writeToParcel. Unreadable text throws
                // IllegalStateException from build().
                return build(() -> reader.read(new JSONObject(source.readString())));
            }

            @Override
            public T[] newArray(int size) {
                return arrays.apply(size);
            }
        };
    }
}

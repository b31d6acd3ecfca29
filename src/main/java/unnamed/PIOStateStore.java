/*
 * Saves and restores a PIOConfig as JSON text in the file "PIOState.bin" through ImageFileUtils.
 * Both directions build a Gson instance with InterfaceAdapter registered for PhotoSource, so a
 * PhotoSource value is written with its concrete class name and rebuilt as that class on load.
 * Loading and saving lock on the PIOStateStore class, so one call here cannot read the file while
 * another call here is writing it.
 */
package unnamed;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import print.io.PIOConfig;
import print.io.photosource.PhotoSource;

public class PIOStateStore {

    /**
     * Returns null when ImageFileUtils yields no text for the file.
     */
    public static PIOConfig loadConfig(Context context) {
        synchronized (PIOStateStore.class) {
            String raw = ImageFileUtils.readStringFromFile(context, "PIOState.bin");
            return raw == null ? null :
                    (new GsonBuilder()
                            .registerTypeAdapter(PhotoSource.class, new InterfaceAdapter<PhotoSource>())
                            .create()
                            .fromJson(raw, PIOConfig.class));
        }
    }

    /**
     * Returns whatever writeStringToFile reports.
     */
    public static boolean saveConfig(Context context, PIOConfig config) {
        synchronized (PIOStateStore.class) {
            return ImageFileUtils.writeStringToFile(context, "PIOState.bin",
                    (new GsonBuilder()
                            .registerTypeAdapter(PhotoSource.class, new InterfaceAdapter<PhotoSource>())
                            .create()
                            .toJson(config)));
        }
    }

    /**
     * Stores an interface-typed value as its concrete class name plus its data.
     */
    static class InterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

        private InterfaceAdapter() {
        }

        /**
         * The stored name must be a loadable class; otherwise the ClassNotFoundException is
         * rethrown as JsonParseException so Gson reports a parse error.
         */
        private Type resolveType(JsonElement typeElement) {
            try {
                return Class.forName(typeElement.getAsString());
            } catch (ClassNotFoundException ex) {
                throw new JsonParseException(ex);
            }
        }

        /**
         * A missing member becomes a JsonParseException that names it.
         */
        private JsonElement getRequiredMember(JsonObject wrapper, String memberName) {
            JsonElement m = wrapper.get(memberName);
            if (m == null) {
                throw new JsonParseException(
                        "no '" + memberName + "' member found in what was expected to be an interface wrapper");
            } else {
                return m;
            }
        }

        @Override
        public JsonElement serialize(T src, Type type, JsonSerializationContext context) {
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("type", src.getClass().getName());
            wrapper.add("data", context.serialize(src));

            return wrapper;
        }

        @Override
        public T deserialize(JsonElement element, Type type, JsonDeserializationContext context)
                throws JsonParseException {

            // The element must be a JSON object carrying both members, as serialize writes it; the
            // data is then read as the named class.
            JsonObject wrapper = (JsonObject) element;
            JsonElement typeName = getRequiredMember(wrapper, "type");
            JsonElement data = getRequiredMember(wrapper, "data");
            Type actualType = resolveType(typeName);

            return context.deserialize(data, actualType);
        }
    }
}

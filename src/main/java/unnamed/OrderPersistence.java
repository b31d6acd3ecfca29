package unnamed;

import android.content.Context;

import java.lang.reflect.Type;

import print.io.beans.OrderInfo;

public class OrderPersistence {

    // order info
    public static OrderInfo loadLastOrder(Context context) {
        // The last order is kept as JSON text in a single file named PIOLastOrder.json.
        String orderJsonStr = ImageFileUtils.readStringFromFile(context, "PIOLastOrder.json");
        // A blank or missing file means there is no saved order, and the method returns null.
        if (StringUtils.isNotBlank(orderJsonStr)) {
            try {
                return new OrderInfo(orderJsonStr);
            } catch (Exception e) {
                Logger.error("OrderPersistence", "Loading OrderCallbackInfo FAILED");
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean saveLastOrder(Context context, OrderInfo order) {
        // Saving null writes an empty string, which loadLastOrder then reads back as null.
        String orderJsonStr = (order == null) ? "" : order.toJson();
        return ImageFileUtils.writeStringToFile(context, "PIOLastOrder.json", orderJsonStr);
    }

    /**
     * Gson-style adapter that stores a value as {"type": class name, "data": payload}. On reading,
     * the concrete class is looked up by name.
     */
    static class InterfaceWrapperAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

        private InterfaceWrapperAdapter() {
        }

        private Type resolveType(JsonElement typeField) {
            try {
                // The type member has to hold a fully qualified class name that can be loaded
                // here. If it cannot be loaded, the method throws JsonParseException.
                return Class.forName(typeField.b());
            } catch (ClassNotFoundException e) {
                throw new JsonParseException(e);
            }
        }

        private JsonElement getMember(JsonObjectWrapper object, String memberName) {
            JsonElement member = object.a(memberName);
            if (member == null) {
                throw new JsonParseException("no '" + memberName + "' member found in what was expected to be an interface wrapper");
            }
            return member;

        }

        @Override
        public JsonElement a(T src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObjectWrapper wrapper = new JsonObjectWrapper();
            // Records the runtime class, not the declared type, so that b can rebuild the
            // subclass.
            wrapper.a("type", src.getClass().getName());
            wrapper.a("data", context.a(src));
            return wrapper;
        }

        @Override
        public T b(JsonElement json, Type typeOfT, DeserializationContext context) throws JsonParseException {

            // The input has to be a JSON object. Any other element makes this cast throw
            // ClassCastException.
            JsonObjectWrapper wrapper = (JsonObjectWrapper) json;
            JsonElement typeField = getMember(wrapper, "type");
            JsonElement dataField = getMember(wrapper, "data");
            Type actualType = resolveType(typeField);

            return context.a(dataField, actualType);
        }
    }
}

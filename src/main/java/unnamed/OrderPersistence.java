/*
 * Saves the last order as JSON in the file PIOLastOrder.json and loads it back, through
 * ImageFileUtils.
 */
package unnamed;

import android.content.Context;

import print.io.beans.OrderInfo;

public class OrderPersistence {

    // order info
    public static OrderInfo loadLastOrder(Context context) {
        String orderJsonStr = ImageFileUtils.readStringFromFile(context, "PIOLastOrder.json");
        // A blank string, or any exception while building OrderInfo, makes the method return null.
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
        // A null order writes an empty string, which loadLastOrder treats as blank, returning
        // null.
        String orderJsonStr = (order == null) ? "" : order.toJson();
        return ImageFileUtils.writeStringToFile(context, "PIOLastOrder.json", orderJsonStr);
    }
}

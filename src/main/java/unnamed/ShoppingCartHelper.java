/*
 * Keeps one shopping cart in memory. It is loaded from a JSON file on the first getCart and
 * written back by saveCart, which also stores or removes a change timestamp in the app
 * preferences. A nested view holder draws the back entry of photo source lists as a centered
 * placeholder with its labels hidden.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import print.io.R;
import print.io.beans.cart.ShoppingCart;
import print.io.imageloader.MyImageView;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.items.BackItem;
import print.io.photosource.defaultgenericimpl.items.Item;

public class ShoppingCartHelper {
    private static ShoppingCart cart;
    public static ShoppingCart getCart(Context c) {
        synchronized (ShoppingCartHelper.class) {
            // loadCart always returns a cart, so the file is read again only after saveCart stores
            // null.
            if (cart == null) {
                cart = loadCart(c);
            }
            return cart;
        }
    }

    public static void saveCart(Context c, ShoppingCart cart) {
        ShoppingCartHelper.cart = cart;
        // A null cart is written as an empty string; the getCart call below then reloads from that
        // file, because the cache is null.
        String json = cart == null ? "" : cart.toJson();
        ImageFileUtils.writeStringToFile(c, "PIOCart.json", json);
        // A non-empty cart stores the current time under SHOPPING_CART_CHANGE_DATE, and an empty
        // one removes the key; commit writes synchronously.
        if(getCart(c).getItems().size() > 0) {
            ProductTypes.getAppPrefs(c).edit().putLong("SHOPPING_CART_CHANGE_DATE", Calendar.getInstance().getTimeInMillis()).commit();
        } else {
            ProductTypes.getAppPrefs(c).edit().remove("SHOPPING_CART_CHANGE_DATE").commit();
        }
    }

    public static ShoppingCart loadCart(Context c) {
        String json = ImageFileUtils.readStringFromFile(c, "PIOCart.json");
        // A missing file and a parse error both yield a new empty cart; after an error the bad
        // file stays until the next save.
        if (json != null) {
            try {
                Logger.logLong("ShoppingCart", "Loading ShoppingCart");
                return new ShoppingCart(json);
            } catch (Exception e) {
                Logger.error("ShoppingCart", "Loading ShoppingCart FAILED");
                e.printStackTrace();
                return new ShoppingCart();
            }
        } else {
            Logger.logLong("ShoppingCart", "ShoppingCart file not found. Creating new ShoppingCart.");
            return new ShoppingCart();
        }
    }

    /**
     * Writes the current cart again and refreshes or clears the change timestamp.
     */
    public static void resaveCart(Context c) {
        saveCart(c, getCart(c));
    }

    public static class BackItemViewHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {
        private TextView folderNameView;
        private MyImageView imageView;
        private Drawable placeholderDrawable;
        private View overlayView;
        private TextView indexView;

        public BackItemViewHolder(View convertView, DefaultPhotoSourceAdapter<?> adapter) {
            placeholderDrawable = adapter.getDrawableUp();
            imageView = (MyImageView) convertView.findViewById(R.id.imageview_image);
            folderNameView = (TextView) convertView.findViewById(R.id.textview_dropbox_folder_name);
            overlayView = convertView.findViewById(R.id.overlay_translucent);
            indexView = (TextView) convertView.findViewById(R.id.textview_image_index);
        }

        @Override
        public boolean canUpdate(Item item) {
            return item instanceof BackItem;
        }

        /**
         * Ignores the item's data: it shows the placeholder centered and hides the folder name,
         * overlay and index.
         */
        @Override
        public void update(Item item) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageDrawable(placeholderDrawable);
            folderNameView.setVisibility(View.INVISIBLE);
            overlayView.setVisibility(View.INVISIBLE);
            indexView.setVisibility(View.INVISIBLE);
        }
    }


}

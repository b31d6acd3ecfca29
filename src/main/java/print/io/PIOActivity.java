package print.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import print.io.piopublic.Screen;

import unnamed.ProductTypes;

/**
 * Opens the screens of an order: product details, options, photo selection and the editor. Each
 * is started for result with request code 49153, so that a finished design (RESULT_OK) travels
 * back down the chain to the products screen, which then opens the cart. A screen the host
 * disabled through {@link PIOConfig#setDisabledScreens} is skipped for the one after it.
 */
public class PIOActivity {

    private static final int REQUEST_CODE = 49153;

    /**
     * Opens the details of the product in the PRODUCT_ID extra.
     */
    public static void startDetailsActivity(Activity activity, Intent intent) {
        startForResult(activity, detailsIntent(activity, intent));
    }

    /**
     * Opens the options of the product in the PRODUCT_ID extra.
     */
    public static void startOptionsActivity(Activity activity, Intent intent) {
        startForResult(activity, optionsIntent(activity, intent));
    }

    /**
     * Opens photo selection for the product and variant in the PRODUCT_ID and PRODUCT_VARIANT_SKU
     * extras, or the editor itself when photo selection is disabled.
     */
    public static void startEditorActivity(Activity activity, Intent intent) {
        startForResult(activity, editorIntent(activity, intent));
    }

    /**
     * The product details screen in the configured version; when it is disabled, the next step:
     * the editor for products that have no options screen, the options for the others.
     */
    static Intent detailsIntent(Context context, Intent intent) {
        PIOConfig config = PIO.getConfig();
        // The given intent is changed in place and returned, so its extras go to whichever screen
        // it ends up naming.
        if (!isDisabled(Screen.PRODUCT_DETAILS)) {
            return intent.setClass(context, Screen.PRODUCT_DETAILS.getScreenClass(config.getScreenVersion()));
        } else if (ProductTypes.isExtendedProductType(intent.getIntExtra("PRODUCT_ID", -1))) {
            return editorIntent(context, intent);
        } else {
            return optionsIntent(context, intent);
        }
    }

    /**
     * The options screen; when it is disabled, the editor with PRODUCT_OPTIONS_SKIPPED set.
     */
    static Intent optionsIntent(Context context, Intent intent) {
        if (isDisabled(Screen.OPTIONS)) {
            // The flag stays on the intent even when editorIntent opens photo selection first.
            intent.putExtra("PRODUCT_OPTIONS_SKIPPED", true);
            return editorIntent(context, intent);
        }
        return intent.setClass(context, Screen.OPTIONS.getScreenClass(PIO.getConfig().getScreenVersion()));
    }

    /**
     * Photo selection; when it is disabled, the editor of the product.
     */
    static Intent editorIntent(Context context, Intent intent) {
        PIOConfig config = PIO.getConfig();
        // Photo selection is skipped only when all photo sources are disabled. Otherwise it comes
        // before the editor.
        if (config.isPhotosourcesDisabled()) {
            return intent.setClass(context, editorClass(intent));
        }
        return intent.setClass(context, Screen.SELECT_PHOTOS.getScreenClass(config.getScreenVersion()));
    }

    /**
     * The editor of the product in the intent's PRODUCT_ID: the photobook editor for photobooks,
     * the print-set editor for the products ordered as a set of single prints and for coasters
     * with a photo on each (PRODUCT_COASTERS_TYPE 4), the product editor for the rest, coasters
     * with one photo on all four (type 1, the default) among them.
     */
    public static Class<?> editorClass(Intent intent) {
        int productId = intent.getIntExtra("PRODUCT_ID", -1);
        // Checked first, so a photobook never reaches the print-set or product editor branches.
        if (productId == Constants.ProductIds.PHOTOBOOK) {
            return ActivityCustomizePhotobook.class;
        }
        if (productId == Constants.ProductIds.STICKERS || productId == Constants.ProductIds.LOOSE_PRINTS
                || productId == Constants.ProductIds.LOOSE_PHOTO_PRINTS || productId == Constants.ProductIds.LOOSE_MAGNETS
                || productId == Constants.ProductIds.MAGNETS || productId == Constants.ProductIds.THICK_PRINTS
                || ProductTypes.isCoasterProduct(productId) && intent.getIntExtra("PRODUCT_COASTERS_TYPE", 1) == 4
                || productId == Constants.ProductIds.MINIBOOKS) {
            return ActivityStickerBook.class;
        }
        return ActivityCustomizeProduct.class;
    }

    private static boolean isDisabled(Screen screen) {
        // A screen counts as disabled only when it supports that (isDisableReady) and the host
        // listed it. Listing any other screen has no effect.
        return screen.isDisableReady() && ProductTypes.containsElement(PIO.getConfig().getDisabledScreens(), screen);
    }

    static void startForResult(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE);
        // Called right after the start, so the slide applies to this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}

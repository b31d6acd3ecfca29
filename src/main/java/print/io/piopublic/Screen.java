package print.io.piopublic;

import print.io.ActivityCustomSteps;
import print.io.ActivityImageUpload;
import print.io.ActivityProductDetails;
import print.io.ActivityProductDetailsV2;
import print.io.ActivityProducts;
import print.io.ActivityProductsV2;
import print.io.ActivityShoppingCart;

/**
 * This enum contains main screens that processes photos.
 */
public enum Screen {

    /**
     * V_2 selects the newer product list activity; any other version, including null, selects the
     * original one.
     */
    PRODUCTS {
        @Override
        public Class<?> getScreenClass(ScreenVersion screenVersion) {
            return (ScreenVersion.V_2 == screenVersion) ? ActivityProductsV2.class : ActivityProducts.class;
        }

        // Products and the shopping cart are the only screens that can be reached directly.
        @Override
        public boolean isJumpToScreenEnabled() {
            return true;
        }

        @Override
        public boolean isDisableReady() {
            return false;
        }
    },
    /**
     * Details, options and photo selection depend on state built by earlier screens, so direct
     * jumps are off and isDisableReady is true.
     */
    PRODUCT_DETAILS {
        @Override
        public Class<?> getScreenClass(ScreenVersion screenVersion) {
            return (ScreenVersion.V_2 == screenVersion) ? ActivityProductDetailsV2.class : ActivityProductDetails.class;
        }

        @Override
        public boolean isJumpToScreenEnabled() {
            return false;
        }

        @Override
        public boolean isDisableReady() {
            return true;
        }
    },
    /**
     * The options screen ignores the version and always uses the custom steps activity.
     */
    OPTIONS {
        @Override
        public Class<?> getScreenClass(ScreenVersion screenVersion) {
            return ActivityCustomSteps.class;
        }

        @Override
        public boolean isJumpToScreenEnabled() {
            return false;
        }

        @Override
        public boolean isDisableReady() {
            return true;
        }
    },
    /**
     * The cart uses one activity for every screen version.
     */
    SHOPPING_CART {
        @Override
        public Class<?> getScreenClass(ScreenVersion screenVersion) {
            return ActivityShoppingCart.class;
        }

        @Override
        public boolean isJumpToScreenEnabled() {
            return true;
        }

        @Override
        public boolean isDisableReady() {
            return false;
        }
    },
    SELECT_PHOTOS {
        @Override
        public Class<?> getScreenClass(ScreenVersion screenVersion) {
            return ActivityImageUpload.class;
        }

        @Override
        public boolean isJumpToScreenEnabled() {
            return false;
        }

        @Override
        public boolean isDisableReady() {
            return true;
        }
    };

    /**
     * Class which can be opened to view this screen.
     *
     * @param screenVersion screen version
     * @return class which can launch new Intent
     */
    public abstract Class<?> getScreenClass(ScreenVersion screenVersion);

    /**
     * Can go directly to this screen on the current stage.
     *
     * @return {@code true} if this screen can be reached directly
     */
    public abstract boolean isJumpToScreenEnabled();

    /**
     * Have dependencies that can't be provided directly.
     *
     * @return {@code true} if you can't jump to this screen in current activity
     */
    public abstract boolean isDisableReady();
}

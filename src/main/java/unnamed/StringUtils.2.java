package unnamed;

import android.widget.TextView;

import print.io.piopublic.ProductType;

/**
 * String helpers.
 */

public class StringUtils {

    /**
     * Returns true for null, empty, or whitespace-only strings, using Character.isWhitespace.
     */
    public static boolean isBlank(String str) {
        int len;
        if (str == null || (len = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    class LabeledProductType{

        public String label;
        public ProductType productType;

        public LabeledProductType(String label, ProductType productType){
            this.label = label;
            this.productType = productType;
        }

    }

    class TitleHolder {
        private TextView titleView;

        private TitleHolder() {}
    }
}

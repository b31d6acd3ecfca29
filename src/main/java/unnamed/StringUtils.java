/*
 * Null-tolerant string helpers, where null counts as both empty and blank and the case and trim
 * conversions pass null through unchanged. It also nests two small non-static holder classes,
 * which need an enclosing StringUtils instance to be created.
 */
package unnamed;

import android.widget.TextView;

import print.io.piopublic.ProductType;

public class StringUtils {

    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }
    
    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    /**
     * A string is blank when it is null, empty or only whitespace, so "  \t" is blank and " a " is
     * not.
     */
    public static boolean isBlank(final String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }
    
    public static boolean isNotBlank(final String str) {
        return !isBlank(str);
    }

    public static String toUpperOrNull(final String str) {
        if (str != null) {
            return str.toUpperCase();
        }
        return null;
    }

    public static String toLowerOrNull(final String str) {
        if (str != null) {
            return str.toLowerCase();
        }
        return null;
    }
    
    public static String trimOrNull(final String str) {
        if (str != null) {
            return str.trim();
        }
        return null;
    }

    /**
     * Pairs a display label with a product type.
     */
    class LabeledProductType{

        public String label;
        public ProductType productType;

        public LabeledProductType(String label, ProductType productType){
            this.label = label;
            this.productType = productType;
        }

    }

    /**
     * Holds a title view; the private constructor limits creation to StringUtils itself.
     */
    class TitleHolder {
        private TextView titleView;

        private TitleHolder() {}
    }
}

package print.io.beans;

/**
 * Currency codes listed first in the currency chooser.
 */
public enum CurrencyCode {
    USD;

    /**
     * The constant for the code, ignoring case; null for unknown codes.
     */
    public static CurrencyCode fromString(String code) {
        // Case-insensitive, so "usd" gives USD. A null code matches nothing.
        for (CurrencyCode c : values()) {
            if (c.name().equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }
}

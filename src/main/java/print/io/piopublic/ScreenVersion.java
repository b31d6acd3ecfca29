package print.io.piopublic;

/**
 * Version of the products and product details screens; see {@link Screen#getScreenClass(ScreenVersion)}.
 */
public enum ScreenVersion {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    V_1,
    V_2
}

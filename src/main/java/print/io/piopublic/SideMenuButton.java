package print.io.piopublic;

/**
 * Buttons that can be shown on top of the side menu.
 */
public enum SideMenuButton {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    SEARCH_BAR,
    EXIT,
    PRODUCTS,
    FEATURED_PRODUCTS,
    EMAIL_SUPPORT,
    HELP,
    VIEW_CART
}

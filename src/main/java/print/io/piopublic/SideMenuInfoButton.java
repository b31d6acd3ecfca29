package print.io.piopublic;

/**
 * Information buttons that can be shown at the bottom of the side menu.
 */
public enum SideMenuInfoButton {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    PRICING_CHART,
    SHARE_APP,
    LIKE_US_FB,
    RATE_APP,
    ABOUT,
    HOW_IT_WORKS,
    PAST_ORDERS
}

package print.io;

/**
 * The products screen of {@link print.io.piopublic.ScreenVersion#V_2}: the same list, grid,
 * categories, search and side menu as {@link ActivityProducts}.
 */
public class ActivityProductsV2 extends ActivityProducts {
}

package print.io;

/**
 * The shopping cart screen (written by the cart issue).
 */
public class ActivityShoppingCart extends ActivitySideMenu {
}

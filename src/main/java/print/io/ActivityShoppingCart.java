package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import print.io.beans.cart.CartItem;
import print.io.view.swipe.ShoppingCartItemView;
import unnamed.ValueLoadedCallback;
import unnamed.CartItemAdapter;
import unnamed.CartPriceUpdater;
import unnamed.PriceFormatter;
import unnamed.ProductTypes;

/**
 * The shopping cart: the designs the editors added, each with its quantity and price. A row swiped
 * open offers Edit (back into the item's editor) and Delete. On every resume the prices are
 * fetched again in the chosen currency (CartPriceUpdater), which drops the items whose variant is
 * gone. Every change is saved and told to the host app (notifyCartChanged).
 */
public class ActivityShoppingCart extends ActivitySideMenu implements ShoppingCartItemView.ItemListener {

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		listView = (ListView) findViewById(R.id.listview_cart_items);
		listView.setEmptyView(findViewById(R.id.textview_cart_empty));
		ProductTypes.setVisibilityByFlag(getPioConfig().isShownAddMoreProductsInShoppingCart(), findViewById(R.id.button_add_more_products));
		// The callback may come off the UI thread, so the redraw is posted to it. The loaded value
		// is ignored: any result notifies the host app and redraws.
		CartPriceUpdater.setResultCallback(new ValueLoadedCallback<Boolean>() {

			@Override
			public void onValueLoaded(boolean cache, boolean stale, boolean cacheable, int statusCode, Boolean value) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onCartChanged();
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCart();
		// Config and prices are loaded off the UI thread; until the update reports, the cart shown
		// has the prices it had.
		ProductTypes.startThread(new Runnable() {

			@Override
			public void run() {
				// The prices need the country and currency, which a first screen has yet to load.
				loadRemoteConfig();
				CartPriceUpdater.startPriceUpdate(ActivityShoppingCart.this);
			}
		});
	}

	@Override
	protected boolean isSideMenuAvailable() {
		return true;
	}

	/**
	 * Shows the items, or that the cart is empty, and the total in the chosen currency.
	 */
	private void showCart() {
		listView.setAdapter(new CartItemAdapter(this, this, getShoppingCart().getItems(), getCurrency(), getCountry()));
		// The total is the sum of price times quantity, e.g. 2 × 9.99 + 1 × 5.00 = 24.98.
		double total = 0;
		for (CartItem item : getShoppingCart().getItems()) {
			total += item.getPrice() * item.getQuantity();
		}
		TextView totalView = (TextView) findViewById(R.id.textview_cart_total);
		// The total is hidden when there is no currency or the cart is empty. With no currency,
		// its text is also left unchanged.
		ProductTypes.setVisibilityByFlag(getCurrency() != null && !getShoppingCart().getItems().isEmpty(), totalView);
		if (getCurrency() != null) {
			totalView.setText(getString(R.string.cart_total, PriceFormatter.formatPrice(getCurrency(), total)));
		}
		updateCartBadge();
	}

	private void onCartChanged() {
		// The host app is told before the redraw. Deletes, quantity changes and price updates all
		// come through here.
		notifyCartChanged();
		showCart();
	}

	public void onClickBack(View v) {
		onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickAddMoreProducts(View v) {
		openProductsScreen();
	}

	/**
	 * Opens the checkout (address, shipping, payment, order) over the cart.
	 */
	public void onClickCheckout(View v) {
		new Checkout(this).show();
	}

	@Override
	public void setController(View.OnTouchListener controller) {
		// The swipe controller gets the list's touches so that rows can be swiped open.
		listView.setOnTouchListener(controller);
	}

	/**
	 * Opens the item's editor on its design; saving there replaces the item at its position.
	 */
	@Override
	public void onEdit(CartItem item) {
		Intent intent = new Intent();
		// indexOf compares with equals and gives -1 if the item is no longer in the cart.
		intent.putExtra("CART_ITEM_POSITION", getShoppingCart().getItems().indexOf(item));
		intent.putExtra("PRODUCT_ID", item.getProductId());
		intent.putExtra("PRODUCT_VARIANT_SKU", item.getProductVariant().getSku());
		// A coaster item's photo count is its coasters type: 4 from the print-set editor, 1 from the product editor.
		intent.putExtra("PRODUCT_COASTERS_TYPE", item.getPhotoCount());
		PIOActivity.startForResult(this, intent.setClass(this, PIOActivity.editorClass(intent)));
	}

	@Override
	public void onDelete(CartItem item) {
		// Removes the first item equal to this one.
		getShoppingCart().getItems().remove(item);
		onCartChanged();
	}

	@Override
	public void onQuantityChanged(CartItem item, int quantity) {
		item.setQuantity(quantity);
		onCartChanged();
	}
}

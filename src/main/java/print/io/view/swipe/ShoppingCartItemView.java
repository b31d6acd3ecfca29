/*
 * Renders a CartItem: its name, its option values joined by commas, its quantity, quantity times
 * unit price in the set currency, and a preview image with a placeholder. Taps on the four buttons
 * go to the ItemListener. The plus and minus buttons only ask the listener for a new quantity and
 * never change the item themselves, so the shown number changes only when showItem runs again.
 */
package print.io.view.swipe;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import print.io.PIO;
import print.io.R;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Option;
import print.io.imageloader.MyImageView;
import unnamed.ImageLoader;
import unnamed.PriceFormatter;

/**
 * A cart row: the design's preview, name, options, quantity (+/-) and price; swiped open it shows
 * Edit (unless the config hides it) and Delete.
 */
public class ShoppingCartItemView extends SwipeItemView<CartItem, ShoppingCartItemView.ItemListener> implements View.OnClickListener {

	/**
	 * Adds the quantity callback. It receives the proposed value, which is always the current
	 * quantity plus or minus one.
	 */
	public interface ItemListener extends SwipeItemView.Listener<CartItem> {
		void onQuantityChanged(CartItem item, int quantity);
	}

	/**
	 * Set through setCurrencyAndCountry. The price text is only rebuilt when showItem runs, so a
	 * currency set later shows after the next setItem.
	 */
	private Currency currency;

	public ShoppingCartItemView(Context context) {
		super(context, R.layout.list_item_shopping_cart);
		findViewById(R.id.button_cart_item_edit).setOnClickListener(this);
		findViewById(R.id.button_cart_item_delete).setOnClickListener(this);
		findViewById(R.id.button_quantity_minus).setOnClickListener(this);
		findViewById(R.id.button_quantity_plus).setOnClickListener(this);
		// Whether Edit shows is read once from the global config when the row is built.
		findViewById(R.id.button_cart_item_edit).setVisibility(PIO.getConfig().isEditButtonHiddenInShoppingCart() ? GONE : VISIBLE);
	}

	public void setCurrencyAndCountry(Currency currency, Country country) {
		this.currency = currency;
	}

	@Override
	protected void showItem(CartItem item) {
		((TextView) findViewById(R.id.textview_cart_item_name)).setText(item.getProduct().getName());
		StringBuilder options = new StringBuilder();
		for (Option option : item.getProductVariant().getOptions()) {
			// The separator is skipped while the builder is empty. For example, option values
			// "8x10" and "Matte" give "8x10, Matte".
			options.append(options.length() == 0 ? "" : ", ").append(option.getValue());
		}
		((TextView) findViewById(R.id.textview_cart_item_options)).setText(options);
		((TextView) findViewById(R.id.textview_quantity)).setText(String.valueOf(item.getQuantity()));
		// Until the screen has loaded the currency, the price is left out.
		((TextView) findViewById(R.id.textview_cart_item_price)).setText(currency == null ? "" : PriceFormatter.formatPrice(currency, item.getPrice() * item.getQuantity()));
		// The image is requested at the cart_item_image dimension, with the placeholder shown
		// until it loads.
		ImageLoader.loadImage(getContext(), item.getProductImage(), (MyImageView) findViewById(R.id.imageview_cart_item), R.drawable.cart_item_placeholder,
				getResources().getDimensionPixelSize(R.dimen.cart_item_image), null);
	}

	@Override
	public void onClick(View v) {
		CartItem item = getItem();
		int id = v.getId();
		if (id == R.id.button_cart_item_edit) {
			// Edit closes the row with its animation, then passes the item on.
			close();
			getItemListener().onEdit(item);
		} else if (id == R.id.button_cart_item_delete) {
			// Delete snaps the row back without animation before the listener is told.
			reset(true);
			getItemListener().onDelete(item);
		} else if (id == R.id.button_quantity_plus) {
			// The row sets no upper limit; any cap is up to the listener.
			getItemListener().onQuantityChanged(item, item.getQuantity() + 1);
		} else if (id == R.id.button_quantity_minus && item.getQuantity() > 1) {
			// A quantity below one is refused; an item leaves the cart only through Delete.
			getItemListener().onQuantityChanged(item, item.getQuantity() - 1);
		}
	}
}

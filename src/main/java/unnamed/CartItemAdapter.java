/*
 * Backs a list of cart rows: each row is a ShoppingCartItemView bound to one CartItem along with
 * the shared currency and country. Every row view created here joins one SwipeGroup, so
 * closeAllItems can close all open rows at once, and the item listener gets that group's touch
 * listener as its controller.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.cart.CartItem;
import print.io.view.swipe.ShoppingCartItemView;

public class CartItemAdapter extends BaseAdapter {
	private ShoppingCartItemView.ItemListener itemListener;
	private SwipeGroup swipeGroup;
	private Context context;
	private List<CartItem> items;
	private Country country;
	private Currency currency;

	public interface SwipeListener {
		void onItemSwiped(int position);
	}

	public CartItemAdapter(Context context, ShoppingCartItemView.ItemListener itemListener, List<CartItem> items, Currency currency, Country country) {
		this.context = context;
		this.itemListener = itemListener;
		swipeGroup = new SwipeGroup();
		// Copied, so later changes to the caller's list only show after setItems.
		this.items = new ArrayList<CartItem>(items);
		this.currency = currency;
		this.country = country;
		this.itemListener.setController(swipeGroup.getTouchListener());
	}

	public void closeAllItems() {
		swipeGroup.closeAllItems();
	}

	public void setItems(List<CartItem> items) {
		this.items = new ArrayList<CartItem>(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingCartItemView view;
		// Only newly created rows join the group; a recycled row already belongs to it and is
		// reset before it is bound to another item.
		if (convertView == null) {
			view = new ShoppingCartItemView(context);
			swipeGroup.addItem(view);
		} else {
			view = (ShoppingCartItemView) convertView;
			view.reset(true);
		}
		view.setSwipeGroup(swipeGroup);
		view.setCurrencyAndCountry(currency, country);
		view.setItemListener(itemListener);
		view.setItem(items.get(position));
		return view;
	}
}

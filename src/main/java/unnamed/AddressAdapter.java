/*
 * Feeds a list of addresses into ShippingAddressItemView rows that all join one SwipeGroup, so the
 * group can coordinate their swipe state and close them together. The constructor gives the
 * group's touch listener to the item listener. Each row gets the same group, countries and
 * listener when bound. Rows join the group only when first created; recycled rows are reset and
 * bound again.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.Country;
import print.io.beans.productvariants.Address;
import print.io.view.swipe.ShippingAddressItemView;
import print.io.view.swipe.SwipeItemView;

public class AddressAdapter extends BaseAdapter {
	
	private Context context;
	private SwipeItemView.Listener<Address> listener;
	private SwipeGroup swipeGroup;
	private List<Country> countries;
	private List<Address> addresses;
	
	public AddressAdapter(Context context, SwipeItemView.Listener<Address> listener, List<Country> countries) {
		this.context = context;
		this.listener = listener;
		swipeGroup = new SwipeGroup();
		this.countries = countries;
		addresses = new ArrayList<Address>(0);
		// Must run after swipeGroup is built, since the controller comes from it.
		listener.setController(swipeGroup.getTouchListener());
	}
	
	public void clearSwipeGroup() {
		swipeGroup.closeAllItems();
	}
	
	public void setAddresses(List<Address> addresses) {
		// A null list becomes an empty one. A non-null list is kept as given, so removeAddress
		// later removes from the caller's list too.
		this.addresses = addresses == null ? new ArrayList<Address>(0) : addresses;
		notifyDataSetChanged();
	}
	
	public void removeAddress(Address address) {
		for (SwipeItemView view : swipeGroup.getItems()) {
			// Matches by identity, not equals. If no created row holds this exact instance,
			// neither the group nor the list changes.
			if (view.getItem() == address) {
				swipeGroup.removeItem(view);
				addresses.remove(address);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShippingAddressItemView view;
		if (convertView == null) {
			view = new ShippingAddressItemView(context);
			swipeGroup.addItem(view);
		} else {
			view = (ShippingAddressItemView) convertView;
			// Recycled rows are reset before rebinding and are not added to the group again, since
			// they joined it when created.
			view.reset(true);
		}
		view.setSwipeGroup(swipeGroup);
		view.setCountries(countries);
		view.setItemListener(listener);
		view.setItem(addresses.get(position));
		return view;
	}
	
	class AddressHolder implements CartItemAdapter.SwipeListener {
		
		private TextView monthYearView;

		public AddressHolder(View view) {
			monthYearView = (TextView) view.findViewById(R.id.textview_month_year);
		}

		@Override
		public void onItemSwiped(int position) {
			// Shows the text form of the address at the swiped position.
			monthYearView.setText(getItem(position).toString());
		}
	}
	
}

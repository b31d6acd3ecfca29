/*
 * Shows an Address in a swipeable row as its text plus a country name looked up in the list given
 * to setCountries. Taps on the Edit and Delete buttons go to the row's listener.
 */
package print.io.view.swipe;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import print.io.R;
import print.io.beans.Country;
import print.io.beans.productvariants.Address;

/**
 * A saved shipping address row: the address and its country's name; swiped open it shows Edit and
 * Delete.
 */
public class ShippingAddressItemView extends SwipeItemView<Address, SwipeItemView.Listener<Address>> implements View.OnClickListener {

	private List<Country> countries;

	public ShippingAddressItemView(Context context) {
		super(context, R.layout.list_item_shipping_address);
		findViewById(R.id.button_address_edit).setOnClickListener(this);
		findViewById(R.id.button_address_delete).setOnClickListener(this);
	}

	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}

	@Override
	protected void showItem(Address item) {
		// When no country matches the code, the raw countryCode value is shown in place of a name.
		Country country = Country.findByCode(countries, item.get("countryCode"));
		((TextView) content).setText(item + "\n" + (country != null ? country.getName() : item.get("countryCode")));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_address_edit) {
			// Edit animates the row closed before the listener hears of it.
			close();
			getItemListener().onEdit(getItem());
		} else {
			// Any click other than Edit counts as Delete. The row snaps shut at once, with no
			// animation, before onDelete runs.
			reset(true);
			getItemListener().onDelete(getItem());
		}
	}
}

/*
 * Runs checkout as a full-screen dialog over the cart activity, reading its cart, config, country
 * and currency. Addresses typed into eight paired fields are validated by the API. A valid one
 * becomes the current address and triggers a shipping-price request, and the methods every item
 * shares fill the shipping spinner. Choosing a method, or applying the promo code, requests a
 * price estimate that needs both an address and a method. Placing the order uploads the images,
 * submits the order built from the upload's items, saves it as the last order, then checks payment
 * and empties the cart once paid.
 */
package print.io;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import print.io.beans.Country;
import print.io.beans.OrderInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.productvariants.ShippingPricesRequest;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.PaymentValidationResponse;
import print.io.beans.response.PlaceOrderResponse;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.beans.response.ValidateAddressResponse;
import print.io.piopublic.PaymentOptionType;
import print.io.view.swipe.SwipeItemView;
import unnamed.AddressAdapter;
import unnamed.ApiRequests;
import unnamed.BaseRequest;
import unnamed.CartPriceUpdater;
import unnamed.ConfirmDialog;
import unnamed.DialogHelper;
import unnamed.ImageUploadTask;
import unnamed.MonthYearAdapter;
import unnamed.OrderPersistence;
import unnamed.PlaceAutocompleteAdapter;
import unnamed.ShipOptionAdapter;
import unnamed.ShipToCountryDialog;
import unnamed.YearAdapter;

/**
 * The checkout the cart leads to, over the cart screen: a shipping address typed with place
 * suggestions and checked by the API, the shipping methods for the cart's items, the totals with an
 * optional promo code, the payment option, and the order: the images are uploaded
 * (ImageUploadTask), the order placed, its payment checked and the order kept as the last one.
 */
class Checkout extends Dialog implements SwipeItemView.Listener<Address>, AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Paired with FIELD_IDS by index: FIELDS[i] is the JSON key for the view FIELD_IDS[i]. The
	 * order matters because fill copies index ranges, e.g. 2 to 7 covers line1 through countryCode
	 * and skips the names (0, 1) and email (7).
	 */
	private static final String[] FIELDS = {"firstName", "lastName", "line1", "city", "state", "postalCode", "countryCode", "email"};
	private static final int[] FIELD_IDS = {R.id.edittext_first_name, R.id.edittext_last_name, R.id.autocomplete_address, R.id.edittext_city,
			R.id.edittext_state, R.id.edittext_postal_code, R.id.edittext_country_code, R.id.edittext_email};

	/**
	 * Source of the cart, config, country and currency; the cart list is the activity's own, so
	 * clearing it after payment empties the screen's cart.
	 */
	private final ActivityShoppingCart activity;
	/**
	 * Addresses validated in this dialog, in save order; saving the same address twice adds it
	 * twice.
	 */
	private final List<Address> addresses = new ArrayList<Address>();
	/**
	 * Filled once by getAllCountries and passed to AddressAdapter as the same instance;
	 * saveAddress matches country codes in it, so before the reply arrives no country can match.
	 */
	private final List<Country> countries = new ArrayList<Country>();
	private final AddressAdapter addressAdapter;
	/**
	 * The current address: the last valid save, or null after it is deleted, which stops estimate
	 * and placeOrder.
	 */
	private Address address;
	/**
	 * Set from the shipping spinner and not cleared when the address changes.
	 */
	private ShipOption shipOption;
	/**
	 * The estimate in flight or last sent, kept so a newer one can stop it.
	 */
	private Call<PriceEstimateResponse> estimate;
	private TextView errorsView, totalsView, statusView;

	Checkout(ActivityShoppingCart activity) {
		super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.activity = activity;
		setContentView(R.layout.activity_checkout);
		errorsView = (TextView) findViewById(R.id.textview_address_errors);
		totalsView = (TextView) findViewById(R.id.textview_order_totals);
		statusView = (TextView) findViewById(R.id.textview_order_status);
		addressAdapter = new AddressAdapter(activity, this, countries);
		// Prefills the country code with the SDK's chosen country, if one is set.
		if (activity.getCountry() != null) {
			((TextView) findViewById(R.id.edittext_country_code)).setText(activity.getCountry().getCode());
		}
		final PlaceAutocompleteAdapter places = new PlaceAutocompleteAdapter(activity, android.R.layout.simple_dropdown_item_1line);
		places.setLanguage(activity.getLanguage());
		AutoCompleteTextView line1 = (AutoCompleteTextView) findViewById(R.id.autocomplete_address);
		line1.setAdapter(places);
		line1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes places.getPlaces(), so that list must match the rows the
				// dropdown shows.
				ApiRequests.getGooglePlacesDetails(places.getPlaces().get(position).reference, Checkout.this.activity,
						new Call<print.io.beans.Address>(errorsView) {

					@Override
					public void onResponse(print.io.beans.Address place) {
						// only the fields a place has (street, city, state, postal code, country); name and e-mail stay
						fill(new Address(place.toJson()), 2, 7);
					}
				});
			}
		});
		((Spinner) findViewById(R.id.spinner_shipping_method)).setOnItemSelectedListener(this);
		// Labels follow the order of getPaymentOptions, so onItemSelected maps a position back to
		// the same option; any option other than PayPal is labelled credit card.
		Spinner payment = (Spinner) findViewById(R.id.spinner_payment_option);
		List<String> labels = new ArrayList<String>();
		for (PaymentOptionType option : activity.getPioConfig().getPaymentOptions()) {
			labels.add(activity.getString(option == PaymentOptionType.PAYPAL ? R.string.checkout_paypal : R.string.checkout_credit_card));
		}
		payment.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, labels));
		payment.setOnItemSelectedListener(this);
		((Spinner) findViewById(R.id.spinner_month)).setAdapter(new MonthYearAdapter(activity));
		((Spinner) findViewById(R.id.spinner_year)).setAdapter(new YearAdapter(activity));
		((TextView) findViewById(R.id.edittext_promo_code)).setText(activity.getPioConfig().getPromoCode());
		findViewById(R.id.button_save_address).setOnClickListener(this);
		findViewById(R.id.button_apply_promo).setOnClickListener(this);
		findViewById(R.id.button_place_order).setOnClickListener(this);
		findViewById(R.id.imageview_checkout_back).setOnClickListener(this);
		// Country load failures appear in the address error view.
		ApiRequests.getAllCountries(activity, new Call<CountriesResponse>(errorsView) {

			@Override
			public void onResponse(CountriesResponse result) {
				countries.addAll(result.getCountries());
			}
		});
	}

	/**
	 * A call whose answer comes on the UI thread; when refused, the server's reason is shown.
	 */
	private abstract class Call<T> extends BaseRequest<T> {
		private final TextView errorView;

		Call(TextView errorView) {
			this.errorView = errorView;
		}

		@Override
		public void onNetworkFailure() {
			errorView.setText(R.string.checkout_network_failure);
		}

		@Override
		public void onError() {
			// Shows the error field of a JSON body, e.g. {"error":"Bad code"} shows Bad code; a
			// body that is not JSON, or JSON without that key, makes parsing throw and the raw
			// body is shown.
			try {
				errorView.setText(new JSONObject(body).getString("error"));
			} catch (JSONException e) {
				errorView.setText(body);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the four views given this listener reach here, so the else branch is the back image
		// and closes the dialog.
		if (v.getId() == R.id.button_save_address) {
			saveAddress();
		} else if (v.getId() == R.id.button_apply_promo) {
			estimate();
		} else if (v.getId() == R.id.button_place_order) {
			placeOrder();
		} else {
			dismiss();
		}
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	/**
	 * Copies FIELDS[from] through FIELDS[to - 1] into their views; to is exclusive, so fill(a, 0,
	 * FIELDS.length) fills all eight.
	 */
	private void fill(Address address, int from, int to) {
		for (int i = from; i < to; i++) {
			((TextView) findViewById(FIELD_IDS[i])).setText(address.get(FIELDS[i]));
		}
	}

	private void saveAddress() {
		JSONObject json = new JSONObject();
		try {
			// Every field is sent, blanks included.
			for (int i = 0; i < FIELDS.length; i++) {
				json.put(FIELDS[i], text(FIELD_IDS[i]));
			}
		} catch (JSONException e) {
			// put declares JSONException; it is rethrown unchecked rather than shown to the user.
			throw new IllegalStateException(e);
		}
		final Address entered = new Address(json);
		ApiRequests.validateAddress(entered, activity, new Call<ValidateAddressResponse>(errorsView) {

			@Override
			public void onResponse(ValidateAddressResponse result) {
				// Runs even when the address is valid, so an empty error list clears earlier
				// messages.
				errorsView.setText(TextUtils.join("\n", result.getErrors()));
				if (result.isValid()) {
					addresses.add(entered);
					address = entered;
					showAddresses();
					// The ship-to question is asked only for a country found in the loaded list
					// that differs from the SDK's current one; shipping is loaded either way.
					Country country = Country.findByCode(countries, entered.get("countryCode"));
					if (country != null && activity.getCountry() != null && !country.getCode().equals(activity.getCountry().getCode())) {
						askShipTo(country);
					}
					// Runs after address is set, since loadShipOptions reads its countryCode.
					loadShipOptions();
				}
			}
		});
	}

	/**
	 * An address in another country than the chosen one: that country is offered as the SDK's.
	 */
	private void askShipTo(final Country country) {
		ShipToCountryDialog dialog = new ShipToCountryDialog();
		dialog.setMessage(activity.getString(R.string.checkout_ship_to_country, country.getName()));
		dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm(boolean confirmed) {
				if (confirmed) {
					activity.applyCountry(country);
				}
			}
		});
		dialog.show(activity.getSupportFragmentManager(), "ship_to_country");
	}

	/**
	 * Rebuilds every row with no recycled view, because the rows sit in a plain LinearLayout.
	 */
	private void showAddresses() {
		addressAdapter.setAddresses(addresses);
		LinearLayout list = (LinearLayout) findViewById(R.id.layout_addresses);
		list.removeAllViews();
		for (int i = 0; i < addressAdapter.getCount(); i++) {
			list.addView(addressAdapter.getView(i, null, list));
		}
	}

	/**
	 * The swipe controller listens on the whole address layout so it can open a row's Edit and
	 * Delete.
	 */
	@Override
	public void setController(View.OnTouchListener controller) {
		findViewById(R.id.layout_addresses).setOnTouchListener(controller);
	}

	@Override
	public void onEdit(Address item) {
		// Copies all eight fields back into the form; nothing changes until the address is saved
		// again.
		fill(item, 0, FIELDS.length);
	}

	@Override
	public void onDelete(Address item) {
		addressAdapter.removeAddress(item);
		// Compared by identity, so only the exact current object clears address; shipOption stays
		// set.
		if (item == address) {
			address = null;
		}
		showAddresses();
	}

	private List<CartItem> items() {
		return activity.getShoppingCart().getItems();
	}

	private void loadShipOptions() {
		// Needs a current address, a currency and at least one cart item; every item adds its SKU
		// and quantity to one request.
		ShippingPricesRequest request = new ShippingPricesRequest(address.get("countryCode"), activity.getCurrency().getCode());
		for (CartItem item : items()) {
			request.addItem(item.getProductVariant().getSku(), item.getQuantity());
		}
		ApiRequests.getShippingPrices(request, null, activity, new Call<ShippingPricesResponse>(errorsView) {

			@Override
			public void onResponse(ShippingPricesResponse result) {
				// Only the methods that every item can be shipped by are offered.
				List<ShipOption> shared = new ArrayList<ShipOption>();
				// For each method of the first item, counts how many items list the same id. E.g.
				// with three items, a method listed for all three gives carried 3, equal to the
				// size, so it is offered; one listed for two is dropped.
				for (ShipOption option : result.getShipOptions(items().get(0).getProductVariant().getSku())) {
					int carried = 0;
					for (CartItem item : items()) {
						for (ShipOption other : result.getShipOptions(item.getProductVariant().getSku())) {
							carried += other.getId() == option.getId() ? 1 : 0;
						}
					}
					if (carried == items().size()) {
						shared.add(option);
					}
				}
				((Spinner) findViewById(R.id.spinner_shipping_method)).setAdapter(new ShipOptionAdapter(activity, shared));
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
		if (parent.getId() == R.id.spinner_payment_option) {
			// Only CREDIT_CARD shows the card fields, and placeOrder checks the card number only
			// while they are shown.
			boolean card = activity.getPioConfig().getPaymentOptions().get(position) == PaymentOptionType.CREDIT_CARD;
			findViewById(R.id.layout_card).setVisibility(card ? View.VISIBLE : View.GONE);
			return;
		}
		// Any spinner other than payment is taken as the shipping spinner, whose adapter is a
		// ShipOptionAdapter.
		final ShipOptionAdapter adapter = (ShipOptionAdapter) parent.getAdapter();
		shipOption = adapter.itemAt(position);
		// Re-estimates the totals; estimate does nothing until an address is also set.
		estimate();
		if (position == 0 && adapter.getCount() > 1) {
			// The cheapest method is the first: a faster one is offered once.
			DialogHelper.showUpgradeDialog(activity, new ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm(boolean confirmed) {
					// setSelection(1) calls this method again with position 1, which estimates
					// with that method and asks nothing.
					if (confirmed) {
						((Spinner) findViewById(R.id.spinner_shipping_method)).setSelection(1);
					}
				}
			});
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Every item gets the current method's id, so shipOption must be set.
	 */
	private List<OrderItem> orderItems() {
		List<OrderItem> orderItems = new ArrayList<OrderItem>();
		for (CartItem item : items()) {
			orderItems.add(new OrderItem(item.getQuantity(), item.getProductVariant().getSku(), item.getCustomizeProduct().getTemplateName(),
					shipOption.getId()));
		}
		return orderItems;
	}

	private Order order(List<OrderItem> orderItems) {
		// The promo code is read and trimmed on each call, so Apply after editing sends the new
		// code.
		return new Order(activity.getCurrency().getCode(), text(R.id.edittext_promo_code).trim(), address, orderItems);
	}

	private void estimate() {
		// Without both an address and a method no estimate is sent and the totals keep their last
		// text.
		if (address == null || shipOption == null) {
			return;
		}
		// Only the newest estimate is shown: an older one still on its way is dropped.
		if (estimate != null) {
			estimate.stop();
		}
		// Errors of the estimate replace the totals text.
		estimate = new Call<PriceEstimateResponse>(totalsView) {

			@Override
			public void onResponse(PriceEstimateResponse result) {
				totalsView.setText(activity.getString(R.string.checkout_totals, result.getSubtotal().getFormattedPrice(),
						result.getShipping().getFormattedPrice(), result.getTax().getFormattedPrice(),
						result.getDiscount().getFormattedPrice(), result.getTotal().getFormattedPrice()));
			}
		};
		ApiRequests.priceEstimate(order(orderItems()), activity, estimate);
	}

	/**
	 * Uploads the photos and previews, then places the order and asks whether it was paid.
	 */
	private void placeOrder() {
		if (address == null || shipOption == null) {
			statusView.setText(R.string.checkout_address_missing);
			return;
		}
		// Only checks that the card number is not blank, and only while the card fields are
		// visible.
		if (findViewById(R.id.layout_card).getVisibility() == View.VISIBLE && text(R.id.edittext_card_number).trim().isEmpty()) {
			statusView.setText(R.string.checkout_card_missing);
			return;
		}
		// Built from the cart as it is now and also passed to the task.
		CartPriceUpdater.orderItems = orderItems();
		ImageUploadTask task = new ImageUploadTask(activity, items(), CartPriceUpdater.orderItems) {

			@Override
			protected void onBuildComplete(List<OrderItem> result) {
				super.onBuildComplete(result);
				// null means the upload failed and nothing is submitted; otherwise the order uses
				// the items the task returned.
				if (result == null) {
					statusView.setText(R.string.checkout_upload_failed);
				} else {
					submit(order(result));
				}
			}
		};
		task.setListener(new ImageUploadTask.UploadListener() {

			@Override
			public void onProgress(int completedSteps, int totalSteps) {
				// Shows completed and total steps, e.g. 3 and 5.
				statusView.setText(activity.getString(R.string.checkout_uploading, completedSteps, totalSteps));
			}

			@Override
			public void onImageUploaded() {
			}

			@Override
			public void onFinished() {
			}
		});
		CartPriceUpdater.startTask(task);
	}

	private void submit(final Order order) {
		ApiRequests.placeOrder(order, activity, new Call<PlaceOrderResponse>(statusView) {

			@Override
			public void onResponse(final PlaceOrderResponse placed) {
				try {
					// The order's JSON gets the placed order's id and status, so the last order is
					// stored before payment is known.
					OrderPersistence.saveLastOrder(activity, new OrderInfo(order.toJson().put("orderId", placed.getOrderId())
							.put("status", placed.getStatus()).toString()));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				ApiRequests.getPaymentValidation(placed.getOrderId(), null, activity, new Call<PaymentValidationResponse>(statusView) {

					@Override
					public void onResponse(PaymentValidationResponse payment) {
						// An unpaid order leaves the cart as it is and shows its id and payment
						// status.
						if (!payment.isPaid()) {
							statusView.setText(activity.getString(R.string.checkout_order_unpaid, placed.getOrderId(), payment.getStatus()));
							return;
						}
						statusView.setText(activity.getString(R.string.checkout_order_paid, placed.getOrderId()));
						// Empties the activity's cart list; notifyCartChanged tells the host app.
						items().clear();
						activity.notifyCartChanged();
						// Returns to the host app only when the config asks to close from the
						// cart.
						if (activity.getPioConfig().isCloseWidgetFromShoppingCart()) {
							activity.launchHostApp();
						}
					}
				});
			}
		});
	}
}

/*
 * Lists products either as a featured list or as a grid of all products, with a category
 * drop-down, a shipping-country label and a text search on the same screen. Each resume calls
 * loadProducts, which either redraws from data already fetched or builds an ApiBatch whose
 * products request fills include and whose onFinish builds the categories and resets the adapters.
 * featuredMode, isSearchVisible and selectedCategoryId decide which adapter is attached to which
 * view, and showProducts and setSearchVisible apply them. Adapters are created lazily and kept
 * until a new fetch discards them.
 */
package print.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import print.io.beans.Product;
import print.io.beans.ProductCategory;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.Screen;
import print.io.view.TextViewFontTitle;

import unnamed.BitmapRequestQueue;
import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.Analytics;
import unnamed.CartPriceUpdater;
import unnamed.DialogHelper;
import unnamed.FeaturedProductAdapter;
import unnamed.PrefixedLogger;
import unnamed.ProductChooserAdapter;
import unnamed.ProductListAdapter;
import unnamed.RetryingRequest;
import unnamed.ProductTypes;

/**
 * Activity showing list or grid of available products.
 * List with search and country choice as header is also shown.
 */
public class ActivityProducts extends ActivitySideMenu {
	
	private static final PrefixedLogger LOG = new PrefixedLogger(ActivityProducts.class);
	
	/**
	 * Shared by every drop-down entry and created in onCreate; it reads the category id back from
	 * the clicked view's tag.
	 */
	private OnClickListener							categoryClickListener;
	
	private EditText									searchEditText;
	private FeaturedProductAdapter			featuredAdapter;
	private ProductListAdapter					allProductsAdapter;
	
	private View										dropDownOverlay;
	private ImageView									toggleFeaturedButton;
	private GridView								productGrid;
	private ListView									productList;
	private LinearLayout								dropDownMenu;
	private TextView									dropDownText;
	private LinearLayout								dropDownLayout;
	
	private ApiBatch									productsBatch;
	
	/**
	 * True shows the list view with FeaturedProductAdapter, false shows the grid with
	 * ProductListAdapter; onCreate replaces this initial value.
	 */
	private boolean										featuredMode	= true;
	private boolean										isSearchVisible	= false;
	
	// 9 is the id of the "all" category
	private int										selectedCategoryId = 9;

	private List<ProductCategory>							categories;
	/**
	 * Products kept after filtering; written by the request's onResponse, read by onFinish and by
	 * every adapter constructor, and null until the first response arrives.
	 */
	private List<Product>								include;
	
	/**
	 * Set only after a fetch returns a non-empty product list; while false, loadProducts starts a
	 * new fetch instead of just redrawing.
	 */
	private boolean										dataLoaded;
	
	/**
	 * Stable partition that keeps the relative order inside each group; for example [A, B*, C,
	 * D*], where * marks featured, becomes [B*, D*, A, C]. Null input gives null.
	 */
	private static List<Product> sortFeaturedFirst(List<Product> featuredList) {
		
		if (featuredList != null) {
			List<Product> productList = new ArrayList<Product>(featuredList.size());
			List<Product> buffer = new ArrayList<Product>();
			
			// Featured products first, the rest are buffered and appended afterwards
			for (int i = 0; i < featuredList.size(); i++) {
				Product p = featuredList.get(i);
				
				if (p.isFeatured()) {
					productList.add(p);
					
				} else {
					buffer.add(p);
				}
			}
			
			productList.addAll(buffer);
			
			return productList;
		}
		
		return null;
	}
	
	private void openProduct(Product product) {
		// Clears the product set through the configuration and refreshes SDK state before the
		// details screen opens with only PRODUCT_ID.
		getPioConfig().setProductFromApp(null);
		refreshSdkState();
		
		// Open activity of selected product
		Intent intent = new Intent();
		intent.putExtra("PRODUCT_ID", product.getId());
		
		PIOActivity.startDetailsActivity(ActivityProducts.this, intent);
	}
	
	private void setSearchVisible(boolean visible) {
		
		isSearchVisible = visible;
		
		if (visible) {
			findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.GONE);
			findViewById(R.id.imageview_toggle_featured_all_products).setVisibility(View.GONE);
			// Only a non-search adapter is replaced, so calling this again while searching keeps
			// the current filter and text.
			if (productList.getAdapter() == null || !(productList.getAdapter() instanceof ProductChooserAdapter)) {
				
				productList.setAdapter(new ProductChooserAdapter(this, include, 0xFF222222));
				productList.setDividerHeight(2);
				
				// Display full search list
				ProductChooserAdapter adapter = (ProductChooserAdapter) productList.getAdapter();
				// An empty filter string matches everything, so the full product list shows before
				// anything is typed.
				adapter.getFilter().filter("");
			}
			
			// Ensure list is shown in case we were previously in grid mode.
			if (!productList.isShown()) {
				productGrid.setVisibility(View.GONE);
				productList.setVisibility(View.VISIBLE);
			}
			
			searchEditText.setVisibility(View.VISIBLE);
			findViewById(R.id.imageview_close).setVisibility(View.VISIBLE);
			
			setDropDownVisible(false);
			searchEditText.requestFocus();
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchEditText, 0);
			
		} else {
			findViewById(R.id.imageview_toggle_featured_all_products).setVisibility(View.VISIBLE);
			findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.GONE);
			// Clearing the text fires afterTextChanged while the chooser adapter is still
			// attached, which resets its filter.
			searchEditText.setText("");
			findViewById(R.id.imageview_close).setVisibility(View.GONE);
			ProductTypes.hideKeyboard(this, searchEditText);
			
			// Reset divider height between elements in featured mode.
			if (featuredMode) {
				productList.setDividerHeight(5);
			}
			// showAllList and showProductGrid both see a view state that differs from their own,
			// so the chooser adapter is swapped out here.
			showProducts();
		}
	}
	
	/**
	 * Duplicates collapse only as far as ProductCategory's equals and hashCode treat them as
	 * equal; the copies are sorted by ascending id.
	 */
	private static List<ProductCategory> buildCategories(Context context, List<Product> productList) {
		if (productList != null) {
			HashSet<ProductCategory> tmpCategories = new HashSet<ProductCategory>();
			
			for (Product p : productList) {
				for (ProductCategory c : p.getCategories()) {
					tmpCategories.add(new ProductCategory(c.getId(), c.getName()));
				}
			}
			
			List<ProductCategory> categories = new ArrayList<ProductCategory>(tmpCategories);
			Collections.sort(categories, new Comparator<ProductCategory>() {
				
				@Override
				public int compare(ProductCategory lhs, ProductCategory rhs) {
					return lhs.getId() - rhs.getId();
				}
			});
			
			// Appended after sorting, so "all" is always the last entry whatever its id; for ids
			// {12, 3, 1} the result is 1, 3, 12, then all.
			categories.add(new ProductCategory(9, context.getResources().getString(R.string.all)));
			return categories;
		}
		
		return null;
	}
	
	@Override
	protected void clearProducts() {
		super.clearProducts();
		// Forces the next loadProducts to fetch again rather than redraw stale data.
		dataLoaded = false;
	}
	
	@Override
	protected boolean isSideMenuAvailable() {
		return true;
	}
	
	@Override
	protected void openProductsScreen() {
		// Toggles only when in featured mode, so an already shown all-products grid is left
		// untouched.
		if (featuredMode) {
			onClickToggleFeaturedAllProducts(null);
		}
	}
	
	@Override
	protected void openFeaturedProductsScreen() {
		// Mirror of openProductsScreen: switches to featured only from the all-products grid.
		if (!featuredMode) {
			onClickToggleFeaturedAllProducts(null);
		}
	}
	
	/**
	 * Opens the shopping cart when the launched screen returns with success.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this one request code is handled; any other code, or a result other than RESULT_OK,
		// does nothing here. CLEAR_TOP with SINGLE_TOP brings an existing cart activity forward
		// instead of stacking a new one.
		if (requestCode == 49153) {
			if (resultCode == Activity.RESULT_OK) {
				Intent shoppingCart = new Intent(this, ActivityShoppingCart.class);
				shoppingCart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(shoppingCart);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Checks run in priority order: leave search, then close the drop-down, then either leave
		// the activity or switch to the default mode. The third test is true exactly when
		// featuredMode equals the configured default.
		if (isSearchVisible) {
			// Exit search results
			setSearchVisible(false);
			
		} else if (dropDownMenu.isShown()) {
			// Close drop-down menu
			setDropDownVisible(false);
			
		} else if (getPioConfig().isShowFeaturedProductsByDefault() && featuredMode || !getPioConfig().isShowFeaturedProductsByDefault() && !featuredMode) {
			// Already on the default screen, leave it
			super.onBackPressed();
			
		} else {
			
			// Open home screen by emulating click on featured/all products toggle button
			onClickToggleFeaturedAllProducts(null);
		}
	}
	
	public void onClickClose(View view) {
		if (isSearchVisible) {
			setSearchVisible(false);
		}
	}
	
	/*
	 * Listeners
	 */
	public void onClickDropDownMenu(View view) {
		
		// Toggles based on what is currently on screen rather than a stored flag.
		boolean showDropDown = !dropDownMenu.isShown();
		setDropDownVisible(showDropDown);
	}
	
	public void onClickOutsideDropDownMenu(View view) {
		setDropDownVisible(false);
	}
	
	public void onClickSearch(View view) {
		if (!isSearchVisible) {
			setSearchVisible(true);
		}
	}
	
	public void onClickToggleFeaturedAllProducts(View view) {
		// Toggle between All and Featured mode
		featuredMode = !featuredMode;
		showProducts();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_featured_products);
		
		// Set variables
		dropDownOverlay 		= 		findViewById(R.id.outside_drop_down_menu);
		dropDownMenu 			= 		(LinearLayout) findViewById(R.id.drop_down_menu);
		dropDownLayout			=		(LinearLayout) findViewById(R.id.layout_country_drop_down);
		dropDownText 			= 		(TextView) findViewById(R.id.textview_country_drop_down);
		toggleFeaturedButton	=		(ImageView) findViewById(R.id.imageview_toggle_featured_all_products);
		searchEditText			=		(EditText) findViewById(R.id.edittext_search);
		
		// Determine which page to display
		featuredMode = getPioConfig().isShowFeaturedProductsByDefault();
		
		if (getIntent().hasExtra("PRODUCTS_MODE")) {
			// Extra value 2 means featured; any other value, including the default 1, selects the
			// all-products grid.
			featuredMode = getIntent().getIntExtra("PRODUCTS_MODE", 1) == 2;
		}
		
		// Override top-bar
		if (getPioConfig().isThreeButtonsBarStyle()) {
			View img = findViewById(R.id.layout_back_button);
			img.setOnClickListener(this);
			img.setVisibility(View.VISIBLE);
			
			if (getPioConfig().getApplicationIconId() != 0) {
				ImageView tl = (ImageView) findViewById(R.id.imageview_top_left_logo); 
				if (tl != null) {
					tl.setImageResource(getPioConfig().getApplicationIconId());
				}
			}
		}
		
		// Set side menu
		if (getPioConfig().isSideMenuEnabled()) {
			if (getPioConfig().isRightSideMenu()) {
				View vrs = findViewById(R.id.imageview_menu_right);
				vrs.setOnClickListener(this);
				vrs.setVisibility(View.VISIBLE);
			} else {
				View vls = findViewById(R.id.imageview_menu);
				vls.setOnClickListener(this);
				vls.setVisibility(View.VISIBLE);
			}
		}
		
		boolean showCategoryFilter = !getPioConfig().isHideCategorySearchBar();
		
		boolean showCountry = ProductTypes.containsElement(getPioConfig().getScreensWithCountrySelection(), Screen.PRODUCTS);
		
		if (showCountry) {
			showShippingCountry();
			dropDownLayout.setVisibility(View.VISIBLE);
		} else {
			dropDownLayout.setVisibility(View.GONE);
		}
		// The country row is clickable only when the country may be changed.
		dropDownLayout.setClickable(getPioConfig().isChangeableCountry());
		ProductTypes.setVisibilityByFlag(showCategoryFilter, findViewById(R.id.layout_categories));
		// The separator is needed when either the category filter or the country row is shown.
		ProductTypes.setVisibilityByFlag(showCategoryFilter || showCountry, findViewById(R.id.separator_1));
		
		// Setup views and listeners
		productList = (ListView) findViewById(R.id.listview_product);
		productList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListAdapter adapter = productList.getAdapter();
				Product p = (Product) adapter.getItem(position);
				
				openProduct(p);
				
				// Clearing the search text after opening resets the chooser filter for when the
				// user comes back.
				if (productList.getAdapter() instanceof ProductChooserAdapter) {
					searchEditText.setText("");
				}
			}
		});
		
		productGrid = (GridView) findViewById(R.id.gridview_product);
		productGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListAdapter adapter = productGrid.getAdapter();
				Product p = (Product) adapter.getItem(position);
				
				openProduct(p);
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Filtering applies only while the search adapter is attached; featured and grid
				// adapters ignore typing.
				if (productList.getAdapter() != null && productList.getAdapter() instanceof ProductChooserAdapter) {
					ProductChooserAdapter adapter = (ProductChooserAdapter) productList.getAdapter();
					adapter.getFilter().filter(s);
				}
			}
		});
		
		categoryClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Integer category id set on each entry in setDropDownVisible. Both
				// existing adapters get it, and an adapter built later picks it up on creation.
				selectedCategoryId = (Integer) v.getTag();
				
				if (featuredAdapter != null) {
					featuredAdapter.setCategory(selectedCategoryId);
				}
				
				if (allProductsAdapter != null) {
					allProductsAdapter.setCategory(selectedCategoryId);
				}
				
				setDropDownVisible(false);
			}
		};
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		// Check if intent was initialized properly.
		if (getIntent().hasExtra("PRODUCTS_MODE")) {
			int intentExtraProductsMode = getIntent().getIntExtra("PRODUCTS_MODE", 1);
			
			// Unlike onCreate, values other than 1 and 2 leave the mode unchanged, and the switch
			// happens only if it is needed.
			if (intentExtraProductsMode == 1 && featuredMode) {
				onClickToggleFeaturedAllProducts(null);
				
			} else if (intentExtraProductsMode == 2 && !featuredMode) {
				onClickToggleFeaturedAllProducts(null);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (productsBatch != null) {
			// Cancelling the pending batch here stops its callbacks from touching views while the
			// activity is paused. cancel() does not call onCancel, so the screen stays, and the
			// next resume loads the products again.
			productsBatch.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadProducts();
	}
	
	private void setDropDownVisible(boolean expand) {
		if (expand) {
			
			// Set categories in drop-down menu
			if (categories != null && dropDownMenu.getChildCount() != categories.size()) {
				// Entries are built only when the child count differs from the category count;
				// onFinish empties the menu, so the entries are rebuilt once after each new fetch.
				for (int i = 0; i < categories.size(); i++) {
					TextViewFontTitle textView = new TextViewFontTitle(this);
					textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					textView.setClickable(true);
					// The first entry gets no top padding; every later entry gets 10 on every
					// side.
					textView.setPadding(10, i == 0 ? 0 : 10, 10, 10);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					textView.setTextColor(0xFF222222);
					textView.setBackgroundResource(R.drawable.bg_selector_white);
					textView.setOnClickListener(categoryClickListener);
					textView.setTag(categories.get(i).getId());
					textView.setText(categories.get(i).getName());
					
					dropDownMenu.addView(textView);
				}
			}
			
			ProductTypes.fadeInView(this, dropDownMenu);
			dropDownOverlay.setVisibility(View.VISIBLE);
			
		} else {
			ProductTypes.fadeOutView(this, dropDownMenu);
			dropDownOverlay.setVisibility(View.GONE);
		}
	}
	
	private void loadProducts() {
		// When data is already present, nothing is fetched, so resuming after a pause only
		// redraws.
		if (dataLoaded) {
			// Data is already loaded. Only need to populate displaying views.
			populateViews();
			
		} else {
			ProductTypes.startThread(new Runnable() {
				public void run() {
					
					load();
					
					// Any batch left over from an earlier call is cancelled before it is replaced.
					if (productsBatch != null) {
						productsBatch.cancel();
					}
					
					loadRemoteConfig();
					
					clearStaleCart();
					
					CartPriceUpdater.startPriceUpdate(ActivityProducts.this);
					
					//Server Fetching Logic
					productsBatch = new ApiBatch(ActivityProducts.this) {
						
						@Override
						public void onFinish() {
							// include is set by the request's onResponse; when it is empty,
							// dataLoaded stays false, so the next resume tries again.
							if (ProductTypes.isNullOrEmpty(include)) {
								// No products were fetched
								DialogHelper.showApiErrorDialog(ActivityProducts.this);
								LOG.warn("Something was not fetched by batch API call.");
								
							} else {
								// Products list has been fetched successfully.
								LOG.info("Data fetched successfully.");
								dataLoaded = true;
								setProducts(include);
								
								// Categories are rebuilt from the new products so the drop-down
								// matches them.
								categories = buildCategories(ActivityProducts.this, include);
								
								// Clear adapters
								productList.setAdapter(null);
								productGrid.setAdapter(null);
								
								// Clear categories and adapters
								featuredAdapter = null;
								allProductsAdapter = null;
								dropDownMenu.removeAllViews();
								
								// Populate header with fetched data
								populateViews();
							}
						}
						
						@Override public void onCancel() {
							// A cancelled batch closes this activity.
							finish();
						}
					};
					RetryingRequest<ProductsResponse> c = new RetryingRequest<ProductsResponse>() {
						@Override public void onResponse(ProductsResponse response) {
							// Replaces include on each response, dropping products that
							// ProductTypes does not support and, when configured, coming-soon
							// products.
							include = ProductTypes.filterSupportedProducts(response.getProducts(), getPioConfig().isHideComingSoonProducts());
						}
					};
					// The request is registered on the batch before start, so onFinish runs after
					// onResponse has set include.
					ApiRequests.getAllProducts(productsBatch, ActivityProducts.this, c);
					productsBatch.start();
					cancel2();
				}
			});
		}
	}
	
	private void populateViews() {
		showShippingCountry();
		
		if (isSearchMode()) {
			setSearchVisible(true);
		} else {
			showProducts();
		}
	}
	
	// Shows the featured list or the grid of all products, depending on the mode
	private void showProducts() {
		// Featured mode uses the list view and all-products mode uses the grid.
		if (featuredMode) {
			showAllList();
		} else {
			showProductGrid();
		}
	}
	
	private void showShippingCountry() {
		
		// Without a country the label keeps its previous text.
		if (getCountry() != null) {
				dropDownText.setText(getResources().getString(R.string.shipping_to_drop_down) + " " + getCountry().getName().toUpperCase(Locale.getDefault()));
				// A drawable id of 0 removes the arrow, so the arrow appears only when the country
				// can be changed.
				int drawableId = this.getPioConfig().isChangeableCountry() ? R.drawable.icon_spinner_arrow_down : 0;
				dropDownText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
		}
	}
	
	private void clearStaleCart() {
		// Defaulting to the current time means a missing preference never counts as stale.
		final long millis = getSdkPreferences().getLong("SHOPPING_CART_CHANGE_DATE", Calendar.getInstance().getTimeInMillis());
		// Clear the cart when it was last changed more than 30 days ago
		if (Calendar.getInstance().getTimeInMillis() > millis + 2592000000L) {
			getShoppingCart().getItems().clear();
			notifyCartChanged();
			// The badge update is posted with runOnUiThread because this method runs inside the
			// runnable passed to ProductTypes.startThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateCartBadge();
				}
			});
		}
	}
	
	private void showAllList() {
		// Skipped when the featured adapter is already shown and the grid is hidden, so repeat
		// calls neither resend the screen view nor reset the list. A search adapter or a visible
		// grid makes this run.
		if (productList.getAdapter() == null || !(productList.getAdapter() instanceof FeaturedProductAdapter) || productGrid.isShown()) {
			Analytics.sendScreenView(this, "Featured Products");
			
			if (featuredAdapter == null) {
				// Initialize the featured products adapter
				featuredAdapter = new FeaturedProductAdapter(this, sortFeaturedFirst(include), getCurrency(), new BitmapRequestQueue(this),
						getPioConfig().getScreenProductImageUrl());
				// A new adapter takes the current category so the filter survives mode switches.
				featuredAdapter.setCategory(selectedCategoryId);
			}
			
			productList.setAdapter(featuredAdapter);
			productGrid.setVisibility(View.GONE);
			productList.setVisibility(View.VISIBLE);
			toggleFeaturedButton.setImageResource(R.drawable.icon_show_all_products);
		}
	}
	
	private void showProductGrid() {
		// Mirror of showAllList: runs only when the grid lacks its adapter or the list view is
		// still visible.
		if (productGrid.getAdapter() == null || !(productGrid.getAdapter() instanceof ProductListAdapter) || productList.isShown()) {
			Analytics.sendScreenView(this, "All Products");
			
			if (allProductsAdapter == null) {
				// Initialize all products adapter
				allProductsAdapter = new ProductListAdapter(this, include, getCurrency(), new BitmapRequestQueue(this),
						getPioConfig().getScreenProductImageUrl());
				allProductsAdapter.setCategory(selectedCategoryId);
			}
			
			productGrid.setAdapter(allProductsAdapter);
			productList.setVisibility(View.GONE);
			productGrid.setVisibility(View.VISIBLE);
			toggleFeaturedButton.setImageResource(R.drawable.icon_show_featured_products);
		}
	}
	
	/**
	 * Search mode is tracked only by the flag that setSearchVisible writes.
	 */
	private boolean isSearchMode() {
		return isSearchVisible;
	}
}

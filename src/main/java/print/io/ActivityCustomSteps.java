/*
 * Drives a multi-page product configuration screen. After each resume, a background runnable
 * batches requests for the product, its variants and its options, and when all have arrived
 * setUpSteps builds a step adapter for the product type and shows its first editor. Each editor
 * reports its choices through stepsCallback, which discards every later step, records the choice
 * and appends the next editor from the adapter. Editors are grouped into pages by the adapter's
 * item type, and goToStep swaps those pages with slide animations. The steps list, the four maps
 * keyed by editor and currentStep share state and are always changed together.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import print.io.beans.Country;
import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;

import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.Analytics;
import unnamed.ProductTypes;
import unnamed.DialogHelper;
import unnamed.PrefixedLogger;
import unnamed.RetryDialogRequest;
import unnamed.OptionAdapter;
import unnamed.OptionEditor;
import unnamed.OptionHost;
import unnamed.ProductStepFactory;
import unnamed.RetryingRequest;
import unnamed.StringUtils;

/**
 * The purpose of this activity is to receive an ordered list of options or strings that
 * will be used to create a new product build for the specified product.
 * <p>
 * Basic workflow:
 * <ol>
 * <li>the list of steps to build the product is created using the product id given in the intent</li>
 * <li>The user is able to configure and select all steps</li>
 * <li>Once the step list is finished, the next screen is started with the selected product build options</li>
 * </ol>
 * <p>
 * The integrator must define the following intent parameters:
 * <ul>
 * <li>The product id for this activity to function</li>
 * </ul>
 * <p>
 * This activity finishes with RESULT_OK when the started screen returns RESULT_OK.
 * <p>
 * In case of error obtaining the product type, this activity finishes itself.
 */
public class ActivityCustomSteps extends ActivitySideMenu {

	static final PrefixedLogger logger = new PrefixedLogger(ActivityCustomSteps.class);
	/**
	 * The batch currently fetching data, kept so that onPause and a later load can cancel it.
	 */
	ApiBatch pendingRequest;
	Product product;
	List<ProductVariant> productVariants;
	List<ProductOption> productOptions;
	/**
	 * Filled by the build info response that setSubtitle requests for the chosen SKU.
	 */
	private List<ProductBuildOption> buildOptions;
	/**
	 * Created in setUpSteps for the product type. It supplies editors by position (getItem,
	 * getOption), the page type of each position (getItemType), and a count and a selected index
	 * that bound how many steps get added.
	 */
	private OptionAdapter stepsAdvisor;
	/**
	 * Host handed to every editor; its methods read and change this activity's step collections.
	 */
	private OptionHost stepsCallback = new OptionHost() {

		// Walks from the last step down to the one just after step, removing each from every
		// collection and its view from the container, so a changed answer invalidates everything
		// chosen after it. For example, with five steps and step at index 1, indices 4, 3 and 2
		// go. Removing from the end keeps the lower indices valid. If step is not in the list,
		// indexOf gives -1 and every step is removed.
		private void removeStepsFrom(OptionEditor step) {
			final int lastIndex = steps.size() - 1;
			final int indexOfEditor = steps.indexOf(step);

			for (int i = lastIndex; i > indexOfEditor; i -= 1) {
				final OptionEditor cOptionEditor = steps.get(i);

				stepOptions.remove(cOptionEditor);
				stepValues.remove(cOptionEditor);
				steps.remove(cOptionEditor);
				stepsContainer.removeView(stepViews.remove(cOptionEditor));
				// An editor sits in only one page list, so the search stops at the first list that
				// held it.
				for (Integer key : stepsByPosition.keySet()) {
					if (stepsByPosition.get(key).remove(cOptionEditor)) {
						break;
					}
				}
			}
		}

		@Override
		public int indexOfStep(OptionEditor options) {
			return steps.indexOf(options);
		}

		@Override
		public List<Option> getSelectedOptions() {
			// The capacity is only a sizing hint. The result joins each step's options in the
			// map's insertion order, which is step order.
			final List<Option> mergedList = new ArrayList<Option>(
					stepOptions.size() * 2);
			for (List<Option> tmp : stepOptions.values()) {
				mergedList.addAll(tmp);
			}
			return mergedList;
		}

		@Override
		public List<Option> getOptionsForStep(int index) {
			// Gives null if the step at index has not selected options yet.
			return stepOptions.get(steps.get(index));
		}

		@Override
		public void setSubtitle(String subtitle) {
			// The subtitle is kept as the chosen variant SKU and triggers a build info fetch for
			// it.
			sku = subtitle;

			ApiRequests.getProductBuildInfo(sku, ActivityCustomSteps.this,
					new RetryDialogRequest<ProductBuildInfoResponse>() {
						@Override
						public void onResponse(ProductBuildInfoResponse result) {
							buildOptions = result.getOptions();

							if (buildOptions.size() == 0) {
								DialogHelper
										.showApiErrorDialog(ActivityCustomSteps.this);
								logger.warn("Failed to fetch product layout templates.");
							} else if (stepsAdvisor.getSelectedIndex() != 0
									&& (buildOptions.size() > 1 || (buildOptions
											.size() == 1 && stepsAdvisor
											.getSelectedIndex() > 1))) {
								// This branch is reached when the selected index is nonzero and
								// there are several build options, or one build option with a
								// selected index above 1. The first adapter option is then added
								// only if no step value exists yet or every adapter item already
								// has a step.
								if (stepValues.size() == 0
										|| steps.size() == stepsAdvisor
												.getCount()) {
									addStep(stepsAdvisor.getOption(0));
								}
							} else {
								// This branch covers a selected index of 0, or one build option
								// with a selected index of at most 1. With exactly one variant and
								// one build option this activity finishes. In every such case the
								// editor starts with the SKU and the first build option's name.
								if (productVariants.size() == 1
										&& buildOptions.size() == 1) {
									ActivityCustomSteps.this.finish();
								}

								Intent i = new Intent();
								i.putExtra("PRODUCT_ID", product.getId());
								i.putExtra("PRODUCT_VARIANT_SKU", sku);
								ArrayList<String> list = new ArrayList<String>();
								list.add(buildOptions.get(0).getName());
								i.putExtra("PRODUCT_BUILD_OPTION_NAMES", list);

								PIOActivity.startEditorActivity(
										ActivityCustomSteps.this, i);
							}
						}
					});
		}

		@Override
		public void setStepValue(OptionEditor optionEditor, String value) {
			// Cutting off later steps first means that re-answering a step restarts the flow from
			// there.
			removeStepsFrom(optionEditor);
			stepValues.put(optionEditor, value);

			// A step is added while steps number fewer than selected index plus count, and the
			// recorded value count picks the option. For example, with a selected index of 2, a
			// count of 3 and one step, the first value adds getOption(1).
			if (steps.size() < stepsAdvisor.getSelectedIndex()
					+ stepsAdvisor.getCount()) {
				addStep(stepsAdvisor.getOption(stepValues.size()));
			}
		}

		@Override
		public void selectOptions(OptionEditor optionEditor, Option... options) {
			removeStepsFrom(optionEditor);
			stepOptions.put(optionEditor, Arrays.asList(options));

			// The next item's position equals the current step count. For example, with a count of
			// 4 and two steps left after truncation, getItem(2) is added.
			if (steps.size() < stepsAdvisor.getCount()) {
				addStep(stepsAdvisor.getItem(steps.size()));
			}
		}

		@Override
		public List<String> getStepTitleList() {
			// Values come back in the order their steps were first recorded.
			return new ArrayList<String>(stepValues.values());
		}

		@Override
		public boolean isStepComplete(OptionEditor step) {
			// A step counts as complete when the next position has a different page type, that is,
			// when it is the last editor on its page. For an editor not in the list, positions -1
			// and 0 are compared.
			final int index = steps.indexOf(step);
			final int currentStepType = stepsAdvisor.getItemType(index);
			final int nextItemType = stepsAdvisor.getItemType(index + 1);
			if (currentStepType != nextItemType) {
				return true;
			}

			return false;
		}

		@Override
		public int getCurrentStep() {
			// Returns the adapter's item count; the page shown is tracked separately in
			// currentStep.
			return stepsAdvisor.getCount();
		}

		@Override
		public void refresh() {
			// Only non-blank step values, in step order, become build option names. sku stays null
			// until setSubtitle has run.
			final ArrayList<String> names = new ArrayList<String>(stepValues.size());
			for (Map.Entry<OptionEditor, String> entry : stepValues.entrySet()) {
				if (StringUtils.isNotBlank(entry.getValue())) {
					names.add(entry.getValue());
				}
			}

			Intent i = new Intent();
			i.putExtra("PRODUCT_ID", product.getId());
			i.putExtra("PRODUCT_VARIANT_SKU", sku);
			i.putExtra("PRODUCT_BUILD_OPTION_NAMES", names);
			PIOActivity.startEditorActivity(
					ActivityCustomSteps.this, i);
		}

		@Override
		public FragmentActivity getActivity() {
			return ActivityCustomSteps.this;
		}

		@Override
		public Country getCountry() {
			// Qualified so the call reaches the activity's method rather than this one.
			return ActivityCustomSteps.this.getCountry();
		}

		@Override
		public int getQuantity() {
			// The quantity is the adapter's selected index.
			return stepsAdvisor.getSelectedIndex();
		}

		@Override
		public Product getProduct() {
			return product;
		}

		@Override
		public List<ProductVariant> getVariants() {
			return productVariants;
		}

		@Override
		public List<ProductOption> getProductOptions() {
			return productOptions;
		}

		@Override
		public List<ProductBuildOption> getBuildOptions() {
			return buildOptions;
		}
	};
	/**
	 * Editors in the order they were added; a step's index is its position in the adapter.
	 */
	private List<OptionEditor> steps;
	/**
	 * The view actually placed in the container for each editor, possibly wrapped with a
	 * separator, kept so it can be removed or shown again.
	 */
	private AbstractMap<OptionEditor, View> stepViews;
	/**
	 * Page type mapped to the editors on that page, in order.
	 */
	private AbstractMap<Integer, List<OptionEditor>> stepsByPosition;
	private AbstractMap<OptionEditor, List<Option>> stepOptions;
	private AbstractMap<OptionEditor, String> stepValues;
	private Animation forwardOutAnimation;
	private Animation backInAnimation;
	private Animation backOutAnimation;
	private Animation forwardInAnimation;
	/**
	 * Set only after a batch finishes with all of its data. clearProducts and onNewIntent clear it
	 * so that the next resume fetches again.
	 */
	boolean dataLoaded;
	/**
	 * Page type now shown; 0 is the first page, from which Back leaves the activity.
	 */
	private int currentStep;
	private LinearLayout stepsContainer;
	private String sku;
	private TextView countryDropDownText;
	private LinearLayout countryDropDownLayout;

	/**
	 * Puts a separator above the view in a full-width vertical wrapper. Inflating against
	 * stepsContainer without attaching gives the separator the container's layout params.
	 */
	private View wrapWithSeparator(View view) {
		final LinearLayout viewWrapper = new LinearLayout(this);
		viewWrapper.setOrientation(LinearLayout.VERTICAL);
		viewWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		viewWrapper.addView(
				inflater.inflate(R.layout.item_custom_step_separator,
						stepsContainer, false));
		viewWrapper.addView(view);
		return viewWrapper;
	}

	private void goToStep(int type) {
		// The direction comes from comparing the target with the current page. Going from page 1
		// to page 2 slides out left and in right.
		final boolean isForward = type > currentStep;
		currentStep = type;

		stepsContainer
				.startAnimation(isForward ? forwardOutAnimation : backOutAnimation);
		stepsContainer.removeAllViews();

		// Drop every step that belongs to a later page
		for (Integer key : stepsByPosition.keySet()) {
			// Pages above the target are emptied: their editors leave every collection, and each
			// list stays in the map but is cleared, so addStep can reuse it.
			if (key > type) {
				for (OptionEditor tmp : stepsByPosition.get(key)) {
					steps.remove(tmp);
					stepOptions.remove(tmp);
					stepValues.remove(tmp);
					stepViews.remove(tmp);
				}

				stepsByPosition.get(key).clear();
			}
		}

		// Null when the page never had an editor.
		final List<OptionEditor> currentPanes = stepsByPosition
				.get(currentStep);
		if (currentPanes != null) {
			for (OptionEditor tmp : currentPanes) {
				stepsContainer.addView(stepViews.get(tmp));
				// Every editor shown again is reset to its default option.
				tmp.selectDefaultOption();
			}
		}

		stepsContainer
				.startAnimation(isForward ? forwardInAnimation : backInAnimation);
	}

	private void addStep(OptionEditor optionEditor) {
		// A null editor from the adapter means there is nothing more to add.
		if (optionEditor == null) {
			return;
		}

		// The new editor takes position steps.size(). If that position belongs to another page,
		// the switch happens first, which may clear later pages.
		final int currentType = stepsAdvisor.getItemType(steps.size());

		if (currentStep != currentType) {
			goToStep(currentType);
		}

		steps.add(optionEditor);
		List<OptionEditor> optionEditorList = stepsByPosition.get(currentType);
		if (optionEditorList == null) {
			optionEditorList = new ArrayList<OptionEditor>(5);
			stepsByPosition.put(currentType, optionEditorList);
		}

		optionEditorList.add(optionEditor);

		final View view = optionEditor.createView(stepsContainer);
		final View viewToBeAdded;
		// Only the second and later editors on a page get a separator.
		if (optionEditorList.size() > 1) {
			viewToBeAdded = wrapWithSeparator(view);
		} else {
			viewToBeAdded = view;
		}
		stepViews.put(optionEditor, viewToBeAdded);
		stepsContainer.addView(viewToBeAdded);
		optionEditor.selectDefaultOption();
	}

	@Override
	protected void clearProducts() {
		super.clearProducts();
		// Marks the data stale so the next resume reloads it.
		dataLoaded = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 49153
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// On the first page Back leaves with a reverse slide. Otherwise it moves one page back,
		// dropping the editors on higher pages; for example, from page 2 goToStep(1) empties page
		// 2.
		if (currentStep == 0) {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} else {
			goToStep(currentStep - 1);
		}
	}

	/**
	 * Basic onClickBack method.
	 * 
	 * @param view
	 *            the caller view
	 */
	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_steps);

		countryDropDownLayout = (LinearLayout) findViewById(R.id.layout_country_drop_down);
		countryDropDownText = (TextView) findViewById(R.id.textview_country_drop_down);
		stepsContainer = (LinearLayout) findViewById(R.id.linerlayout_steps_container);
		forwardOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left);
		backInAnimation = AnimationUtils
				.loadAnimation(this, R.anim.slide_in_left);
		backOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right);
		forwardInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right);

		// The country header, and the separator under it, appear only when the config lists the
		// options screen.
		if (ProductTypes.containsElement(getPioConfig().getScreensWithCountrySelection(),
				Screen.OPTIONS)) {
			refreshHeaderViews();
			countryDropDownLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.separator_1).setVisibility(View.VISIBLE);
		} else {
			countryDropDownLayout.setVisibility(View.GONE);
		}

		// The header accepts clicks only when the country can be changed.
		countryDropDownLayout.setClickable(getPioConfig()
				.isChangeableCountry());

		// Linked maps keep insertion order, which getSelectedOptions, getStepTitleList and refresh
		// rely on for step order.
		steps = new ArrayList<OptionEditor>(10);
		stepsByPosition = new LinkedHashMap<Integer, List<OptionEditor>>(5);
		stepOptions = new LinkedHashMap<OptionEditor, List<Option>>(10);
		stepValues = new LinkedHashMap<OptionEditor, String>(5);
		stepViews = new LinkedHashMap<OptionEditor, View>(10);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent may name a different product: it replaces the old one, and the data is
		// marked for reloading on the next resume.
		setIntent(intent);
		dataLoaded = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (pendingRequest != null) {
			// Cancelling the batch on pause stops its callbacks; cancel() does not call onCancel,
			// so the screen stays, and the next resume loads again unless the data was loaded.
			pendingRequest.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume but does nothing once dataLoaded is set.
		loadData();
	}

	private void loadData() {
		if (!dataLoaded) {
			ProductTypes.startThread(new Runnable() {
				int productId;

				@Override
				public void run() {
					load();

					// Any earlier batch is cancelled before a new one replaces it.
					if (pendingRequest != null) {
						pendingRequest.cancel();
					}

					loadRemoteConfig();

					productId = getIntent().getIntExtra(
							"PRODUCT_ID", -1);
					// A missing id (default -1) or an unknown product type ends the activity.
					if (productId == -1
							|| ProductTypes.resolveProductType(productId) == null) {
						logger.warn("Product ID must be defined for this activity.");
						finish();
						return;
					}

					pendingRequest = new ApiBatch(ActivityCustomSteps.this) {
						@Override
						public void onFinish() {
							// Success needs a found product and non-empty variants and options.
							// Only then is dataLoaded set and the steps built; otherwise an error
							// dialog shows and the next resume retries.
							if (product == null
									|| ProductTypes.isNullOrEmpty(productVariants)
									|| ProductTypes.isNullOrEmpty(productOptions)) {
								DialogHelper
										.showApiErrorDialog(ActivityCustomSteps.this);
								logger.warn("Something was not fetched by batch API call.");
							} else {
								logger.info("Data fetched successfully.");
								dataLoaded = true;
								setUpSteps();
							}
						}

						@Override
						public void onCancel() {
							// A cancelled batch closes the screen.
							ActivityCustomSteps.this.finish();
						}
					};

					ApiRequests.getAllProducts(pendingRequest,
							ActivityCustomSteps.this,
							new RetryingRequest<ProductsResponse>() {
								@Override
								public void onResponse(ProductsResponse result) {
									// Stays null if the id is not in the list, which onFinish then
									// reports.
									product = Product.findById(
											result.getProducts(), productId);
								}
							});

					ApiRequests
							.getProductVariants(
									productId,
									pendingRequest,
									ActivityCustomSteps.this,
									new RetryingRequest<ProductVariantsResponse>() {
										@Override
										public void onResponse(
												ProductVariantsResponse result) {
											productVariants = result
													.getProductVariants();
											productOptions = result
													.getProductOptions();

											// With a single variant, its build info request joins
											// the same batch.
											if (productVariants != null
													&& productVariants.size() == 1) {
												ApiRequests
														.getProductBuildInfo(
																productVariants
																		.get(0)
																		.getSku(),
																pendingRequest,
																ActivityCustomSteps.this,
																new RetryDialogRequest<ProductBuildInfoResponse>() {
																	@Override
																	public void onResponse(
																			ProductBuildInfoResponse result) {
																		// Unused.
																	}
																});
											}
										}
									});

					pendingRequest.start();
					cancel2();
				}
			});
		}
	}

	final void setUpSteps() {
		// A product type without a step adapter ends the activity.
		final ProductType pType = ProductTypes.resolveProductType(product.getId());
		stepsAdvisor = ProductStepFactory.createStep(pType, stepsCallback);
		if (stepsAdvisor == null) {
			logger.warn("StepsAdvisor is not defined for product: "
					+ pType.name());
			finish();
			return;
		}

		refreshHeaderViews();
		// Every collection and the page index are reset, so a reload starts from an empty first
		// page.
		steps.clear();
		stepViews.clear();
		stepOptions.clear();
		stepValues.clear();
		stepsByPosition.clear();
		stepsContainer.removeAllViews();
		currentStep = 0;

		// A single variant needs no choice, so its SKU goes straight to setSubtitle; otherwise the
		// adapter's first item is shown.
		if (productVariants.size() == 1) {
			stepsCallback.setSubtitle(productVariants.get(0).getSku());
		} else {
			addStep(stepsAdvisor.getItem(0));
		}

		Analytics.sendScreenView(this, String.format("Steps - %s", product.getName()));
	}

	private void refreshHeaderViews() {
		// Without a country the header text is left as it is. A resource id of 0 removes the arrow
		// when the country cannot be changed.
		if (getCountry() != null) {
			countryDropDownText
					.setText(getResources().getString(
							R.string.shipping_to_drop_down)
							+ " "
							+ getCountry().getName()
									.toUpperCase(Locale.getDefault()));
			final int resourceId = getPioConfig().isChangeableCountry() ? R.drawable.icon_spinner_arrow_down
					: 0;
			countryDropDownText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					resourceId, 0);
		}
	}
}

/*
 * Drives the product customization screen by overriding the factory and hook methods of
 * SuperActivityCustomize and reacting when the base class calls them. The first time layer
 * previews load on an empty design, or when a product is resumed, initProduct either fills the
 * layers itself or offers an arrange dialog. A horizontal photo strip exists only when the config
 * shows photos on this screen. It is rebuilt from the image layers whenever a page is shown or any
 * layer changes, through a static Layer listener. Most click handlers first clear tab selection
 * and close the open panels before doing their own work.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.superactivities.SuperActivityCustomize;
import print.io.view.CustomizeProductView;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ArrangeHintDialog;
import unnamed.PrefixedLogger;
import unnamed.CompletionCallback;
import unnamed.LayerDoubleTapListener;
import unnamed.DialogHelper;
import unnamed.DragTouchListener;
import unnamed.PageTitleAdapter;
import unnamed.ProductOptionAdapter;
import unnamed.ProductTypes;
import unnamed.SelectedPhotosAdapter;

/**
 * Registers itself as the layer-change listener so the photo strip can follow every edit to the
 * design.
 */
@SuppressLint("ClickableViewAccessibility")
public class ActivityCustomizeProduct extends SuperActivityCustomize implements Layer.OnLayersModifiedListener {

    // ==========================================================================================
    // PROTECTED STATIC FINALS
    // ==========================================================================================

    protected static final PrefixedLogger logger = new PrefixedLogger(new Class[]{ActivityCustomizeProduct.class});

    // ==========================================================================================
    // PRIVATE MEMBERS
    // ==========================================================================================

    private SelectedPhotosAdapter<GenericPhoto> photoAdapter;
    /**
     * False only when photo sources are disabled in the config and not re-enabled for this screen.
     * It is passed to the photo strip adapter when that adapter is created.
     */
    private boolean photosEnabled;
    /**
     * Set after the first layer previews have loaded, so the setup in onLayerPreviewsLoaded runs
     * only once per activity instance.
     */
    private boolean initialized;

    /**
     * refreshDesign shows the next-page button and the cart area alternately: one is visible while
     * the other is gone.
     */
    private View layoutNextButton;
    private View shoppingCartLayout;
    private TextView infoTextView;

    /**
     * Tab bar that holds the four tab buttons below; startNewDesign clears the selected state of
     * all four.
     */
    private View tabBar;
    private TextView textButton;
    private TextView effectsButton;
    private TextView layoutButton;
    private TextView optionsButton;

    /**
     * Panel toggled by the Options tab and closed by syncPhotos.
     */
    private View editToolsView;

    /**
     * Non-null while the arrange hint dialog is up; initProduct will not open another one until
     * onArrangeDismissed clears it.
     */
    private ArrangeHintDialog arrangeDialog;

    // ==========================================================================================
    // PRIVATE API
    // ==========================================================================================

    private void setupViewListener() {
        // The photo strip exists only when the config shows photos on this screen, so without it
        // there is nothing to rebuild.
        if (photoAdapter != null) {
            // Selection is rebuilt from scratch, so photos taken out of the design lose their
            // mark. For example, three image layers with one still empty leave two photos
            // selected.
            photoAdapter.clearSelection();

            for (final Layer layer : getCustomizeView().getSpace().getLayers()) {
                if (layer.getType() == Layer.LayerType.IMAGE) {
                    LayerImageContainer layerImageContainer = layer.getContainer();
                    if (layerImageContainer != null) {
                        GenericPhoto photo = layerImageContainer.photoData;
                        if (photo != null) {
                            photoAdapter.addSelectedPhoto(photo);
                        }
                    }
                }
            }
            // The adapter is notified on the UI thread whichever thread called this method,
            // including the layer-change callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photoAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void refreshDesign() {
        // With more pages to go, the bottom bar offers the next button; on the last page it shows
        // the cart instead.
        if (hasNextPage()) {
            fetchCartItemData();
        } else {
            loadData();
        }
    }

    private void loadData() {
        // The cart badge is refreshed only on the last page, where the cart area becomes visible.
        updateCartBadge();
        layoutNextButton.setVisibility(View.GONE);
        shoppingCartLayout.setVisibility(View.VISIBLE);
    }

    private void fetchCartItemData() {
        layoutNextButton.setVisibility(View.VISIBLE);
        shoppingCartLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the selected state of all four tab buttons. Handlers call it first, then select only
     * the tab they open.
     */
    private void startNewDesign() {
        textButton.setSelected(false);
        effectsButton.setSelected(false);
        layoutButton.setSelected(false);
        optionsButton.setSelected(false);
    }

    private void initProduct() {
        // Nothing happens while an arrange dialog is already up or when no photos have been
        // chosen.
        if (arrangeDialog != null || getChosenPhotos().size() == 0) {
            // Do nothing.
        } else if (getCustomizeView().getSpace().getImageLayersCount() == 1) {
            // With a single image layer there is nothing to arrange, so photos are placed directly
            // and the tooltip is shown.
            populatePhotos();
            showTooltip(true);
        } else {
            // With several image layers, auto-arrange in the config places photos without asking;
            // otherwise the user chooses in a dialog.
            if (getPioConfig().isAutoArrange()) {
                populatePhotos();
                showTooltip(true);
            } else if (isActivityResumed()) {
                // The dialog opens only while the activity is resumed. If it is not resumed,
                // arrangeDialog stays null and a later call can still show the dialog.
                arrangeDialog = DialogHelper
                        .showArrangeHintDialog(ActivityCustomizeProduct.this,
                                new ArrangeHintDialog.Listener() {
                                    @Override
                                    public void onManualDragSelected() {
                                        // Manual drag only records the choice and leaves the
                                        // photos for the user to place.
                                        Analytics.sendEvent(ActivityCustomizeProduct.this,
                                                new AnalyticsEvent(
                                                        "Customization Screen Buttons",
                                                        "Customize Screen - Manual Drag and Drop",
                                                        "Customize Screen - Manual Drag and Drop", 0L)
                                        );
                                    }

                                    @Override
                                    public void onAutoArrangeSelected() {
                                        Analytics
                                                .sendEvent(
                                                        ActivityCustomizeProduct.this,
                                                        new AnalyticsEvent(
                                                                "Customization Screen Buttons",
                                                                "Customize Screen - Auto Random Arrange",
                                                                "Customize Screen - Auto Random Arrange", 0L));
                                        // Auto-arrange records the choice and then fills the
                                        // layers.
                                        populatePhotos();
                                    }

                                    @Override
                                    public void onArrangeDismissed() {
                                        // Clearing the field lets initProduct open the dialog
                                        // again later. The tooltip appears once the dialog goes
                                        // away.
                                        arrangeDialog = null;

                                        showTooltip(true);
                                    }
                                });
            }
        }
    }

    private void removeDeselectedPhotos() {
        // Hides the product options panel only if it is currently shown; otherwise nothing
        // changes.
        if (getProductOptionsLayout().isShown()) {
            ProductTypes.setVisibilityByFlag(false,
                    getProductOptionsLayout());
        }


    }

    private void syncPhotos() {
        // Hides the edit tools panel only if it is currently shown.
        if (editToolsView.isShown()) {
            ProductTypes.setVisibilityByFlag(false, editToolsView);
        }
    }

    @Override
    protected BaseAdapter createOptionsAdapter(List<ProductBuildOption> options) {
        // Builds the adapter for the product's build options with fixed constructor settings.
        return new ProductOptionAdapter(this, options, 0, 4, false);
    }

    @Override
    protected void onPhotoRemoved(GenericPhoto photo) {
        // Removes the photo straight from the strip's item list and redraws; without a strip
        // nothing happens.
        if (photoAdapter != null) {
            photoAdapter.getItems().remove(photo);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPhotoSelected(GenericPhoto photo, boolean newSelected) {
        // Appends the photo to the strip's item list regardless of the newSelected flag; without a
        // strip nothing happens.
        if (photoAdapter != null) {
            photoAdapter.getItems().add(photo);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setViewsEnabled(boolean accessoriesDisabled) {
        // A true argument brings up a message that some photos failed to download; false does
        // nothing.
        if (accessoriesDisabled) {
            DialogHelper.showMessageDialog(ActivityCustomizeProduct.this,
                    getString(R.string.problem_downloading_some_photos));
        }
    }

    @Override
    protected void setViewsState(boolean productSelected, boolean resume) {
        // Product setup runs only when both flags are true. onBackPressed and onClickLayout pass
        // false, false, so for them this call only resets the tabs.
        if (productSelected && resume) {
            initProduct();
        }
        startNewDesign();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customize_product;
    }

    @Override
    protected CustomizeProductView.DoubleTapListener createGestureHandler() {
        // Double taps on a layer go to LayerDoubleTapListener.
        return new LayerDoubleTapListener();
    }

    @Override
    protected CustomizeProductView.SingleTapListener createScaleHandler() {
        // This screen has no single-tap handler, so the base class receives null.
        return null;
    }

    @Override
    protected OnTouchListener createTouchListener() {
        // Touches on the design go to a drag listener bound to this activity.
        return new DragTouchListener(ActivityCustomizeProduct.this);
    }

    @Override
    protected CustomizeProductView.SwipeListener createLayerHandler() {
        // No swipe handler either; null is returned.
        return null;
    }

    @Override
    protected String getScreenNameFormat() {
        // Format string with a single %s placeholder for the screen name.
        return "Customize Product - %s";
    }

    @Override
    protected void setUpPageTitleSpinner() {
        PageTitleAdapter adapter = null;
        // Only two products get page titles: wall calendars use a fixed string array, and the
        // six-sided product gets generated ones. Any other product leaves adapter null, and the
        // spinner is left untouched.
        if (getProduct().getId() == Constants.ProductIds.WALL_CALENDARS) {
            adapter = new PageTitleAdapter(
                    ActivityCustomizeProduct.this,
                    Arrays.asList(getResources()
                            .getStringArray(
                                    R.array.wall_calendars_page_titles)));
        } else if (getProduct().getId() == Constants.ProductIds.SIX_SIDED_PRODUCT) {
            List<String> pageTitles = new ArrayList<>(6);

            // Builds six titles, one per side, formatting side_number with 1 through 6.
            for (int i = 1; i <= 6; ++i) {
                pageTitles
                        .add(getString(R.string.side_number, i));
            }

            adapter = new PageTitleAdapter(
                    ActivityCustomizeProduct.this,
                    pageTitles);
        }
        if (adapter != null) {
            // Spinner position maps one-to-one to page index. The current page is preselected, and
            // picking position 3 calls goToPage(3).
            getPageTitleSpinner().setAdapter(adapter);
            getPageTitleSpinner().setSelection(getCurrentPage());
            getPageTitleSpinner().setOnItemSelectedListener(
                    new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent, View view,
                                int position, long id) {
                            goToPage(position);
                        }

                        @Override
                        public void onNothingSelected(
                                AdapterView<?> parent) {
                        }
                    });
            // The spinner is made visible only once it has an adapter.
            ProductTypes.setVisibilityByFlag(true,
                    getPageTitleSpinner());
        }
    }

    @Override
    protected void onPhotosPopulated() {
        // Do nothing.
    }

    @Override
    protected void onPageShown() {
        // Bottom bar and photo strip are refreshed for the page just shown.
        refreshDesign();
        setupViewListener();
        String infoText = null;
        // Only phone cases and tablet cases get an info text; for other products infoText stays
        // null and the block below is skipped.
        if (getProduct().getId() == Constants.ProductIds.PHONE_CASES
                || getProduct().getId() == Constants.ProductIds.TABLET_CASES) {
            infoText = getString(R.string.phone_tablet_customize_info_text);
        }

        if (infoText != null) {
            infoTextView.setText(infoText);
            ProductTypes.setVisibilityByFlag(true, infoTextView);
            // The margin view under the info text is shown only when neither photos nor options
            // appear on this screen; if either one is on, it is hidden.
            final boolean showInfoMargin = (getPioConfig()
                    .isShowPhotosInCustomize() || getPioConfig()
                    .isShowOptionsInCustomize()) == false;
            ProductTypes.setVisibilityByFlag(showInfoMargin,
                    findViewById(R.id.view_info_text_margin));
        }

        // Keeps the spinner in step when the page changed by some other route than the spinner.
        // Products without titles have no adapter and skip this.
        if (getPageTitleSpinner().getAdapter() != null) {
            getPageTitleSpinner().setSelection(getCurrentPage());
        }

        if (ProductTypes.isCoreProductType(getProduct().getId())) {
            // The double-sided version of this product gets no background choice.
            if (getProduct().getId() == Constants.ProductIds.DOUBLE_SIDED_PRODUCT
                    && getTotalPages() == 2) {
                // Requires both the double-sided id and a page count of exactly 2. With any other
                // count the button keeps its current visibility.
                ProductTypes.setVisibilityByFlag(false,
                        findViewById(R.id.edit_tools_change_background));
            }
        } else {
            // Non-core product types never show the background button.
            ProductTypes.setVisibilityByFlag(false,
                    findViewById(R.id.edit_tools_change_background));
        }
    }

    @Override
    protected void onLayerPreviewsLoaded() {
        // Runs once. An empty design triggers the automatic fill or the arrange dialog, while a
        // design that already has content only gets the tooltip.
        if (!initialized) {
            if (getCustomizeView().getSpace().isEmpty()) {
                initProduct();
            } else {
                showTooltip(true);
            }
            initialized = true;
        }
    }

    // ==========================================================================================
    // PAGINATION
    // ==========================================================================================

    @Override
    public void goToNextPage() {
        // On the first page a preview image is saved before moving on. The base navigation then
        // runs in the callback whether or not saving succeeded, so a failed save does not stop the
        // flow.
        if (getCurrentPage() == 0) {
            savePreviewImage(new CompletionCallback() {

                @Override
                public void onComplete(boolean success) {
                    ActivityCustomizeProduct.super.goToNextPage();
                }
            });
        } else {
            super.goToNextPage();
        }
    }

    @Override
    public void completeDesign() {
        // Same order as goToNextPage: the first page saves its preview and completes in the
        // callback regardless of success. Later pages complete at once.
        if (getCurrentPage() == 0) {
            savePreviewImage(new CompletionCallback() {

                @Override
                public void onComplete(boolean success) {
                    ActivityCustomizeProduct.super.completeDesign();
                }
            });
        } else {
            super.completeDesign();
        }
    }

    // ==========================================================================================
    // ACTIVITY LIFECYCLE
    // ==========================================================================================

    @Override
    public void onBackPressed() {
        // Back closes the open panel first, edit tools before product options, and leaves the
        // screen only when neither is showing.
        if (editToolsView.isShown()) {
            startNewDesign();

            syncPhotos();
        } else if (getProductOptionsLayout().isShown()) {
            startNewDesign();

            removeDeselectedPhotos();
            setViewsState(false, false);
        } else {
            super.onBackPressed();
        }
    }

    // ==========================================================================================
    // ON CLICK LISTENERS
    // ==========================================================================================

    @Override
    public void onClickAddMorePhotos(View v) {
        // Unlike the other tab handlers, this one leaves tab selection and the panels as they are.
        Analytics.sendEvent(ActivityCustomizeProduct.this, new AnalyticsEvent(
                "Customization Screen Buttons",
                "Customize Screen - Add More Photos",
                "Customize Screen - Add More Photos", 0L));

        addMorePhotos();
    }

    public void onClickChangeBackground(View v) {
        Analytics.sendEvent(ActivityCustomizeProduct.this, new AnalyticsEvent(
                "Customization Screen Buttons",
                "Customize Screen - Change Background",
                "Customize Screen - Change Background", 0L));

        // Tabs are cleared and both panels closed before the color and style picker opens.
        startNewDesign();

        removeDeselectedPhotos();

        syncPhotos();

        pickCaseColorStyle();
    }

    public void onClickEffects(View v) {
        Analytics.sendEvent(ActivityCustomizeProduct.this, new AnalyticsEvent(
                "Customization Screen Buttons",
                "Customize Screen - Effects",
                "Customize Screen - Effects", 0L));

        startNewDesign();

        removeDeselectedPhotos();

        syncPhotos();

        // Apart from closing panels, Effects only shows a short coming-soon toast.
        Toast.makeText(getApplicationContext(), R.string.coming_soon,
                Toast.LENGTH_SHORT).show();
    }

    public void onClickLayout(View v) {
        Analytics.sendEvent(ActivityCustomizeProduct.this, new AnalyticsEvent(
                "Customization Screen Buttons",
                "Customize Screen - Layout",
                "Customize Screen - Layout", 0L));

        startNewDesign();

        // Only edit tools are closed here. The options panel is checked next so that a second tap
        // on Layout closes it; calling removeDeselectedPhotos first would hide it and make the
        // check always false.
        syncPhotos();

        if (getProductOptionsLayout().isShown()) {
            v.setSelected(false);

            removeDeselectedPhotos();
            setViewsState(false, false);
        } else {
            // The tab is marked selected only when showProductOptions returns true.
            v.setSelected(showProductOptions());
        }
    }

    public void onClickOptions(View v) {
        Analytics.sendEvent(ActivityCustomizeProduct.this, new AnalyticsEvent(
                "Customization Screen Buttons",
                "Customize Screen - Options",
                "Customize Screen - Options", 0L));

        startNewDesign();

        // Opening edit tools also closes the options panel, so at most one of the two panels is
        // open after this handler.
        removeDeselectedPhotos();

        // Toggles edit tools and the tab's selected state together.
        if (editToolsView.isShown()) {
            v.setSelected(false);
            editToolsView.setVisibility(View.GONE);
        } else {
            v.setSelected(true);
            editToolsView.setVisibility(View.VISIBLE);
        }
    }

    public void onClickOrder(View v) {
        startNewDesign();

        removeDeselectedPhotos();

        syncPhotos();

        // Only a full space lets the order go ahead: a full space moves to the next page or, on
        // the last page, completes the design. Otherwise a message asks the user to complete the
        // design.
        if (getCustomizeView().getSpace().isFull()) {
            if (hasNextPage()) {
                goToNextPage();
            } else {
                completeDesign();
            }
        } else {
            DialogHelper.showMessageDialog(
                    ActivityCustomizeProduct.this,
                    getString(R.string.complete_design));
        }
    }

    public void onClickRandomize(View v) {
        Analytics.sendEvent(ActivityCustomizeProduct.this, new AnalyticsEvent(
                "Customization Screen Buttons",
                "Customize Screen - Shuffle",
                "Customize Screen - Shuffle", 0L));

        startNewDesign();

        removeDeselectedPhotos();

        syncPhotos();

        // Shuffle closes the panels and then refills the layers by calling populatePhotos again.
        populatePhotos();
    }

    public void onClickText(View v) {
        Analytics.sendEvent(ActivityCustomizeProduct.this, new AnalyticsEvent(
                "Customization Screen Buttons",
                "Customize Screen - Text",
                "Customize Screen - Text", 0L));

        startNewDesign();

        removeDeselectedPhotos();

        syncPhotos();

        // Text, like Effects, only shows a coming-soon toast.
        Toast.makeText(getApplicationContext(), R.string.coming_soon,
                Toast.LENGTH_SHORT).show();
    }

    // ==========================================================================================
    // ACTIVITY LIFECYCLE
    // ==========================================================================================

    @Override
    @SuppressLint({"HandlerLeak", "UseSparseArrays"})
    public void onCreate(Bundle savedInstanceState) {
        // The views below are looked up only after the base onCreate has run.
        super.onCreate(savedInstanceState);

        // The listener is static on Layer. It is cleared in onStop, so a stopped activity no
        // longer receives layer changes, and set again in onStart.
        Layer.setOnLayersModifiedListener(this);

        layoutNextButton = findViewById(R.id.layout_next_button);
        shoppingCartLayout = findViewById(R.id.relativelayout_shopping_cart);
        infoTextView = (TextView) findViewById(R.id.textview_info_text);

        tabBar = findViewById(R.id.tab_bar);
        // Tab buttons are searched for inside the tab bar, not across the whole layout.
        textButton = (TextView) tabBar.findViewById(R.id.textview_text);
        effectsButton = (TextView) tabBar.findViewById(R.id.textview_effects);
        layoutButton = (TextView) tabBar.findViewById(R.id.textview_layout);
        optionsButton = (TextView) tabBar.findViewById(R.id.textview_options);
        editToolsView = findViewById(R.id.edit_tools);
        // When options are not shown on this screen, the tab bar is squeezed to a height of 1
        // rather than removed.
        if (getPioConfig().isShowOptionsInCustomize() == false) {
            RelativeLayout.LayoutParams tabBarParams = (RelativeLayout.LayoutParams) tabBar
                    .getLayoutParams();
            tabBarParams.height = 1;
            tabBar.setLayoutParams(tabBarParams);
        }

        // Example: photo sources disabled and not enabled for this screen gives false; any other
        // pair of config values gives true.
        photosEnabled = !(getPioConfig().isPhotosourcesDisabled() && getPioConfig()
                .isPhotoSourcesEnabledInCustomizeProduct() == false);

        HListView photosListView = (HListView) findViewById(R.id.hlistview_photos);

        // Without photos on this screen, the list is hidden and photoAdapter stays null, which is
        // why every use of it checks for null.
        if (getPioConfig().isShowPhotosInCustomize()) {
            photoAdapter = new SelectedPhotosAdapter<>(ActivityCustomizeProduct.this,
                    getCustomizeView(),
                    photosEnabled);
            photosListView.setAdapter(photoAdapter);
        } else {
            photosListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLayersModified() {
        // Each change to the layers rebuilds the photo strip's selection.
        setupViewListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Layer.setOnLayersModifiedListener(this);
    }

    @Override
    public void onStop() {
        Layer.setOnLayersModifiedListener(null);
        super.onStop();
    }
}

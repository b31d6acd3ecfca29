/*
 * Drives the photobook customization screen. On first display of page 0, `setupViewListener` fills
 * every image layer with a random chosen photo and sizes each space to the measured container. A
 * bottom drawer lets the user swap the photo of one layer. Template changes ask for confirmation
 * unless the two template names share their last two words. Page navigation goes through a spinner
 * of the spaces that hold image layers. `replacePhotoLayerId` and `changeBookTemplateShown`
 * survive recreation through `saveState`/`restoreState` and are acted on again in
 * `onLayerPreviewsLoaded`.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.imageloader.MyImageView;
import print.io.superactivities.SuperActivityCustomize;
import print.io.view.CustomizeProductView;

import unnamed.ConfirmDialog;
import unnamed.PageLabelProvider;
import unnamed.PhotoReplaceAdapter;
import unnamed.CompletionCallback;
import unnamed.DialogHelper;
import unnamed.ImageLoader;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.LayerDoubleTapListener;
import unnamed.LayerEditController;
import unnamed.PrefixedLogger;
import unnamed.PageSelectorAdapter;
import unnamed.ProductOptionAdapter;
import unnamed.PhotobookSwipeListener;
import unnamed.ProductTypes;

@SuppressLint("ClickableViewAccessibility")
public class ActivityCustomizePhotobook extends SuperActivityCustomize
{
	protected final static PrefixedLogger	productRegistry	= new PrefixedLogger(
			new Class[] { ActivityCustomizePhotobook.class });

	private View					saveToCartButton;
	private View					forwardButton;
	private View					productViewContainer;
	private MyImageView				currentImageView;

	private GridView				replacePhotoGrid;
	private PhotoReplaceAdapter<GenericPhoto>	photoAdapter;

	private ViewGroup				replacePhotoDrawer;
	/**
	 * Id of the layer whose photo the drawer is replacing; `loadData` resets it to null when the
	 * drawer closes, and `onClickReplace` looks the layer up by it.
	 */
	private String					replacePhotoLayerId;
	private Animation				slideInAnimation;
	private Animation				slideOutAnimation;
	/**
	 * Set by `showOptionGrid` from the options layout's visibility and cleared by `setViewsState`,
	 * so after recreation `onLayerPreviewsLoaded` knows whether to reopen the grid.
	 */
	private boolean					changeBookTemplateShown;

	/**
	 * True from the start of an automatic fill until the last layer callback arrives; it blocks a
	 * second fill and disables Next and Save to Cart meanwhile.
	 */
	private boolean					fillInProgress;
	/**
	 * Set once an automatic fill has finished, so `onLayerPreviewsLoaded` does not start another
	 * fill.
	 */
	private boolean					photosFilled;

	private void setupViewListener()
	{
		if (!fillInProgress)
		{
			fillInProgress = true;
			getCustomizeView().fadeOut();
			// Posting to the container defers the work until layout has run, so
			// `getWidth`/`getHeight` return measured sizes rather than zero.
			productViewContainer.post(new Runnable()
			{
				@Override
				public void run()
				{
					load();

					// The margin dimension is doubled to cover both sides: with a dimension of 8px
					// and a 720px wide container, `maxImageWidth` is 720 - 16 = 704.
					int margin = Math.round(2 * getResources()
							.getDimension(R.dimen.customize_product_view_margins));
					final int maxImageWidth = productViewContainer.getWidth() - margin;
					final int maxImageHeight = productViewContainer.getHeight() - margin;

					List<Space> spaces = getCustomizeProduct().getSpaces();
					int imageLayerCount = 0;
					for (Space item : spaces)
					{
						imageLayerCount += item.getImageLayersCount();
					}
					// Counts outstanding layer loads. Every callback decrements it whether or not
					// the load succeeded.
					final AtomicInteger count = new AtomicInteger(imageLayerCount);
					final CompletionCallback completion = new CompletionCallback()
					{
						@Override
						public void onComplete(boolean success)
						{
							// Only the callback that brings the count to zero finishes the fill;
							// with 3 layers the values go 2, 1, 0 and the third one runs this
							// block.
							if (count.decrementAndGet() == 0)
							{
								fillInProgress = false;
								photosFilled = true;
								getCustomizeView().postInvalidate();
								cancel2();
							}
						}
					};

					for (Space space : spaces)
					{
						// The scale fitting this space into the available area is stored on the
						// space and also passed to each layer as its points-per-canvas-millimetre
						// factor.
						float globalScale = space.calculateGlobalScale(maxImageWidth,
								maxImageHeight);
						space.setGlobalScale(globalScale);
						for (Layer layer : space.getLayers())
						{
							final float ptsPerCanvasMM = globalScale;
							if (layer.getType() == Layer.LayerType.IMAGE)
							{
								// `Math.random()` is below 1, so the index lies in 0..size-1;
								// photos are drawn independently per layer and may repeat.
								int random = (int) (Math.random() * getChosenPhotos().size());
								GenericPhoto testPhoto = getChosenPhotos().get(random);

								layer.populateLayerWithImage(ActivityCustomizePhotobook.this,
										testPhoto, ptsPerCanvasMM, completion);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Hides the template options and returns to the non-designing state, which fades the product
	 * view without starting a fill.
	 */
	private void refreshDesign()
	{
		ProductTypes.setVisibilityByFlag(false, getProductOptionsLayout());
		setViewsState(false, false);
	}

	/**
	 * Closes the replace drawer: forgets the target layer, clears the grid selection, then slides
	 * the drawer out and hides it.
	 */
	private void loadData()
	{
		replacePhotoLayerId = null;
		photoAdapter.clearSelection();
		replacePhotoDrawer.startAnimation(slideOutAnimation);
		ProductTypes.setVisibilityByFlag(false, replacePhotoDrawer);
	}

	/**
	 * Preselects the photo already in the layer and previews it at half the screen width; the old
	 * bitmap is cleared first so a stale image is not shown while loading.
	 */
	private void showReplacePhotoForLayer(Layer layer)
	{
		replacePhotoLayerId = layer.getId();
		GenericPhoto photo = photoAdapter.findPhoto(layer.getContainer().photoData);
		photoAdapter.setSelectedPhoto(photo);
		currentImageView.setImageBitmap(null);
		ImageLoader.loadImage(this, photo.getImageUrl(), currentImageView, 0,
				ProductTypes.getScreenWidth(this) / 2, null);
	}

	private void setButtonsVisible(boolean visible)
	{
		ProductTypes.setVisibilityByFlag(visible, saveToCartButton, forwardButton);
	}

	@Override
	protected BaseAdapter createOptionsAdapter(List<ProductBuildOption> productOptions)
	{
		return new ProductOptionAdapter(this, productOptions, 0, 4, true);
	}

	@Override
	public void saveState(Bundle outState)
	{
		// These keys must match those read back in `restoreState`.
		super.saveState(outState);
		outState.putString("REPLACE_PHOTO_LAYER_ID", replacePhotoLayerId);
		outState.putBoolean("IS_DRAWER_REPLACE_PHOTO_SHOWN", replacePhotoDrawer.isShown());
		outState.putBoolean("IS_CHANGE_BOOK_TEMPLATE_SHOWN", changeBookTemplateShown);
	}

	@Override
	protected void onPhotoRemoved(GenericPhoto photo)
	{
		// Keeps the drawer's grid in step with the chosen photos when one is removed.
		photoAdapter.getItems().remove(photo);
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPhotoSelected(GenericPhoto photo, boolean isUrl)
	{
		// Keeps the drawer's grid in step with the chosen photos when one is added.
		photoAdapter.getItems().add(photo);
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Prepares the drawer's contents for the layer before animating it into view.
	 */
	public void showReplacePhotoDrawer(Layer layer)
	{
		showReplacePhotoForLayer(layer);
		replacePhotoDrawer.startAnimation(slideInAnimation);
		ProductTypes.setVisibilityByFlag(true, replacePhotoDrawer);
	}

	@Override
	public void applyBuildOption(final ProductBuildOption option, final boolean force)
	{
		// A null current template name leaves `confirmationNeeded` true, so the dialog is shown.
		boolean confirmationNeeded = true;
		String currentTemplateName = getCustomizeProduct().getTemplateName();
		if (currentTemplateName != null)
		{
			String newTemplateName = option.getName();
			// Choosing the template already in use only closes the options.
			if (currentTemplateName.equalsIgnoreCase(newTemplateName))
			{
				refreshDesign();
				return;
			}

			// compare the part of both names after the second-to-last space (the whole name when it
			// has fewer than two spaces); in the reversed names that part comes first
			String reverseCurrent = new StringBuilder(currentTemplateName).reverse().toString();
			// Example: for "Modern Square 8x8" the reversed string "8x8 erauqS nredoM" has spaces
			// at 3 and 10, so the postfix is "8x8 erauqS". "Classic Square 8x8" yields the same
			// postfix, so no confirmation is asked.
			String reverseNew = new StringBuilder(newTemplateName).reverse().toString();
			int indexCurrent = -1, indexNew = -1;
			for (int i = 0; i < 2; i++)
			{
				indexCurrent = reverseCurrent.indexOf(' ', indexCurrent + 1);
			}

			for (int i = 0; i < 2; i++)
			{
				indexNew = reverseNew.indexOf(' ', indexNew + 1);
			}

			String postfixCurrent = indexCurrent < 0 ? reverseCurrent : reverseCurrent.substring(0, indexCurrent);
			String postfixNew = indexNew < 0 ? reverseNew : reverseNew.substring(0, indexNew);
			if (postfixCurrent.equalsIgnoreCase(postfixNew))
			{
				confirmationNeeded = false;
			}
		}

		if (confirmationNeeded)
		{
			DialogHelper.showInputDialog(this,
					getString(R.string.change_template_changes_will_be_lost),
					new ConfirmDialog.ConfirmListener()
					{
						@Override
						public void onConfirm(boolean confirmed)
						{
							// Confirming applies the option with force set to true; declining just
							// closes the options and keeps the current design.
							if (confirmed)
							{
								ActivityCustomizePhotobook.super.applyBuildOption(option, true);
							}
							else
							{
								refreshDesign();
							}
						}
					});
		}
		else
		{
			// The old product is held before the superclass replaces it, so its image layers can
			// be copied into the new template; a failed copy shows a message instead of rolling
			// back.
			CustomizeProduct oldProduct = getCustomizeProduct();
			super.applyBuildOption(option, false);
			if (!getCustomizeProduct().copyImageLayersFrom(oldProduct))
			{
				DialogHelper.showMessageDialog(this,
						getString(R.string.copy_template_unsuccessful));
			}
		}
	}

	@Override
	protected void setViewsEnabled(boolean iab)
	{
		// A true argument only reports that some photos failed to download; this override changes
		// no view state.
		if (iab)
		{
			DialogHelper.showMessageDialog(this,
					getString(R.string.problem_downloading_some_photos));
		}
	}

	@Override
	protected void setViewsState(boolean designing, boolean setupListener)
	{
		// Any state change closes the template grid, so its flag is cleared and the action buttons
		// return.
		changeBookTemplateShown = false;
		setButtonsVisible(true);
		// The page spinner is shown only once `setUpPageTitleSpinner` has given it an adapter.
		if (getPageTitleSpinner().getAdapter() != null)
		{
			ProductTypes.setVisibilityByFlag(true, getPageTitleSpinner());
		}

		// A fill starts only when both flags are true; every other combination just fades the
		// product view.
		if (designing && setupListener)
		{
			setupViewListener();
		}
		else
		{
			getCustomizeView().fadeOut();
		}
	}

	@Override
	protected int getLayoutResource()
	{
		return R.layout.activity_customize_photobook;
	}

	@Override
	public void restoreState(Bundle savedInstanceState)
	{
		super.restoreState(savedInstanceState);
		replacePhotoLayerId = savedInstanceState.getString("REPLACE_PHOTO_LAYER_ID");
		boolean showDrawer = savedInstanceState.getBoolean("IS_DRAWER_REPLACE_PHOTO_SHOWN");
		// The drawer's visibility is restored without animation; its contents are filled again in
		// `onLayerPreviewsLoaded` from the restored layer id.
		ProductTypes.setVisibilityByFlag(showDrawer, replacePhotoDrawer);
		changeBookTemplateShown = savedInstanceState.getBoolean("IS_CHANGE_BOOK_TEMPLATE_SHOWN");
	}

	@Override
	protected CustomizeProductView.DoubleTapListener createGestureHandler()
	{
		return new LayerDoubleTapListener();
	}

	@Override
	protected CustomizeProductView.SingleTapListener createScaleHandler()
	{
		return new LayerEditController();
	}

	@Override
	protected OnTouchListener createTouchListener()
	{
		return null;
	}

	@Override
	protected CustomizeProductView.SwipeListener createLayerHandler()
	{
		return new PhotobookSwipeListener(this);
	}

	@Override
	protected String getScreenNameFormat()
	{
		return "Customize Photobook - %s";
	}

	@Override
	protected void setUpPageTitleSpinner()
	{

		PageSelectorAdapter pageAdapter = null;
		// Only the product whose id equals `PHOTOBOOK` gets a page adapter; for any other product
		// the spinner is left untouched.
		if (getProduct().getId() == Constants.ProductIds.PHOTOBOOK)
		{

			List<Space> spaces = getCustomizeProduct().getSpaces();
			int sheets = 0;

			// Spaces without image layers get no label and are left out of the sheet count given
			// to the label provider.
			for (Space space : spaces)
			{
				if (space.getImageLayersCount() != 0)
				{
					sheets++;
				}
			}

			PageLabelProvider pageProvider = new PageLabelProvider(this, sheets);
			List<Pair<Integer, String>> pages = new ArrayList<Pair<Integer, String>>();
			int index = 0;
			for (Space space : spaces)
			{
				if (space.getImageLayersCount() != 0)
				{
					// Each entry pairs a zero-based page number with a label numbered among the
					// listed spaces: with space indexes 1, 2 and 3, where 2 has no image layers,
					// the pairs are (0, label 0) and (2, label 1).
					pages.add(Pair.create(space.getIndex() - 1, pageProvider.getPageLabel(index)));
					index++;
				}
			}
			pageAdapter = new PageSelectorAdapter(this, pages, true);
		}

		if (pageAdapter != null)
		{
			getPageTitleSpinner().setAdapter(pageAdapter);
			if (pageAdapter instanceof PageSelectorAdapter)
			{
				int position = pageAdapter
						.findPosition(getCurrentPage());
				if (position != -1)
				{
					getPageTitleSpinner().setSelection(position);
				}
			}
			else
			{
				getPageTitleSpinner().setSelection(getCurrentPage());
			}

			getPageTitleSpinner().setOnItemSelectedListener(new OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int index, long id)
				{
					// Selecting an entry jumps to the page number stored in the pair's first
					// element.
					Object o = parent.getItemAtPosition(index);
					if (o instanceof Pair<?, ?> &&
							((Pair<?, ?>) o).first instanceof Integer)
					{
						goToPage((Integer) ((Pair<?, ?>) o).first);
					}
				}

				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});

			ProductTypes.setVisibilityByFlag(true, getPageTitleSpinner());
		}
	}

	@Override
	protected void onPhotosPopulated()
	{

	}

	@Override
	protected void onPageShown()
	{
		PageSelectorAdapter pageAdapter = (PageSelectorAdapter) getPageTitleSpinner().getAdapter();
		if (pageAdapter != null)
		{
			// A result of -1 means the current page has no entry, for example a space without
			// image layers, so the selection is left as it is.
			int position = pageAdapter.findPosition(getCurrentPage());
			if (position != -1)
			{
				getPageTitleSpinner().setSelection(position);
			}
		}
	}

	@Override
	protected void onLayerPreviewsLoaded()
	{
		// The automatic fill runs only on page 0 when no fill has completed and the space is
		// empty; otherwise any replace drawer or template grid open before recreation is restored.
		if (photosFilled || !getCustomizeView().getSpace().isEmpty() || getCurrentPage() != 0)
		{
			if (getCustomizeView().getSpace().isEmpty())
			{
				populatePhotos();
			}
			if (replacePhotoLayerId != null)
			{
				showReplacePhotoForLayer(getCustomizeView().getSpace()
						.getLayerById(replacePhotoLayerId));
			}
			if (changeBookTemplateShown)
			{
				showOptionGrid();
			}
		}
		else
		{
			setupViewListener();
		}
	}

	@Override
	public void showOptionGrid()
	{
		setButtonsVisible(false);
		ProductTypes.setVisibilityByFlag(false, getPageTitleSpinner());
		super.showOptionGrid();
		// The flag records the result of the superclass call rather than assuming the grid opened.
		changeBookTemplateShown = getProductOptionsLayout().isShown();
	}

	@Override
	public void goToNextPage()
	{
		// Leaving page 0 first saves the preview image, and the page change waits for its callback.
		// Other pages advance at once.
		if (getCurrentPage() == 0)
		{
			CompletionCallback callback = new CompletionCallback()
			{
				@Override
				public void onComplete(boolean success)
				{
					ActivityCustomizePhotobook.super.goToNextPage();
				}
			};
			savePreviewImage(callback);
		}
		else
		{
			super.goToNextPage();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the template options first, then the replace drawer, and only then leaves
		// the screen.
		if (getProductOptionsLayout().isShown())
		{
			refreshDesign();
		}
		else if (replacePhotoDrawer.isShown())
		{
			loadData();
		}
		else
			super.onBackPressed();

	}

	// ---------------------------------
	// XML onClickListeners
	// ---------------------------------

	@Override
	public void onClickAddMorePhotos(View v)
	{
		Analytics.sendEvent(this, new AnalyticsEvent("Customize Photobook Screen Buttons",
				"Customize Photobook Screen - Add More Photos",
				"Customize Photobook Screen - Add More Photos", 0L));
		addMorePhotos();
	}

	public void onClickCloseReplacePhotoDrawer(View v)
	{
		loadData();
	}

	public void onClickLayout(View v)
	{
		Analytics.sendEvent(this, new AnalyticsEvent("Customize Photobook Screen Buttons",
				"Customize Photobook Screen - Change Layout",
				"Customize Photobook Screen - Change Layout", 0L));
		showProductOptions();
	}

	public void onClickNext(View v)
	{
		// Next is ignored while a fill runs, until every layer of the current space is filled, or
		// on the last page.
		if (!fillInProgress && getCustomizeView().getSpace().isFull() && hasNextPage())
		{
			goToNextPage();
		}
	}

	public void onClickReplace(View v)
	{
		// The selected photo is loaded at the view's current global scale; the drawer closes at
		// once without waiting for the load, and the view is redrawn only if the load succeeded.
		getCustomizeView()
				.getSpace()
				.getLayerById(replacePhotoLayerId)
				.populateLayerWithImage(ActivityCustomizePhotobook.this,
						photoAdapter.getSelectedPhoto(), getCustomizeView().getGlobalScale(),
						new CompletionCallback()
						{
							@Override
							public void onComplete(boolean success)
							{
								if (success)
								{
									getCustomizeView().postInvalidate();
								}
							}
						});
		loadData();
	}

	public void onClickSaveToCart(View v)
	{
		// Save to Cart has the same gate as Next except that no next page is required.
		if (!fillInProgress && getCustomizeView().getSpace().isFull())
		{
			// As with goToNextPage, page 0 saves the preview image before the design is
			// completed.
			if (getCurrentPage() == 0)
			{
				CompletionCallback callback = new CompletionCallback()
				{
					@Override
					public void onComplete(boolean success)
					{
						completeDesign();
					}
				};
				savePreviewImage(callback);
			}
			else
			{
				completeDesign();
			}
		}
	}

	@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The superclass is created first so the layout exists before the views are looked up.
		super.onCreate(savedInstanceState);

		saveToCartButton = findViewById(R.id.textview_save_to_cart);
		forwardButton = findViewById(R.id.layout_forward_button);
		productViewContainer = findViewById(R.id.customize_product_view_container);
		replacePhotoDrawer = (ViewGroup) findViewById(R.id.drawer_replace_photo);
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		currentImageView = (MyImageView) findViewById(R.id.imageview_current_image);
		replacePhotoGrid = (GridView) replacePhotoDrawer
				.findViewById(R.id.gridview_drawer_replace_photo);
		photoAdapter = new PhotoReplaceAdapter<GenericPhoto>(this);
		replacePhotoGrid.setAdapter(photoAdapter);
		// Tapping a grid cell only records the selection; the layer changes when `onClickReplace`
		// reads `getSelectedPhoto`.
		replacePhotoGrid.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				photoAdapter.setSelectedPosition(position);
			}
		});

	}
}

/*
 * Handles clicks on SKU tiles in the canvas flow: it highlights the clicked view, clears the
 * previous one and reads the SKU from the view's tag. When photo sources are enabled, it shows a
 * dialog about how many images the chosen variant takes. The subtitle is then set to the SKU only
 * when that dialog is dismissed with hideTitle false; otherwise the subtitle is set at once.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import print.io.PIO;
import print.io.R;
import print.io.beans.productvariants.ProductVariant;

class SkuSelectionClickListener implements View.OnClickListener
{
	final CanvasVariantFlow flow;
	private View selectedView;
	private String selectedSku;
	private InformationDialog.DismissListener dialogCallback;

	SkuSelectionClickListener(CanvasVariantFlow flow)
	{
		this.flow = flow;
		dialogCallback = new InformationDialog.DismissListener()
		{
			@Override
			public void onDismissed(boolean hideTitle)
			{
				if (!hideTitle)
				{
					SkuSelectionClickListener.this.flow.source.setSubtitle(selectedSku);
				}
			}
		};
	}

	@Override
	public void onClick(View v)
	{
		ProductTypes.setBackgroundKeepPadding(v, R.drawable.bg_selection_global);
		if (selectedView != null && selectedView != v)
			selectedView.setBackgroundColor(Color.TRANSPARENT);
		selectedView = v;
		// The tag must be a String holding the SKU, or the cast throws.
		selectedSku = (String) v.getTag();
		if (!PIO.getConfig().isPhotosourcesDisabled())
		{
			ProductVariant variant = ProductVariant.findBySku(flow.source.getVariants(), selectedSku);

			String description = flow.source.getActivity().getString(
					R.string.number_photo_info,
					flow.source.getProduct().getName(),
					Integer.toString(variant.getMaxImages()));
			String prints_info = flow.source.getActivity().getString(R.string.number_prints_info_pt2, variant.getMaxImages());

			DialogHelper.showTitledMessageDialog(
					flow.source.getActivity(),
					prints_info,
					description,
					dialogCallback);
		}
		else
			flow.source.setSubtitle(selectedSku);
	}
}

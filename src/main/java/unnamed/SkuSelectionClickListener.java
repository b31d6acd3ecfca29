package unnamed;

import android.view.View;

import print.io.PIO;
import print.io.R;
import print.io.beans.productvariants.ProductVariant;

/**
 * Highlights the tapped SKU view and, when photo sources are on, shows the photo count before it
 * reports the SKU.
 */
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
				// The SKU is reported only when the dialog is dismissed with a false flag.
				if (!hideTitle)
				{
					CanvasVariantFlow.getHost(SkuSelectionClickListener.this.flow).onSkuSelected(selectedSku);
				}
			}
		};
	}

	@Override
	public void onClick(View v)
	{
		ViewUtils.setBackground(v, R.drawable.bg_selection_global);
		if (selectedView != null && selectedView != v)
			selectedView.setBackgroundColor(0);
		selectedView = v;
		selectedSku = (String) v.getTag();
		if (!PIO.getConfig().isPhotosourcesDisabled())
		{
			// The tag must hold a SKU known to the flow, or variant would be null below.
			ProductVariant variant = ProductVariant.findBySku(CanvasVariantFlow.getProductVariants(flow), selectedSku);

			String description = CanvasVariantFlow.getContext(flow).getString(
					R.string.number_photo_info,
					CanvasVariantFlow.getHost(flow).getProduct().getName(),
					Integer.toString(variant.getMaxImages()));
			String prints_info = CanvasVariantFlow.getContext(flow).getString(R.string.number_prints_info_pt2, variant.getMaxImages());

			DialogHelper.showTitledMessageDialog(
					CanvasVariantFlow.getHost(flow).getActivity(),
					prints_info,
					description,
					dialogCallback);
		}
		else
			CanvasVariantFlow.getHost(flow).onSkuSelected(selectedSku);
	}
}

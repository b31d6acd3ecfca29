/*
 * Looks up the sticker image, overlay image, quantity label and progress bar in one sticker book
 * row. It binds the sticker and overlay layers to their image views and attaches the double-tap
 * listener to the sticker image only.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import print.io.R;
import print.io.beans.producttemplate.Layer;
import print.io.imageloader.MyImageViewBookProduct;

public class StickerBookViewHolder
{
	public MyImageViewBookProduct stickerImage;
	public MyImageViewBookProduct overlayImage;
	public ProgressBar progressBar;
	public TextView quantityText;

	public StickerBookViewHolder(View parent, Layer stickerLayer, Layer overlayLayer, PhotoDoubleTapListener choiceDialog)
	{
		// The parent must contain each of these ids with the matching view type.
		stickerImage = (MyImageViewBookProduct) parent.findViewById(R.id.imageview_stickerbook);
		stickerImage.setLayer(stickerLayer);
		stickerImage.setOnDoubleTapListener(choiceDialog);
		
		overlayImage = (MyImageViewBookProduct) parent.findViewById(R.id.imageview_overlay);
		overlayImage.setLayer(overlayLayer);
		quantityText = (TextView) parent.findViewById(R.id.textview_quantity);
		progressBar = (ProgressBar) parent.findViewById(R.id.image_progress);
	}
}

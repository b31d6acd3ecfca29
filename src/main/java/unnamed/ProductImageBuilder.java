/*
 * Builds one product preview for a FeaturedProductAdapter holder. It waits for the adapter's
 * template bitmap, fetches the product's build info and renders its first option's first space
 * onto the template as an imageSize square. It then saves the result under imageUrlBase, marks the
 * id loaded and asks the holder to reload.
 */
package unnamed;

import android.graphics.Bitmap;

import print.io.beans.producttemplate.Space;
import print.io.network.RestClient;

class ProductImageBuilder implements Runnable {
	final FeaturedProductAdapter.ViewHolder holder;
	private final int productId;

	ProductImageBuilder(FeaturedProductAdapter.ViewHolder holder, int productId) {
		super();
		this.holder = holder;
		this.productId = productId;
	}

	@Override
	public void run() {
		Logger.logLong("pajo", "Creating: " + productId);
		// Wait until the adapter holds a usable template bitmap
		while (holder.getAdapter().getCachedBitmap() == null
				|| holder.getAdapter().getCachedBitmap().getBitmap().isRecycled()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		try {
			String url = ProductApiUrls.buildInfoUrl(productId);
			String response = RestClient.getString(url);

			Space space = new Space(ResponseParsers.productBuildInfoParser.resolve(response).getOptions().get(0).getSpaceResponses().get(0));

			Bitmap returned = SpaceBitmapRenderer.renderToBitmap(holder.getAdapter().context, space, holder.getAdapter().getCachedBitmap(), holder.getAdapter().imageSize, holder.getAdapter().imageSize);

			ImageFileUtils.saveBitmapInDirectory(holder.getAdapter().context, returned, holder.getAdapter().imageUrlBase, holder.getAdapter().imageSize, holder.getAdapter().imageSize, productId);
			holder.getAdapter().loadedFlags.put(productId, true);

			holder.reloadImage(productId);

			returned.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

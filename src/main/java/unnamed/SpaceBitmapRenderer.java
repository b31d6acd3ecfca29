/*
 * Renders a product Space into a bitmap that fits the requested box while keeping the print aspect
 * ratio. It sizes the output with computeScale, starts loading an overlay image with an async
 * loader, and draws each layer's bitmap while that load runs. A CountDownLatch makes the caller
 * wait for the overlay before drawing it on top of all layers. The bitmaps used are collected into
 * keepBitmaps and passed to a BitmapRecycler. Charsets is a separate holder of named charsets with
 * a null-to-default helper.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;

public class SpaceBitmapRenderer {

    public static class Charsets {
        public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
        public static final Charset US_ASCII = Charset.forName("US-ASCII");
        public static final Charset UTF_16 = Charset.forName("UTF-16");
        public static final Charset UTF_16BE = Charset.forName("UTF-16BE");
        public static final Charset UTF_16LE = Charset.forName("UTF-16LE");
        public static final Charset UTF_8 = Charset.forName("UTF-8");

        public static Charset orDefault(Charset charset) {
            // A null charset falls back to the platform default.
            return charset != null ? charset : Charset.defaultCharset();
        }
    }
	
	public static Bitmap renderToBitmap(final Context context, Space space, final BitmapHolder overlayHolder, int w, int h) {
		
		// w and h are replaced by the fitted size, so the overlay and canvas below use the fitted
		// dimensions, not the requested ones.
		float[] scaleInfo = computeScale(space, w, h);
		w = (int) scaleInfo[0];
		h = (int) scaleInfo[1];
		final float scale = scaleInfo[2];

		final ValueHolder<Bitmap> holder;

		final ArrayList<Bitmap> keepBitmaps = new ArrayList<Bitmap>(5);
		// The latch starts at 1 and is counted down exactly once on both branches, either in the
		// load callback or directly when there is no overlay.
		final CountDownLatch loadLatch = new CountDownLatch(1);

		String overlayUrl = findOverlayUrl(space);
		if (StringUtils.isNotBlank(overlayUrl)) {
			holder = new ValueHolder<Bitmap>();
			final int width = w;
			final int height = h;

			ImageLoader.loadBitmap(context, overlayUrl,
					ProductTypes.getScreenWidth(context), 
					new BitmapLoadListener() {
						@Override
						public void onBitmapLoaded(BitmapHolder holderResult) {
							if (holderResult != null) {
								Bitmap bm = holderResult.getBitmap();
								// The overlay is stretched to the fitted output size, so it lines
								// up with the whole canvas drawn at 0,0.
								holder.value = Bitmap.createScaledBitmap(bm, width,	height, true);
								// The scaled result may be the same object as the loaded bitmap
								// when sizes already match, so the source is kept separately only
								// when it differs.
								if (bm != holder.value) {
									keepBitmaps.add(bm);
								}
							}
							// Counting down even when the load returned nothing keeps await below
							// from blocking forever.
							loadLatch.countDown();
						}
					}
			);
		} else {
			holder = null;
			loadLatch.countDown();
		}

		// The scale is applied to the space and its first image layer before drawing, so their
		// bitmaps match the fitted canvas.
		space.setGlobalScale(scale);
		space.getFirstImageLayer().populateLayerWithBitmap(overlayHolder, scale);

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		for (int i = 0; i < space.getLayers().size(); ++i) {
			Layer layer = space.getLayers().get(i);
			LayerImageContainer lic = layer.getContainer();
			// Layers without a container or bitmap are skipped rather than drawn.
			if (lic == null || lic.bitmap == null) {
				continue;
			}
			// Layer positions are in print units, so they are scaled down: with scale 0.2 a layer
			// at x1 = 500 is drawn at x = 100.
			int x = (int) (scale * layer.getX1());
			int y = (int) (scale * layer.getY1());

			canvas.drawBitmap(lic.bitmap, x, y, null);
			keepBitmaps.add(lic.bitmap);
		}

		try {
			// An interruption is only printed, and drawing continues without waiting further.
			loadLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The overlay is drawn last so it sits above every layer.
		if (holder != null && holder.value != null ) {
			int x = 0;
			int y = 0;
			canvas.drawBitmap(holder.value, x, y, null);
			keepBitmaps.add(holder.value);
		}
		BitmapRecycler bitmapCollection = new BitmapRecycler(keepBitmaps);
		ProductTypes.identityHashString(bitmapCollection);
		return bitmap;
	}

	private static String findOverlayUrl(Space space) {
		// The overlay URL on the DESIGN layer takes precedence over any other layer.
		Layer transformationLayer = Layer.findByType(space.getLayers(), Layer.LayerType.DESIGN);
		if (StringUtils.isNotBlank(transformationLayer.getOverlayImageUrl())) {
			return transformationLayer.getOverlayImageUrl();
		}

		// first layer that has an overlay image but no background image
		for (Layer layer : space.getLayers()) {
			// The XOR with the second test reduces to having an overlay and no background; a layer
			// with both, or with only a background, is passed over.
			if (StringUtils.isNotBlank(layer.getBackgroundImageUrl()) ^ StringUtils.isNotBlank(layer.getOverlayImageUrl()) &&	!StringUtils.isNotBlank(layer.getBackgroundImageUrl())) {
				return layer.getOverlayImageUrl();
			}
		}
		return null;
	}

	private static float[] computeScale(Space space, int w, int h) {
		int printableAreaWidth = w;
		int printableAreaHeight = h;
		float[] scaleIn = new float[3];

			final int printWidth = space.getPrintWidth();
			final int printHeight = space.getPrintHeight();

			final float aspectRatio = (float) printWidth / printHeight	;
			
			// A print wider than the box is fitted to the box width, e.g. a 3000x2000 print in a
			// 600x600 box gives 600x400 and scale 0.2.
			if (aspectRatio > (float) printableAreaWidth / printableAreaHeight) {
				scaleIn[0] = printableAreaWidth;
				scaleIn[1] = (int) Math.ceil(printableAreaWidth / aspectRatio) ;
				
			} else {
				scaleIn[1] = printableAreaHeight;
				scaleIn[0] = (int) Math.ceil(aspectRatio * printableAreaHeight);
			}
			// The scale is the fitted width over the print width.
			scaleIn[2] = (float) scaleIn[0] / printWidth;

		return scaleIn;
	}

}

/*
 * Builds the products grid and featured adapters outside a running screen. They are fed the
 * products parsed from the test server's products answer, plus one product whose grid image URL
 * points at a missing upload. After each image view's loading view is gone, the test checks pixels
 * of the loaded bitmaps and that the broken row keeps a drawable that is not a loaded bitmap. It
 * also checks that asking for the first row again adds no request to the server's log.
 */
package print.io.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static print.io.example.StartExample.waitFor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import print.io.ActivityProducts;
import print.io.R;
import print.io.ScreenTestBase;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.network.RestClient;

import unnamed.BitmapHolder;
import unnamed.BitmapRequestQueue;
import unnamed.FeaturedProductAdapter;
import unnamed.ProductListAdapter;
import unnamed.ResponseParsers;

/**
 * The products screen's grid and featured rows show the products' images from the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductImagesTest extends ScreenTestBase {

	@Test
	public void gridAndFeaturedImagesLoadOnceAndABrokenOneKeepsThePlaceholder() throws Exception {
		// The activity is only built, not created; it serves here as the Context for the adapters
		// and their row views.
		ActivityProducts activity = Robolectric.buildActivity(ActivityProducts.class).get();
		// Copied into a new ArrayList so the broken product can be inserted at position 1.
		List<Product> products = new ArrayList<Product>(ResponseParsers.productsParser.resolve(
				RestClient.getString(server.getUrl() + "products?countryCode=US&currencyCode=USD&languageCode=en")).getProducts());
		Product product = products.get(0);
		// Placed second, so grid row 1 is this product, whose image request fails.
		products.add(1, new Product(new JSONObject().put("id", 999).put("name", "Broken")
				.put("gridImage", server.getUrl() + "uploads/missing.png").put("priceInfo", new JSONObject().put("price", 5))));
		Currency currency = new Currency(new JSONObject("{\"code\":\"USD\",\"format\":\"${1}\"}"));

		// no sample photo is configured, so the rows show the products' own images
		ProductListAdapter grid = new ProductListAdapter(activity, products, currency, new BitmapRequestQueue(activity), null);
		// The featured adapter gets a queue of its own; it asks for the same product image as the
		// grid, which is why two GETs of that path are expected below.
		FeaturedProductAdapter featured = new FeaturedProductAdapter(activity, products, currency,
				new BitmapRequestQueue(activity), null);
		MyImageView gridImage = imageOf(grid, 0, activity);
		MyImageView featuredImage = imageOf(featured, 0, activity);
		MyImageView brokenImage = imageOf(grid, 1, activity);
		waitUntilLoaded(gridImage, featuredImage, brokenImage);

		// the replacement draws the product's colour with a white square, wider in the featured image
		Bitmap gridBitmap = ((BitmapHolder) gridImage.getDrawable()).getBitmap();
		Bitmap featuredBitmap = ((BitmapHolder) featuredImage.getDrawable()).getBitmap();
		// A pixel near the corner holds the product's colour in both bitmaps.
		int colour = gridBitmap.getPixel(1, 1);
		assertNotEquals(Color.WHITE, colour);
		assertEquals(colour, featuredBitmap.getPixel(1, 1));
		// The x position is 15% of the width at mid-height, so 200 pixels wide gives x = 30. The
		// grid bitmap still shows the colour there, while the featured one is already white.
		assertEquals(colour, gridBitmap.getPixel(gridBitmap.getWidth() * 3 / 20, gridBitmap.getHeight() / 2));
		assertEquals(Color.WHITE, featuredBitmap.getPixel(featuredBitmap.getWidth() * 3 / 20, featuredBitmap.getHeight() / 2));
		assertNotNull(brokenImage.getDrawable());
		assertFalse(brokenImage.getDrawable() instanceof BitmapHolder);

		// the same image asked again is shown at once from the cache, without a request
		String imagePath = "GET /images/products/" + product.getId() + ".png";
		// Counted before the repeat, so the next check proves the cached row made no new request.
		assertEquals(2, Collections.frequency(server.getRequests(), imagePath));
		assertTrue(imageOf(grid, 0, activity).getDrawable() instanceof BitmapHolder);
		assertEquals(2, Collections.frequency(server.getRequests(), imagePath));
	}

	private static MyImageView imageOf(BaseAdapter adapter, int position, ActivityProducts activity) {
		// Each call inflates a fresh row with no view to reuse, against a FrameLayout parent, so
		// the image load starts anew.
		View row = adapter.getView(position, null, new FrameLayout(activity));
		return (MyImageView) row.findViewById(R.id.imageview_image);
	}

	private static void waitUntilLoaded(MyImageView... views) throws Exception {
		for (MyImageView view : views) {
			// The views are waited on one at a time. The broken view's loading view must go too,
			// so a failed load also hides it.
			waitFor(() -> view.getLoadingView().getVisibility() == View.GONE);
		}
	}
}

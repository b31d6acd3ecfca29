package unnamed;

import print.io.PIO;

/**
 * Addresses of API resources that are fetched outside ApiRequests (the list previews).
 */
public class ProductApiUrls {

	/**
	 * The build info (layout templates) of the product's first variant.
	 */
	public static String buildInfoUrl(int productId) {
		String base = PIO.getConfig().getApiUrl();
		// Adds a slash only if the base lacks one; productId 7 gives base/products/7/build-info.
		return (base.endsWith("/") ? base : base + "/") + "products/" + productId + "/build-info";
	}
}

/*
 * Callback for one cart item's variant lookup. It writes the price of the variant matching the
 * item's SKU into the item, and reports errors or finishes through the owning update thread's
 * flags and latch.
 */
package unnamed;

import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

class CartItemPriceRequest extends CacheableRequest<ProductVariantsResponse> {
	final CartPriceUpdateThread outer;
	
	CartItemPriceRequest(CartPriceUpdateThread outer, CartItem cartItem) {
		super();
		this.outer = outer;
		this.cartItem = cartItem;
	}
	
	private CartItem cartItem;

	@Override
	public void onResult(ProductVariantsResponse result) {
			double price = cartItem.getPrice();
			ProductVariant cartItemVariant = cartItem.getProductVariant();
			if(cartItemVariant != null) {
				if(cartItemVariant.getSku() != null) {
					if(result != null && result.getProductVariants() != null) {
						//find product variant by sku
						price = -1;
						// With a usable response the price starts at -1, so a SKU missing from the
						// response marks the item; the update thread later removes items priced
						// -1.
						ProductVariant productVariant = ProductVariant.findBySku(result.getProductVariants(), cartItemVariant.getSku());
						if(productVariant != null) {
							price =  productVariant.getPriceInfo().getPrice();
						}
					}
				} else {
					Logger.error("threadUpdateShoppingCartPrices: Product SKU is null");
				}
			} else {
				Logger.error("threadUpdateShoppingCartPrices: Product variant is null");
			}
			//Set the price
			cartItem.setPrice(price);
			// Each of the three callbacks counts the shared latch down once, so the thread's await
			// ends after one callback per cart item.
			outer.latch.countDown();
	}

	@Override
	public void onError() {
		outer.fromCache = this.fromCache;
		outer.stale = isStale;		
		outer.latch.countDown();
	}
	
	@Override
	public void onFinished() {
		outer.finished = true;
		outer.latch.countDown();
	}
}

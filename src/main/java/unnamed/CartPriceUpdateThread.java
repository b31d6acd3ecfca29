package unnamed;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import print.io.ActivitySideMenu;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;

/**
 * Refreshes every cart item's price, waits for all lookups, drops items priced -1 and reports to
 * CartPriceUpdater.resultCallback.
 */
class CartPriceUpdateThread extends Thread {
	private final ActivitySideMenu activity;
	
	CartPriceUpdateThread(ActivitySideMenu activity) {
		super();
		this.activity = activity;
	}		
	
	private boolean removed = false;
	
	//true - all prices stored in cache
	boolean fromCache = false;
	
	/**
	 * Requests write these flags before their countDown, and run reads them after await, which
	 * makes the writes visible here.
	 */
	boolean finished = false;
	
	boolean stale = false;
	
	/**
	 * Created in run before any request starts, since each request counts it down.
	 */
	CountDownLatch latch;
	
	@Override
	public void run() {
		//Get the current cart for which the price is being updated; update requests will be triggered for all of the items
		ShoppingCart cart = ShoppingCartHelper.getCart(activity);
		
		// Holding the item list's lock stops other code that locks it from changing the cart while
		// prices are fetched and items are pruned.
		synchronized (cart.getItems()) {
			CartPriceUpdater.logger.info("updateShoppingCartPrices - begin");
			
			//CountDownLatch counts down 1 per item (request) and await for all items (requests) to finish
			latch = new CountDownLatch(cart.getItems().size());

			//All ProductVariantRequests are being created and processed in the loop below and their results are stored asynchronously in cart item (objects)
			for(final CartItem cartItem : cart.getItems()) {
				// Each request counts down once, whichever callback ends it.
				ApiRequests.getProductVariants(cartItem.getProductId(), activity, new CartItemPriceRequest(this, cartItem));
			}
		
			try {
				//Awaits for all items to emit down() of countdown latch
				latch.await();
			} catch(InterruptedException ex) {
				// When interrupted, the thread stops waiting and prunes and reports with the
				// prices it has so far.
				ex.printStackTrace();
			}
			
			List<CartItem> items = cart.getItems();
				
			for(int i = 0; i < items.size(); ++i) {
				// -1 marks an item whose SKU was not found in a successful response; such items
				// are dropped.
				if(items.get(i).getPrice() == -1) {
					removed = true;
					// The index is decremented after removal so the next item, which shifts into
					// this slot, is not skipped.
					items.remove(i--);
				}
			}
			
		}
		
		//invalidated by cached or finished results, or by price removal
		boolean invalidFromCache = fromCache || finished || removed;
		if(CartPriceUpdater.resultCallback != null) {
			// Arguments: not from cache, stale, not finished, -1 when items were removed and 200
			// otherwise, and changed.
			CartPriceUpdater.resultCallback.onValueLoaded(!fromCache, stale, !finished, removed ? -1 : 200, invalidFromCache);
		}
		
		CartPriceUpdater.logger.info("updateShoppingCartPrices - end");				
	}
};

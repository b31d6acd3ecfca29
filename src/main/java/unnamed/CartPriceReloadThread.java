/*
 * Re-prices every item of the shopping cart on a worker thread by requesting each item's product
 * variants and matching the item's SKU. The run holds the item list's lock while it issues one
 * request per item, waits on a CountDownLatch for them, and then deletes items whose price was set
 * to -1. Outcome flags gathered by the request callbacks are passed to
 * CartPriceUpdater.resultCallback after the lock is released, if that callback is set.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import print.io.ActivitySideMenu;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

/**
 * Reloads the prices of the items in the shopping cart.
 */
class CartPriceReloadThread extends Thread {

        /**
         * Counts down as the async price requests complete.
         */
        private CountDownLatch priceLatch;

        /**
         * Cancel state reported by a finished price lookup.
         */
        private boolean cancelled = false;

        /**
         * True if a product was removed from the cart.
         */
        private boolean hasRemovedItems = false;

        /**
         * True if one of the price lookups was cancelled.
         */
        private boolean lookupFailed = false;

        /**
         * Failure state reported by a finished price lookup.
         */
        private boolean failed = false;

        /**
         * The activity whose shopping cart is updated.
         */
        private final ActivitySideMenu menu;

        CartPriceReloadThread(ActivitySideMenu menu) {
            super();
            this.menu = menu;
        }

        @Override
        public void run() {
            final ShoppingCart shoppingCart = ShoppingCartHelper.getCart(menu);

            List<CartItem> items = shoppingCart.getItems();
            // The lock is held through the whole wait, so other code synchronizing on the same
            // list blocks until pricing and removal are done.
            synchronized (items) {
                CartPriceUpdater.logger.info("updateShoppingCartPrices - begin");

                // The latch expects one count per item: each lookup ends in just one of onResult,
                // onError and onFinished.
                priceLatch = new CountDownLatch(items.size());
                for (CartItem catItem : items) {
                    final CartItem item = catItem;

                    ApiRequests.getProductVariants(item.getProductId(), menu, new CacheableRequest<ProductVariantsResponse>() {
                        @Override
                        public void onResult(final ProductVariantsResponse response) {
                            // The price changes only when the item has a variant with a SKU and
                            // the response carries a variant list. It is then set to -1 and
                            // replaced by the matching variant's price, so a SKU absent from the
                            // response leaves -1 and marks the item for removal. In every other
                            // case the current price is kept.
                            double price = item.getPrice();
                            final ProductVariant orderProductVariant = item.getProductVariant();
                            if (orderProductVariant != null) {
                                final String sku = orderProductVariant.getSku();
                                if (sku != null) {
                                    if (response != null && response.getProductVariants() != null) {
                                        price = -1;
                                        final ProductVariant foundProduct = ProductVariant.findBySku(response.getProductVariants(), sku);
                                        if (foundProduct != null) {
                                            price = foundProduct.getPriceInfo().getPrice();
                                        }
                                    }
                                } else {
                                    Logger.error("threadUpdateShoppingCartPrices: Product SKU is null");
                                }
                            } else {
                                Logger.error("threadUpdateShoppingCartPrices: Product variant is null");
                            }
                            item.setPrice(price);
                            priceLatch.countDown();
                        }

                        @Override
                        public void onError() {
                            lookupFailed = true;
                            priceLatch.countDown();
                        }

                        @Override
                        public void onFinished() {
                            // Copies the request's fromCache and isStale fields into fields shared
                            // by all lookups, so after the wait they hold the values from
                            // whichever onFinished ran last.
                            cancelled = fromCache;
                            failed = isStale;
                            priceLatch.countDown();
                        }
                    });
                }

                try {
                    // If the wait is interrupted, the thread goes on to remove items using
                    // whatever prices have been set so far.
                    priceLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // remove items whose variant was no longer found
                List<CartItem> items2 = shoppingCart.getItems();
                int i = 0;
                // Removing at i and then decrementing keeps the index on the element that slid
                // into that place: prices [5, -1, -1, 7] remove index 1 twice and end as [5, 7].
                while (i < items2.size()) {
                    // The double price is compared with -1f; -1 is exact in both types, so the
                    // sentinel set in onResult matches.
                    if (items2.get(i).getPrice() == -1f) {
                        hasRemovedItems = true;
                        items2.remove(i--);
                    }
                    i++;
                }
            }

            if (CartPriceUpdater.resultCallback != null) {
                final boolean hasChanged = cancelled || lookupFailed || hasRemovedItems;
                // The arguments are the inverse of cancelled, then failed, then the inverse of
                // lookupFailed, then -1 when items were removed or 200 otherwise, and last whether
                // anything changed.
                CartPriceUpdater.resultCallback.onValueLoaded(!cancelled, failed, !lookupFailed,
                        hasRemovedItems ? -1 : 200, hasChanged);
            }
            CartPriceUpdater.logger.info("updateShoppingCartPrices - end");
        }
}

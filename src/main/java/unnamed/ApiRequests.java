/*
 * Static helpers that turn each backend call into a configured ProductFetchTask. Each method asks
 * RestClient for a Runnable, often built from the parent activity's country code, currency code
 * and language. It then gives the task a tag, the activity, that runnable and, for lookup calls,
 * an entry from the one shared cache. Finally it either registers the task with a batch or
 * executes it at once. Tasks must be fully configured before addToBatch or execute, and the cache
 * persists across calls until clearCache empties it.
 */
package unnamed;

import print.io.ActivitySideMenu;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.ShippingPricesRequest;
import print.io.beans.response.ConvertedCurrencyResponse;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.PaymentValidationResponse;
import print.io.beans.response.PlaceOrderResponse;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.beans.response.ValidateAddressResponse;
import print.io.network.RestClient;

public class ApiRequests {
	
	/**
	 * Process-wide cache shared by every method here. Product variants and ship price estimates
	 * are keyed by the int product id, and build info by the String product id. Products,
	 * currencies, countries and user info each use a single entry.
	 */
	private static ApiRequestCache cache = new ApiRequestCache();

	/**
	 * Empties the shared cache. Entries for products, variants and ship estimates are not keyed by
	 * country, currency or language, even though their requests are built from those settings, so
	 * clearing is the only way shown to drop them.
	 */
	public static void clearCache() {
		cache.clear();
	}
	
	public static void getProductVariants(final int productId, ApiBatch batch,
			ActivitySideMenu parentActivity, 
			ProductFetchTask<ProductVariantsResponse> fetchTask) {
		// Uses the default tag; cacheProductVariants calls the same private overload with a
		// different tag so its prefetch can be told apart.
		getProductVariants("getProductVariants", productId, batch, parentActivity, fetchTask);
	}
	
	/**
	 * Prefetches only when no entry exists or it is stale; the result goes to a DialogFetchTask with no batch, so
	 * only the cache is filled.
	 */
	public static void cacheProductVariants(final int productId,
			ActivitySideMenu parentActivity) {
		CachedRequest<ProductVariantsResponse> productVariants = cache.getProductVariants(productId);
		if(!productVariants.isValid()) {
			getProductVariants("cacheGetProductVariants", productId, null, parentActivity, new DialogFetchTask<ProductVariantsResponse>());
		}
	}

	public static void getProductVariants(final int productId, 
			ActivitySideMenu parentActivity, ProductFetchTask<ProductVariantsResponse> fetchTask) {
		// Passing a null batch makes the private overload execute the task immediately.
		getProductVariants(productId, null, parentActivity, fetchTask);
	}

	public static void getAllProducts(ApiBatch batch,
									  ActivitySideMenu parentActivity,
									  ProductFetchTask<ProductsResponse> fetchTask) {
		// parentActivity and its country and currency must be non-null, or this throws before the
		// task is configured. For example, a country code, currency code and language are passed
		// through unchanged to build the request.
		Runnable execute = RestClient.getAllProducts(
				parentActivity.getCountry().getCode(), parentActivity.getCurrency().getCode(),
				parentActivity.getLanguage(), fetchTask);
		// All setters run before queuing or executing, so the task already has its tag, activity,
		// runnable and cache entry when it starts.
		fetchTask.setTag("getAllProducts");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.setCacheEntry(cache.getAllProducts());
		// With a batch, the task is only registered under the batch handle and does not run here;
		// with null it runs now.
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}

	/**
	 * The caller-supplied tag separates plain calls ("getShipPriceEstimate") from the cache
	 * prefetch ("cacheGetShipPriceEstimate").
	 */
	public static void getShipPriceEstimate(String tag, final int productId, 
			ApiBatch batch,
			ActivitySideMenu parentActivity, 
			ProductFetchTask<ShipPriceEstimateResponse> fetchTask) {
		Runnable execute = RestClient.getShipPriceEstimate(
				productId, parentActivity.getCountry() .getCode(), 
				parentActivity.getCurrency().getCode(),
				parentActivity.getLanguage(), fetchTask);
		fetchTask.setTag(tag);
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.setCacheEntry(cache.getShipPriceEstimate(productId));
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}

	public static void getProductBuildInfo(String productId, ApiBatch batch,
			ActivitySideMenu parentActivity, ProductFetchTask<ProductBuildInfoResponse> fetchTask) {
		// Only the language is taken from the activity; the product id is a String here and also
		// keys the cache entry.
		Runnable execute = RestClient.getProductBuildInfo(productId, parentActivity.getLanguage(), fetchTask);
		fetchTask.setTag("getProductBuildInfo");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.setCacheEntry(cache.getProductBuildInfo(productId));
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}

	public static void convertCurrency(String fromCurrency, String toCurrency,
			String priceUsd, ApiBatch batch, ActivitySideMenu parentActivity,
			ProductFetchTask<ConvertedCurrencyResponse> fetchTask) {
		// No cache entry is attached, unlike the product lookups, and the currency arguments come
		// from the caller rather than the activity.
		Runnable execute = RestClient.convertCurrency(fromCurrency, toCurrency, priceUsd, fetchTask);
		fetchTask.setTag("convertCurrency");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}

	public static void convertCurrency(String fromCurrency, String toCurrency,
			String priceUsd,
							  ActivitySideMenu parentActivity,
							  ProductFetchTask<ConvertedCurrencyResponse> fetchTask) {
		// Convenience overload with no batch, so the conversion task executes at once.
		convertCurrency(fromCurrency, toCurrency, priceUsd, null, parentActivity, fetchTask);
	}

	public static void getPaymentValidation(String eventId, String returnUrl, 
			ActivitySideMenu parentActivity,
			ProductFetchTask<PaymentValidationResponse> fetchTask) {
		// Not batchable and uncached: like validateAddress, priceEstimate, placeOrder and
		// getGooglePlacesDetails, it always calls execute directly.
		Runnable execute = RestClient.getPaymentValidation(eventId, returnUrl, fetchTask);
		fetchTask.setTag("getPaymentValidation");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.execute();
	}

	public static void getProductBuildInfo(String productId, ActivitySideMenu parentActivity, 
			ProductFetchTask<ProductBuildInfoResponse> fetchTask) {
		// Delegates with no batch, so the build-info task executes immediately.
		getProductBuildInfo(productId, (ApiBatch)null, parentActivity, fetchTask);
	}

	public static void getAllProducts(ActivitySideMenu parentActivity, ProductFetchTask<ProductsResponse> fetchTask) {
		// Delegates with no batch, so the product list task executes immediately.
		getAllProducts((ApiBatch)null, parentActivity, fetchTask);		
	}
	
	public static void validateAddress(Address address,
			ActivitySideMenu parentActivity, 
			ProductFetchTask<ValidateAddressResponse> fetchTask) {
		// The Address here is the productvariants bean imported above.
		Runnable execute = RestClient.validateAddress(address, fetchTask);
		fetchTask.setTag("validateAddress");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.execute();
	}

	public static void priceEstimate(Order order,
			ActivitySideMenu parentActivity, 
			ProductFetchTask<PriceEstimateResponse> fetchTask) {
		// The whole Order goes to RestClient; nothing is read from the activity besides passing it
		// to the task.
		Runnable execute = RestClient.priceEstimate(order, fetchTask);
		fetchTask.setTag("priceEstimate");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.execute();		
	}


	public static void getShippingPrices(ShippingPricesRequest shippingPricesRequest,
			ApiBatch batch,
			ActivitySideMenu parentActivity, 
			ProductFetchTask<ShippingPricesResponse> fetchTask) {
		// Batchable but uncached; the request object alone describes what to price.
		Runnable execute = RestClient.getShippingPrices(shippingPricesRequest, fetchTask);
		fetchTask.setTag("getShippingPrices");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}

	public static void getShipPriceEstimate(final int productId, 
			ApiBatch batch,
			ActivitySideMenu parentActivity, 
			ProductFetchTask<ShipPriceEstimateResponse> fetchTask) {
		// Default-tag form of the tagged overload above.
		getShipPriceEstimate("getShipPriceEstimate", productId, batch, parentActivity, fetchTask);		
	}
	
	public static void cacheShipPriceEstimate(final int productId, 
			ActivitySideMenu parentActivity) {
		// Same stale-check prefetch as cacheProductVariants, keyed by the same product id the
		// plain call uses.
		CachedRequest<ShipPriceEstimateResponse> shipPriceEstimate = cache.getShipPriceEstimate(productId);
		if(!shipPriceEstimate.isValid()) {
			getShipPriceEstimate("cacheGetShipPriceEstimate", productId, null, parentActivity, new DialogFetchTask<ShipPriceEstimateResponse>());
		}
	}

	public static void getAllCurrencies(ApiBatch batch,
			ActivitySideMenu parentActivity, 
			ProductFetchTask<CurrenciesResponse> fetchTask) {
		// Only the language shapes this request; the result goes to the single currencies cache
		// entry.
		Runnable execute = RestClient.getAllCurrencies(parentActivity.getLanguage(), fetchTask);
		fetchTask.setTag("getAllCurrencies");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.setCacheEntry(cache.getAllCurrencies());
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}


	/**
	 * Shared worker for both public variant calls and cacheProductVariants. The tag is the only
	 * difference between them.
	 */
	private static void getProductVariants(String tag,
										   final int productId,
										   ApiBatch batch, ActivitySideMenu parentActivity,
										   ProductFetchTask<ProductVariantsResponse> fetchTask) {
		Runnable execute = RestClient.getProductVariants(
				productId,
				parentActivity.getCountry().getCode(), parentActivity.getCurrency().getCode(),
				parentActivity.getLanguage(), fetchTask);
		fetchTask.setTag(tag);
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		// Entry keyed by product id alone; the country, currency and language used above are not
		// part of the key.
		fetchTask.setCacheEntry(cache.getProductVariants(productId));
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}
	
	/**
	 * The result type is print.io.beans.Address, a different class from the imported
	 * productvariants Address, hence the full name.
	 */
	public static void getGooglePlacesDetails(String reference, ActivitySideMenu parentActivity, 
			ProductFetchTask<print.io.beans.Address> fetchTask) {
		Runnable execute = RestClient.getGooglePlacesDetails(reference, fetchTask);
		fetchTask.setTag("getGooglePlacesDetails");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.execute();
	}

	public static void getAllCountries(ActivitySideMenu parentActivity,
			ProductFetchTask<CountriesResponse> fetchTask) {
		// Null batch selects immediate execution in the batch overload below.
		getAllCountries(null, parentActivity, fetchTask);
	}

	public static void placeOrder(Order order,
			ActivitySideMenu parentActivity, 
			ProductFetchTask<PlaceOrderResponse> fetchTask) {
		// Uncached and never batched, so each call sends the order through its own task.
		Runnable execute = RestClient.placeOrder(order, fetchTask);
		fetchTask.setTag("placeOrder");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		fetchTask.execute();
	}

	public static void getAllCountries(ApiBatch batch,
									  ActivitySideMenu parentActivity,
									  ProductFetchTask<CountriesResponse> fetchTask) {
		Runnable execute = RestClient.getAllCountries(parentActivity.getLanguage(), fetchTask);
		fetchTask.setTag("getAllCountries");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		// Single countries entry, not keyed by language although the request uses it.
		fetchTask.setCacheEntry(cache.getAllCountries());
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}

	public static void getUserInfo(ApiBatch batch, ActivitySideMenu parentActivity,
			ProductFetchTask<UserInfoResponse> fetchTask) {
		Runnable execute = RestClient.getUserInfo(parentActivity.getLanguage(), fetchTask);
		fetchTask.setTag("getUserInfo");
		fetchTask.setActivity(parentActivity);
		fetchTask.setRunnable(execute);
		// Single user-info entry; the request uses only the activity's language.
		fetchTask.setCacheEntry(cache.getUserInfo());
		if(batch != null) {
			fetchTask.addToBatch(batch.getBatchHandle());
		} else {
			fetchTask.execute();
		}
	}
}

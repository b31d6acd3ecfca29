package print.io;

import print.io.beans.response.ShipPriceEstimateResponse;

import unnamed.RetryingRequest;

/**
 * Passes a shipping price estimate response straight to the activity's onShipPriceEstimate. The
 * cancelable flag goes to the RetryingRequest base.
 */
class ProductDetailsV2ShipEstimateCallback extends RetryingRequest<ShipPriceEstimateResponse>
{
	final ProductDetailsV2Loader parent;

	ProductDetailsV2ShipEstimateCallback(ProductDetailsV2Loader parent, boolean cancelable)
	{
		super(cancelable);
		this.parent = parent;
	}

	public void onResponse(ShipPriceEstimateResponse response)
	{
		parent.activity.onShipPriceEstimate(response);
	}
}

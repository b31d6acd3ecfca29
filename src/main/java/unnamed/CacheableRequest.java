/*
 * Base for fetch requests that routes ProductFetchTask completion and cache hits to ResultCallback
 * methods, then releases the request from its batch, if any.
 */
package unnamed;

public abstract class CacheableRequest<R> extends ProductFetchTask<R>
										  implements ResultCallback<R>{

	@Override
	protected void onExecute() {

	}

	@Override
	protected void onStop() {

	}

	@Override
	protected void onComplete() {
		if(fromCache){
			if(cacheable){
				onResult(result);
			}else{
				onFinished();
			}
			if(batch!=null){
				batch.finishRequest(this);
			}
		}else{
			if(batch!=null){
				batch.finishRequest(this);
			}
			// On this path the batch is released before onError runs.
			onError();
		}
	}

	@Override
	protected void onCacheHit() {
		onResult(result);
		if(batch!=null){
			batch.finishRequest(this);
		}
	}		
}

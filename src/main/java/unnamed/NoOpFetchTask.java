package unnamed;

/**
 * A request whose result nobody waits for: it only fills the response cache (prefetch).
 */
public class NoOpFetchTask<R> extends ProductFetchTask<R> {

	@Override
	protected void onExecute() {
	}

	@Override
	protected void onComplete() {
	}

	@Override
	protected void onCacheHit() {
	}

	@Override
	protected void onStop() {
	}
}

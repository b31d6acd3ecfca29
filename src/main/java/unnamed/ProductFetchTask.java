/*
 * Base for an API request that can be answered from a cache entry and can run inside a batch.
 * execute hands the task to its batch or calls startNow. startNow serves a valid cache entry
 * through onCacheHit, or else calls onExecute and starts the runnable on a new thread. The result
 * comes back through onValueLoaded, which records it, may store the raw body in the cache, and
 * calls onComplete unless stop was called first.
 */
package unnamed;

import org.json.JSONObject;

import print.io.ActivitySideMenu;
import print.io.beans.response.ProductVariantsResponse;

public abstract class ProductFetchTask<R> extends ValueLoadedCallback<R> {
    protected static final PrefixedLogger LOG = new PrefixedLogger(new Class[]{ProductFetchTask.class});

    protected ActivitySideMenu activity;
    protected Runnable task;
    protected ApiBatch.BatchHandle batch;
    protected CachedRequest<R> cache;
    protected String tag;

    /**
     * Set by stop and cleared by startNow; read under the task's lock to decide whether onComplete
     * runs.
     */
    protected boolean stopped = false;
    protected boolean fromCache;
    protected boolean isStale;
    protected boolean cacheable;
    protected int statusCode;
    protected R result;
    protected String body;

    /**
     * Returns true only when a cache entry exists and is valid. In that case result holds its
     * value and onCacheHit has already run, so startNow skips onExecute and the thread.
     */
    private boolean tryLoadFromCache() {
        if (cache == null || !cache.isValid()) {
            return false;
        }

        result = cache.get();
        LOG.info("API cache hit. " + this.describe());
        this.onCacheHit();
        return true;
    }

    private String describe() {
        String log = this.toString();
        if (batch != null) {
            log = "[batch: " + this.batch.toString() + "] " + log;
        }
        return log;
    }

    /**
     * Sets the batch this task belongs to and registers the task with it.
     */
    public void addToBatch(ApiBatch.BatchHandle batch) {
        this.batch = batch;
        if (batch != null) {
            batch.addRequest(this);
        }
    }

    public void setRunnable(Runnable task) {
        this.task = task;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCacheEntry(CachedRequest<R> cache) {
        this.cache = cache;
    }

    public void setActivity(ActivitySideMenu activity) { this.activity = activity; }

    /**
     * The five-argument report plus the raw response body, which the cache keeps.
     */
    public void onValueLoaded(boolean cache, boolean stale, boolean cacheable, int statusCode, R result, String body) {
        this.body = body;
        onValueLoaded(cache, stale, cacheable, statusCode, result);
    }

    @Override
    public void onValueLoaded(boolean cache, boolean stale, boolean cacheable, int statusCode, R result) {
        this.fromCache = cache;
        this.isStale = stale;
        this.cacheable = cacheable;
        this.statusCode = statusCode;
        this.result = result;
        // Stores the raw body only for a usable result that arrived from the server.
        if (cache && cacheable && this.cache != null && result != null) {
            this.cache.put(body);
        }
        // Checking stopped under the same lock that stop takes means a stop that finishes first
        // suppresses onComplete. A stop that comes afterwards cannot undo it.
        synchronized (this) {
            if (!stopped) {
                onComplete();
            }
        }
    }

    public void stop() {
        synchronized (this) {
            // onStop runs while the lock is held, so it never overlaps the stopped check here or
            // the work in startNow.
            this.stopped = true;
            this.onStop();
        }
    }

    /**
     * Queues the task in its batch, or runs it at once when it has none.
     */
    public void execute() {
        if (batch != null) {
            batch.addRequest(this);
        } else {
            startNow();
        }
    }

    public void startNow() {
        synchronized (this) {
            // Clearing the flag lets a stopped task be started again and still deliver onComplete.
            stopped = false;
            if (tryLoadFromCache()) {
                return;
            }
            LOG.info("Executing handler. " + this.describe());
            this.onExecute();
            // onExecute runs on the calling thread before the new thread starts, and startNow
            // returns without waiting. Without a prior setRunnable, the thread gets a null target
            // and does nothing.
            new Thread(this.task).start();
        }
    }

    protected abstract void onExecute();
    protected abstract void onComplete();
    protected abstract void onCacheHit();
    protected abstract void onStop();

    public String toString() {
        String prefix = "";
        if (tag != null) {
            prefix = '[' + tag + "] ";
        }

        // For example, tag "products" gives "[products] @" followed by the hash code in hex.
        return prefix + '@' + Integer.toHexString(hashCode());
    }

    /**
     * Parser that passes its product id into each ProductVariantsResponse it builds; failures are
     * printed and yield null.
     */
    public static class ProductVariantsParser implements StringResolver<ProductVariantsResponse> {
        private int productId;

        public ProductVariantsParser(int productId) {
            this.productId = productId;
        }

        @Override
        public ProductVariantsResponse resolve(String responseString) {
            try {
                return new ProductVariantsResponse(new JSONObject(responseString), productId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}

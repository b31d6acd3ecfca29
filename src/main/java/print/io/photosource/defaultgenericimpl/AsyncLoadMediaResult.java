package print.io.photosource.defaultgenericimpl;

import java.util.concurrent.CountDownLatch;

/**
 * A listing filled in by a callback: the loading thread waits in waitOnResult until ready() is
 * called. The callbacks run on the UI thread, so it must never be awaited there.
 */
public class AsyncLoadMediaResult extends DefaultLoadMediaResult {

    /**
     * A count of one: the first ready() releases every waiter, and later calls do nothing.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Takes over the items, message and paging of another result.
     */
    public void setResult(DefaultPhotoSourceNavigator.LoadMediaResult result) {
        // Call this before ready(), or the released thread may see the old items.
        setItems(result.getItems());
        setMessage(result.getMessage());
        setHasMoreMedia(result.hasMoreMedia());
    }

    public void ready() {
        latch.countDown();
    }

    public DefaultPhotoSourceNavigator.LoadMediaResult waitOnResult() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The flag is restored and the result is returned as it stands, possibly still
            // unfilled.
            Thread.currentThread().interrupt();
        }
        return this;
    }
}

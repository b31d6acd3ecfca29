package unnamed;

import android.app.Activity;

import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;

/**
 * Runs on the UI thread: asks the navigator's source to log in, then lets PhotoSourceAuthCallback
 * retry the load on a worker thread (the retry may block, so it never runs on the UI thread).
 */
public class PhotoSourceLoginTask implements Runnable {

    final DefaultPhotoSourceNavigator<?> source;
    final Activity context;
    private final PhotoSourceAuthCallback callback;

    public PhotoSourceLoginTask(DefaultPhotoSourceNavigator<?> source, Activity context, AsyncLoadMediaResult result,
            Folder folder, int start, int count, int attempt) {
        this.source = source;
        this.context = context;
        // Built once here; every login result goes through it with the same folder, range and
        // attempt number.
        callback = new PhotoSourceAuthCallback(this, result, folder, start, count, attempt);
    }

    @Override
    public void run() {
        source.getPhotoSource().login(context, new PhotoSource.AuthorizationCompleteCallback() {
            @Override
            public void call(final boolean cancelled, final boolean success, final String message) {
                // A new thread is started for every login result, including cancelled and failed
                // ones, so the callback always runs off the UI thread.
                ProductTypes.startThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(cancelled, success, message);
                    }
                });
            }
        });
    }
}

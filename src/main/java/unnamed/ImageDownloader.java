/*
 * Downloads one photo to "<directory>/<uniqueId>.jpg" on a background thread, with progress
 * reports, cancellation and one automatic retry. startDownload records the listener and starts a
 * thread that waits for any earlier thread before calling download. download counts an existing
 * file as done, copies local URIs directly, and otherwise opens an HTTP connection through the
 * photo source. writeStream copies the bytes and calls finish, which retries once after a failure
 * and then reports onDownloadFinished. getFilePath and download both read the listener, so
 * startDownload must run first.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSource;

public class ImageDownloader {
    private static final PrefixedLogger log = new PrefixedLogger(ImageDownloader.class);
    private DownloadListener listener;
    private GenericPhoto photo;
    private print.io.photosource.PhotoSource photoSource;
    /**
     * Written by cancel() and by the starting thread, and read in the copy loop, so it is
     * volatile.
     */
    private volatile boolean cancelled;
    private Thread downloadThread;
    /**
     * Never reset, so each instance retries at most once in its lifetime.
     */
    private int retryCount = 0;

    public ImageDownloader(print.io.photosource.PhotoSource photoSource, GenericPhoto photo) {
        this.photoSource = photoSource;
        this.photo = photo;
    }

    /**
     * Copies the stream to the target file and reports progress. A cancelled or failed download
     * deletes its partial file; a cancelled one reports nothing.
     */
    private void writeStream(InputStream in, int contentLength) {
        OutputStream out = null;
        boolean success = false;
        // An unwritable directory leaves success false, so finish(false) below may still retry.
        if (listener.getDirectory().canWrite()) {
            try {
                out = new FileOutputStream(getFilePath());
                byte[] buf = new byte[2048];
                int len;
                long percent = 0;
                while ((len = in.read(buf)) != -1) {
                    // A cancel stops the copy between reads; the partial file is removed after the
                    // finally block.
                    if (cancelled)
                        break;
                    out.write(buf, 0, len);
                    percent += len;
                    // publish the progress....
                    listener.onProgress(this, contentLength != 0 ? (int) ((percent / (float) contentLength) * 100) : 0, len);
                }
                out.flush();
                success = true;
            } catch (FileNotFoundException e) {
                log.warn("File not found.");
            } catch (IOException e) {
                log.warnWithTrace("Error while downloading image.", e);
            } finally {
                if (out != null) {
                    try { out.close(); } catch (Exception ex) {}
                }
                if (in != null) {
                    try { in.close(); } catch (Exception ex) {}
                }
            }

            File file = new File(getFilePath());
            if ((cancelled || !success) && file.exists()) {
                file.delete();
            }
        } else {
            log.debug("Cannot write to SD card.");
        }

        if (!cancelled)
            finish(success);
    }

    public GenericPhoto getPhoto() {
        return photo;
    }

    public void startDownload(DownloadListener listener) {
        synchronized (this) {
            this.listener = listener;
            // Chaining on the previous thread keeps two attempts from writing the same file at
            // once.
            final Thread previous = downloadThread;
            downloadThread = new Thread() {
                public void run() {
                    try {
                        if (previous != null) {
                            previous.join();
                        }
                    } catch (InterruptedException e) {
                        // cancel() interrupted the wait: the download stays cancelled.
                        return;
                    }
                    synchronized (ImageDownloader.this) {
                        // Cleared only after the previous thread has ended, unless cancel() has
                        // interrupted this thread since it was started.
                        cancelled = isInterrupted();
                    }
                    download();
                }
            };
            downloadThread.start();
        }
    }

    protected void finish(boolean isSuccess) {
        // An ordinary failure may retry; finishOrRetry(false, false) is used where a retry cannot
        // help.
        finishOrRetry(isSuccess, true);
    }

    protected void finishOrRetry(boolean isSuccess, boolean shouldRetry) {
        // Only the first failure triggers a retry; a second failure, or any success, goes to the
        // listener.
        if (!isSuccess && shouldRetry && retryCount < 1) {
            retryCount++;
            retry();
        } else {
            listener.onDownloadFinished(this, isSuccess);
        }
    }

    public void cancel() {
        synchronized (this) {
            cancelled = true;
            if (downloadThread != null && downloadThread.isAlive()) {
                downloadThread.interrupt();
            }
        }
    }

    protected void retry() {
        synchronized (this) {
            // When called from the download thread, cancel() interrupts that same thread. The new
            // thread from startDownload joins it, so the second attempt begins only after this one
            // returns.
            cancel();
            startDownload(listener);
        }
    }

    protected String getFilePath() {
        // For example, a directory "dir" and unique id "abc" give "dir/abc.jpg".
        return listener.getDirectory().getAbsolutePath() + File.separatorChar  + photo.getUniqueId() + ".jpg";
    }

    protected String getImageUrl() {
        return photo.getImageUrl();
    }

    protected void download() {
        if (cancelled)
            return;

        if (photoSource == null) {
            finishOrRetry(false, false);
            log.warn("Factory was not defined for service id: " + photo.getService());
            return;
        }

        final File file = new File(getFilePath());
        // A file already at the target path counts as a finished download, and no network is used.
        if (file.exists()) {
            finish(true);
            return;
        }

        final String imageUrl = getImageUrl();
        // Local URIs are resolved to a file path and copied with a content length of 0.
        if (UrlChecks.isLocalUri(imageUrl)) {
            final Uri uri = Uri.parse(imageUrl);
            try {
                writeStream(new FileInputStream(UrlChecks.getLocalPath(listener.getContext(), uri)), 0);
            } catch (FileNotFoundException e) {
                finish(false);
                log.warn("File not found.");
            }
            return;
        }

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = photoSource.openConnectionForImageDownload(listener.getContext(), imageUrl);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // writeStream calls finish itself, so a result is reported before disconnect runs in
            // the finally block.
            writeStream(in, urlConnection.getContentLength());
        } catch (Exception e) {
            // Opening or reading the connection failed before writeStream could report, so the
            // failure is reported here and may retry.
            finish(false);
            log.warnWithTrace("Unable to open connection to the photo source resource.", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Receives progress and the final result. It also supplies the target directory and the
     * Context that is used to resolve local URIs and open connections.
     */
    public interface DownloadListener {
        void onProgress(ImageDownloader download, int percent, int bytes);
        void onDownloadFinished(ImageDownloader download, boolean success);
        File getDirectory();
        Context getContext();
    }
}

/*
 * Builds one product thumbnail as a Runnable. It first makes sure the callback holds a usable
 * source bitmap, requesting it from the BitmapRequestQueue and polling if needed. It then
 * downloads build info for the index, renders the first space of the first build option with that
 * bitmap at size by size, and saves the result under outputPath. The callback gets onLoadFailed
 * when no bitmap is available and onSaved after the file is written, and the rendered bitmap is
 * recycled in the finally block.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.producttemplate.Space;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.network.RestClient;

public class ThumbnailTask implements Runnable {

    private static final PrefixedLogger LOG = new PrefixedLogger(ThumbnailTask.class);

    private BitmapRequestQueue bitmapLoader;
    private Callback callback;
    private Context context;
    /**
     * Used as the key for the build-info URL, passed to the file save and reported back to the
     * callback.
     */
    private int index;
    private int size;
    private String outputPath;
    private String imagePath;
    /**
     * Requested width and height for loading the source image; size is the thumbnail's edge.
     */
    private int loadSize;
    private boolean loaded;

    public ThumbnailTask(
            Context context, Callback callback, BitmapRequestQueue bitmapLoader, int index, int size
            , String outputPath, int loadSize, String imagePath) {

        this.context = context;
        this.callback = callback;
        this.bitmapLoader = bitmapLoader;
        this.index = index;
        this.size = size;
        this.outputPath = outputPath;
        this.loadSize = loadSize;
        this.imagePath = imagePath;
    }

    /**
     * Returns true at once when the callback already holds an unrecycled bitmap; otherwise
     * requests one and waits.
     */
    private boolean loadSourceBitmap() {

        BitmapHolder h = callback.getBitmap();
        if (h != null && !h.getBitmap().isRecycled()) {
            return true;
        }

        bitmapLoader.load(this.imagePath, this.loadSize, this.loadSize, new BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(BitmapHolder holder) {
                callback.setBitmap(holder);
                loaded = true;
            }
        });

        // wait up to ten minutes for the image to arrive
        long startMs = System.currentTimeMillis();
        // Polls every 10 ms until the listener sets loaded, the callback shows a live bitmap, the
        // thread is interrupted (which also sets loaded), or 600000 ms (ten minutes) pass.
        while (!loaded && (h == null || h.getBitmap().isRecycled())) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                loaded = true;
            }
            h = callback.getBitmap();

            if (startMs + 600000 < System.currentTimeMillis()) {
                LOG.info("Waiting for bitmap to load timeouted. #" + index);
                break;
            }
        }

        // Success needs the last holder read from the callback to carry an unrecycled bitmap;
        // loaded alone does not count.
        return h != null && !h.getBitmap().isRecycled();
    }

    @Override
    public void run() {
        Bitmap b = null;

        try {
            LOG.info("Thumbnail creation started. #" + index);

            if (!loadSourceBitmap()) {
                callback.onLoadFailed(index);
                LOG.info("Creating thumbnail aborted. Failed to load passed in image. #"
                        + index);
            } else {

                // Only the first option's first space response from the build info is rendered.
                String url = ProductApiUrls.buildInfoUrl(index);
                String template = RestClient.getString(url);
                ProductBuildInfoResponse buildInfo = ResponseParsers.productBuildInfoParser.resolve(template);
                ProductBuildOption option = buildInfo.getOptions().get(0);
                Space space = new Space(option.getSpaceResponses().get(0));

                // The rendered bitmap belongs to this task and is recycled in finally; the source
                // bitmap stays with the callback.
                b = SpaceBitmapRenderer.renderToBitmap(context, space, callback.getBitmap(), size, size);

                ImageFileUtils.saveBitmapInDirectory(context, b, outputPath, size, size, index);
                LOG.info("Thumbnail created. #" + index);
                callback.onSaved(index);
            }
        } catch (IOException e) {
            // An IOException from the steps above is only logged; neither onSaved nor onLoadFailed
            // is called for it.
            LOG.infoWithTrace("Failed to store thumbnail.", e);
        } finally {
            if (b != null) {
                b.recycle();
            }
        }
    }


    /**
     * Supplies and stores the source bitmap and receives each thumbnail's outcome by index.
     */
    public interface Callback {

        BitmapHolder getBitmap();

        void onLoadFailed(int index);

        void setBitmap(BitmapHolder holder);

        void onSaved(int index);
    }
}

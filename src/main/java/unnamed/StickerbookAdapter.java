/*
 * Fills a list with one row per Space of a CustomizeProduct; each row shows its sticker image
 * layer, its quantity and one overlay bitmap shared by all rows. The overlay is fetched on the
 * first getView call made after the icon sizes are known, then kept in overlayBitmap and reused by
 * createShoppingCartIcon. Thumbnails come from local files, and a row's progress bar is hidden
 * once its load ends. A double tap on a photo layer loads the full image and opens a
 * LayerEditDialog whose save callback rewrites the thumbnail file and refreshes the list.
 * createShoppingCartIcon composes thumbnail and overlay into an icon file, blocking its caller
 * until the image loads finish.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import print.io.Constants;
import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.imageloader.MyImageViewBookProduct;

public class StickerbookAdapter extends BaseAdapter {

    static final PrefixedLogger log = new PrefixedLogger(StickerbookAdapter.class);

    private int screenWidth;
    FragmentActivity activity;
    private LayoutInflater inflater;
    private File filesDir;
    int imageSize;
    private CustomizeProduct product;
    private Layer firstLayer;
    private Space spaceTemplate;
    private Layer secondLayer;
    private boolean needsOverlayLoad = true;
    /**
     * Number of extra overlay fetches allowed after a null result.
     */
    private int overlayRetries;
    int itemWidth;
    int itemHeight;
    int iconWidth;
    int iconHeight;
    /**
     * Shared by every row and by createShoppingCartIcon; written from image loader callbacks.
     */
    Bitmap overlayBitmap;
    private Handler handler = new Handler();
    private float globalScale;
    private PhotoDoubleTapListener clickListener;

    public StickerbookAdapter(FragmentActivity activity, int imageSize, CustomizeProduct customizeProduct,
                       int itemWidth, int itemHeight, int iconWidth, int iconHeight, float globalScale) {
        screenWidth = ProductTypes.getScreenWidth(activity);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        filesDir = activity.getExternalFilesDir(Constants.Directories.IMAGES);
        this.imageSize = imageSize;
        product = customizeProduct;
        spaceTemplate = customizeProduct.getSpaceTemplate();
        // The space template must hold at least two layers; both are handed to every view holder
        // created in getView.
        firstLayer = spaceTemplate.getLayers().get(0);
        secondLayer = spaceTemplate.getLayers().get(1);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.globalScale = globalScale;
        // set globalScale for the designTemplate
        for (Space space : customizeProduct.getSpaces()) {
            // Every space receives the scale passed in, the same value later given to the edit
            // dialog.
            space.setGlobalScale(globalScale);
        }

        // This allows three fetch attempts in total. The first null result drops retries to 1 and
        // raises the flag again; the second drops it to 0; after the third null the flag stays
        // down and no further fetch starts. Each retry runs only on the next getView call.
        overlayRetries = 2;
        clickListener = new PhotoDoubleTapListener() {
            @Override
            public void onDoubleTap(View photoLayer) {
                Layer layer = ((MyImageViewBookProduct) photoLayer).getLayer();
                LayerImageContainer container = layer.getContainer();
                if (container != null) {
                    // The full image is read from the external images directory under the photo's
                    // unique id; id abc gives a file named abc.jpg in that directory.
                    String imagePath = filesDir.getAbsolutePath() + File.separatorChar + container.photoData.getUniqueId()
                            + ".jpg";
                    ImageLoader.loadBitmap(activity, imagePath, screenWidth,
                            new BitmapLoadListener() {
                                @Override
                                public void onBitmapLoaded(BitmapHolder bitmap) {
                                    // A null holder means the load failed, and no dialog is shown.
                                    if (bitmap != null) {
                                        final Bitmap myBitmap = bitmap.getBitmap();
                                        final LayerEditDialog fragment = new LayerEditDialog();
                                        fragment.setEditCallback(new LayerEditDialog.EditCallback() {

                                            @Override
                                            public void onSave(LayerImageContainer newContainer) {
                                                // The edited container is copied in first, so the
                                                // thumbnail below is rendered from container.bitmap
                                                // as it stands after the copy.
                                                container.copyFrom(newContainer);
                                                try {
                                                    // replace the old thumbnail file
                                                    String oldThumbnail = container.photoData.getLocalThumbnailUrl();
                                                    // delete image from filesystem cache
                                                    if (oldThumbnail != null) {
                                                        // The old thumbnail file is deleted before the new
                                                        // one is written; if saving then throws, the stack
                                                        // trace is printed and setLocalThumbnailUrl is
                                                        // skipped.
                                                        ImageFileUtils.deleteFile(oldThumbnail);
                                                    }
                                                    // create new thumbnail as file
                                                    String newThumbnail = ImageFileUtils.saveStickerbookThumbnail(activity,
                                                            container.bitmap, imageSize);
                                                    container.photoData.setLocalThumbnailUrl(newThumbnail);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                // Dropping the bitmap reference leaves only the
                                                // thumbnail file; notifyDataSetChanged rebinds the
                                                // rows so getView loads the image from the new path.
                                                container.bitmap = null;
                                                notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onCancelled() {
                                                // recycle the loaded bitmap
                                                if (myBitmap != null && !myBitmap.isRecycled()) {
                                                    // Cancelling frees the full image that was loaded
                                                    // for the dialog.
                                                    myBitmap.recycle();
                                                }
                                            }
                                        });

                                        // The dialog receives the layer, the loaded bitmap, its
                                        // rotation and the same global scale that was set on the
                                        // spaces.
                                        fragment.loadLayer(layer, myBitmap, bitmap.getRotation(), globalScale, false, -1);
                                        fragment.show(activity.getSupportFragmentManager(), null);
                                    }
                                }
                            });
                }
            }
        };
    }

    /**
     * runOnUiThread lets loader callbacks on any thread hide the row's progress bar, because view
     * changes must happen on the UI thread.
     */
    private void hideOverlayView(final StickerBookViewHolder holder) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProductTypes.setVisibilityByFlag(/*visible=*/false, holder.progressBar);
            }
        });
    }

    public String createShoppingCartIcon(int index) {
        StringBuilder sb = new StringBuilder();
        // The icon always uses the first space and its second layer; an empty string is returned
        // when that layer has no container or when saving the file throws.
        Space space = product.getSpaces().get(0);
        // without an image container, an empty string is returned
        LayerImageContainer container = space.getLayers().get(1).getContainer();
        if (container != null) {
            final Bitmap iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(iconBitmap);

            // The latch turns the asynchronous load into a blocking call: this thread waits at
            // await until the callback counts down, whether or not a bitmap arrived.
            final CountDownLatch latch = new CountDownLatch(1);
            // draw thumbnail into canvas
            ImageLoader.loadBitmap(activity, container.photoData.getLocalThumbnailUrl(), screenWidth,
                    new BitmapLoadListener() {
                        @Override
                        public void onBitmapLoaded(BitmapHolder myBitmap) {
                            if (myBitmap != null) {
                                Bitmap thumbnailBitmap = myBitmap.getBitmap();
                                if (thumbnailBitmap != null) {
                                    // Centres the thumbnail in the icon; for example, iconWidth
                                    // 200 and itemWidth 160 give a 20 px left offset.
                                    canvas.drawBitmap(thumbnailBitmap,
                                            (iconWidth - itemWidth) / 2f,
                                            (iconHeight - itemHeight) / 2f,
                                            null);
                                } else {
                                    log.warn("Could not create shopping cart icon; ThumbnailBitmap is null");
                                }
                            } else {
                                log.warn("Could not create shopping cart icon; Thumbnail MyBitmap is null");
                            }
                            latch.countDown();
                        }

                    });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // draw overlay into canvas
            if (overlayBitmap == null) {
                // Runs only when getView has not yet loaded the overlay; it is fetched at the
                // larger icon side for both dimensions and awaited in the same blocking way.
                final CountDownLatch overlayLatch = new CountDownLatch(1);
                Layer overlayLayer = space.getLayerHoldingOverlay();
                ImageLoader.fetch(activity, overlayLayer.getOverlayImageUrl(), Math.max(iconWidth, iconHeight), Math.max(iconWidth, iconHeight),
                        new BitmapLoadListener() {
                            @Override
                            public void onBitmapLoaded(BitmapHolder bitmap) {
                                if (bitmap != null) {
                                    overlayBitmap = bitmap.getBitmap();
                                } else {
                                    log.warn("Could not create shopping cart icon; Overlay MyBitmap is null");
                                }
                                overlayLatch.countDown();
                            }
                        });
                try {
                    overlayLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (overlayBitmap != null) {
                // Maps the whole overlay onto the whole icon, stretching it to iconWidth by
                // iconHeight.
                Rect src = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
                Rect dst = new Rect(0, 0, iconWidth, iconHeight);
                canvas.drawBitmap(overlayBitmap, src, dst, null);
            } else {
                log.warn("Could not create shopping cart icon; OverlayBitmap is null");
            }

            try {
                // The icon is saved under the given index, and the path that is returned becomes
                // the result.
                sb.append(ImageFileUtils.saveLayoutImage(activity, iconBitmap, index));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            log.warn("Could not create shopping cart icon; Container is null");
        }

        return sb.toString();
    }

    @Override
    public int getCount() {
        return product.getSpaces().size();
    }

    @Override
    public Object getItem(int position) {
        return product.getSpaces().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not identify spaces.
        return 0L;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row can be selected or clicked as a list item; interaction goes through the views
        // inside the row.
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        StickerBookViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_stickerbook, parent, false);
            // A holder is built once per inflated view and stored as its tag, so recycled views
            // reuse it; it receives the second template layer before the first.
            holder = new StickerBookViewHolder(view, secondLayer, firstLayer, clickListener);
            view.setTag(holder);
        } else {
            holder = (StickerBookViewHolder) view.getTag();
        }

        final Space space = (Space) getItem(position);
        Layer layer = space.getFirstImageLayer();
        holder.stickerImage.setLayer(layer);
        holder.quantityText.setText("Qty " + space.getQuantity());

        // Overlay work waits until the icon sizes are known; with either size 0 only a warning is
        // logged.
        if (iconHeight != 0 && iconWidth != 0) {
            if (needsOverlayLoad) {
                // The flag is cleared before the fetch starts, so rows bound while the fetch runs
                // do not start another one; the failure branch raises it again while retries
                // remain.
                needsOverlayLoad = false;
                Layer overlayLayer = space.getLayerHoldingOverlay();
                ImageLoader.fetch(activity, overlayLayer.getOverlayImageUrl(), Math.max(iconWidth, iconHeight), Math.max(iconWidth, iconHeight),
                        new BitmapLoadListener() {
                            @Override
                            public void onBitmapLoaded(BitmapHolder bitmap) {
                                if (bitmap != null) {
                                    overlayBitmap = bitmap.getBitmap();
                                    // Posting to the view's queue runs notifyDataSetChanged on the
                                    // UI thread, and the rebind that follows sets the overlay on
                                    // every visible row below.
                                    holder.overlayImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // notify adapter to force the image to be redrawn
                                            notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    // allow another load attempt while retries remain
                                    if (overlayRetries > 0) {
                                        needsOverlayLoad = true;
                                        overlayRetries--;
                                    }
                                }
                            }

                        });
            }

            if (overlayBitmap != null)
                holder.overlayImage.setImageBitmap(overlayBitmap);
        } else {
            log.warn("Overlay not measured");
        }

        // The thumbnail is loaded only when the item sizes are known. The progress bar is hidden
        // when the load ends, whether or not it succeeded, or at once when there is no local URL;
        // a layer without a container leaves it unchanged.
        if (itemWidth != 0 && itemHeight != 0) {
            LayerImageContainer container = layer.getContainer();
            if (container != null) {
                String localUrl = container.photoData.getLocalThumbnailUrl();
                if (localUrl != null) {
                    ImageLoader.loadImage(activity, localUrl, holder.stickerImage, 0, screenWidth,
                            new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onImageLoaded(boolean success, BitmapHolder result) {
                                    hideOverlayView(holder);
                                }
                            });
                } else {
                    hideOverlayView(holder);
                    log.warn("localThumbnailUrl is null");
                }
            }
        } else {
            log.warn("ImageView not measured");
        }

        return view;
    }
}

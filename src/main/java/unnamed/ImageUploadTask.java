/*
 * Uploads the photos behind a cart's customized products on a background thread and turns each
 * cart item into order items whose images point at the uploaded files. The constructor counts the
 * work as steps and seeds a cache of URLs that are already uploaded. doInBackground walks the cart
 * items together with the order item at the same index and calls buildImages for each product.
 * buildImages uploads layer photos and an optional product preview through uploadFile, which
 * retries. Progress reaches the listener through publishProgress on the UI thread, and onFinished
 * fires once the work returns, including a null result on failure.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.Constants;
import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.Image;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.restresult.FileUploadResult;
import print.io.network.RestClient;

public class ImageUploadTask extends AsyncTask<String, Void, List<OrderItem>> {

    /**
     * onProgress and onFinished arrive through AsyncTask's UI-thread hooks, while onImageUploaded
     * is posted to the main looper after each fresh upload; reused or public URLs never trigger
     * it.
     */
    public interface UploadListener {
        void onProgress(int completedSteps, int totalSteps);
        void onImageUploaded();
        void onFinished();
    }

    private final static PrefixedLogger logger = new PrefixedLogger(ImageUploadTask.class);

    // Constructor Parameters
    private Context context;
    private List<CartItem> cartItems;
    /**
     * Read as a list parallel to cartItems, so the order item at index i belongs to the cart item
     * at index i, and it must be at least as long.
     */
    private List<OrderItem> orderItems;

    // Constructor Varaibles
    private File storageDir;
    /**
     * Sum of every item's image-layer count plus one preview step for each item of a supported
     * product type.
     */
    private int totalSteps;
    /**
     * Maps a photo's original image URL to its uploaded URL, so a photo used in several layers or
     * items is uploaded once per task.
     */
    private Map<String, String> uploadedUrls;

    // Result Holders
    private List<OrderItem> resultItems;
    /**
     * Incremented on the background thread once per image layer and once per product preview.
     */
    private int completedSteps;

    private UploadListener listener;

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public ImageUploadTask(Context context, List<CartItem> cartItems, List<OrderItem> orderItems) {
        this.context = context;
        this.cartItems = cartItems;
        this.orderItems = orderItems;
        // getExternalFilesDir can return null when external storage is unavailable; that only
        // fails in buildOrderItems, and only when there is something to upload.
        this.storageDir = context.getExternalFilesDir(Constants.Directories.PHOTOS);
        indexUploadedUrls();

        totalSteps = 0;
        // Example: one item of a supported type with 3 image layers and one unsupported item with
        // 2 give 3 + 1 + 2 = 6 steps.
        for(CartItem item : cartItems) {
            totalSteps += item.getCustomizeProduct().getTotalImageLayersCount();

            if(ProductTypes.isSupportedProductType(item.getProductId())) {
                totalSteps += 1;
            }
        }

        this.resultItems = new ArrayList<>();
    }

    public int getCompletedSteps() {
        return completedSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<OrderItem> doInBackground(String... params) {
        return buildOrderItems(params);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        handleProgress(values);
    }

    @Override
    protected void onPostExecute(List<OrderItem> orderItems) {
        onBuildComplete(orderItems);
    }

    /**
     * The result is ignored, so the listener hears onFinished for a full list and for a null one
     * alike.
     */
    protected void onBuildComplete(List<OrderItem> orderItems) {
        if(ImageUploadTask.this.listener != null) {
            ImageUploadTask.this.listener.onFinished();
        }
    }

    protected void handleProgress(Void[] values) {
        notifyProgress();
    }

    protected List<OrderItem> buildOrderItems(String[] params) {
        // Published before any work so the listener first sees 0 of totalSteps.
        publishProgress();

        if (totalSteps == 0) {
            // No upload needed:
            return orderItems;
        }

        if(storageDir == null) {
            throw new RuntimeException("storageDir is null");
        }

        // Upload all items
        for(int i = 0; i < cartItems.size(); i++) {
            CartItem item = cartItems.get(i);

            // Special finish types build one fresh OrderItem per space, copying sku, template name
            // and ship method and taking the space's quantity; the matching order item from the
            // list is not added to the result.
            OrderItem orderItem = orderItems.get(i);
            if(ProductTypes.isSpecialFinishType(item.getProductId())) {
                 // Each space is uploaded as a separate order item
                for(Space space : item.getCustomizeProduct().getSpaces()) {
                    try {
                        // Each space is built from a clone narrowed to that single space; a clone
                        // failure skips only that space and the loop goes on.
                        CustomizeProduct productWithOneSpace = (CustomizeProduct) item.getCustomizeProduct().clone();
                        productWithOneSpace.setSingleSpace(space);
                        List<Image> images = buildImages(productWithOneSpace, item);

                        if(images != null) {
                            OrderItem brandNewOrderItem = new OrderItem(1, orderItem.getSku(), orderItem.getTemplateName(), orderItem.getShipCarrierMethodId());
                            brandNewOrderItem.setQuantity(space.getQuantity());
                            brandNewOrderItem.setImages(images);
                            resultItems.add(brandNewOrderItem);
                        } else {
                            // A null from buildImages aborts the whole build, and items already
                            // collected in resultItems are not returned.
                            return null;
                        }

                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                List<Image> images = buildImages(item.getCustomizeProduct(), item);
                if(images != null) {
                    orderItem.setImages(images);
                    resultItems.add(orderItem);
                } else {
                    // Images couldn't be loaded
                    return null;
                }
            }
        }

        return resultItems;
    }

    /**
     * Returns null on cancellation, on an image layer without container or photo data, or on a
     * failed photo upload; otherwise it returns, for each space, the space's quantity of identical
     * Image entries and possibly one extra canvas image.
     */
    private List<Image> buildImages(final CustomizeProduct customizeProduct, CartItem item) {
        List<Image> images = new ArrayList<>();

        int spaceIndex = 0;

        for(Space space : customizeProduct.getSpaces()) {

            // Upload layers
            for (final Layer layer : space.getLayers()) {

                // Checked before every layer, so a cancel takes effect once the current upload has
                // finished.
                if(ImageUploadTask.this.isCancelled()) {
                    // The task was cancelled
                    return null;
                }

                if(layer.getType() == Layer.LayerType.IMAGE) {
                    // Upload image layers
                    LayerImageContainer layerImageContainer = layer.getContainer();
                    if(layerImageContainer == null) {
                        logger.warn("layer.container == null");
                        return null;
                    }

                    final GenericPhoto photoData = layerImageContainer.photoData;
                    if(photoData == null) {
                        logger.warn("layer.container.photoData == null");
                        return null;
                    }

                    // URL resolution order is an existing uploaded URL, then a public image URL
                    // used as is, then the cache, and only then an upload of the local JPEG at
                    // storageDir/uniqueId.jpg.
                    if(StringUtils.isNotBlank(photoData.getUploadedImageUrl())) {
                        // Already has uploaded url - skip it:
                        logger.info("Image already uploaded:" + photoData.getUploadedImageUrl());
                    } else if (!StringUtils.isEmpty(photoData.getImageUrl()) && photoData.isImageUrlPubliclyAccessible()) {
                        // The image URL is publicly accessible - use it directly
                        photoData.setUploadedImageUrl(photoData.getImageUrl());
                        logger.info("Image publicly available:" + photoData.getUploadedImageUrl());
                    } else {
                        String alreadyUploadedUrl = uploadedUrls.get(photoData.getImageUrl());

                        if (alreadyUploadedUrl != null) {
                            photoData.setUploadedImageUrl(alreadyUploadedUrl);
                            logger.info("Reusing already uploaded image:" + photoData.getUploadedImageUrl());
                        } else {
                            // Upload the image with last edit changes
                            logger.info("Uploading new image...");
                            String localFilePath = storageDir.getAbsolutePath() + File.separatorChar + photoData.getUniqueId() + ".jpg";

                            FileUploadResult uploadResult = uploadFile(localFilePath);

                            if (uploadResult.isSuccessful()) {
                                photoData.setUploadedImageUrl(uploadResult.getUrl());
                                // Caching under the original image URL lets later layers that use
                                // the same photo skip the upload.
                                uploadedUrls.put(photoData.getImageUrl(), photoData.getUploadedImageUrl());
                                notifyUploadComplete();
                                logger.info("Upload complete:" + uploadResult.getUrl());
                            } else {
                                logger.warn("Photo upload failed (" + localFilePath + ")");
                                return null;
                            }
                        }
                    }

                    // One step per image layer, whichever path supplied its URL.
                    completedSteps++;
                    publishProgress();
                }
            }

            if(ImageUploadTask.this.isCancelled()) {
                // The task was cancelled
                return null;
            }

            String productPreviewUrl = "";

            // Upload product
            if(spaceIndex == 0 && ProductTypes.isSupportedProductType(item.getProductId())) {

                if(StringUtils.isNotBlank(item.getProductImage())) {

                    // Paths containing "ProductLayoutImages" are uploaded as files; any other
                    // value is used directly as the preview URL.
                    if(item.getProductImage().contains("ProductLayoutImages")) {
                        logger.info("Product Preview - Uploading image...");

                        FileUploadResult result = uploadFile(item.getProductImage());
                        if(result.isSuccessful()) {
                            productPreviewUrl = result.getUrl();
                            logger.info("Product Preview - Upload complete:" + result.getUrl());
                        } else {
                            logger.warn("Product Preview - Upload failed (" + item.getProductImage() + ")");
                        }
                    } else {
                        logger.info("Product Preview - Using existing image");
                        productPreviewUrl = item.getProductImage();
                    }

                    completedSteps++;
                    publishProgress();

                    spaceIndex++;
                }
            }

            // Build the images for this space:
            String textColor = null;
            if(item.getSelectedColor() == -2) {
                // Set no color
                textColor = "";
            } else {
                // Example: a colour int of 0xFFFF0000 gives Integer.toHexString "ffff0000" and so
                // "#ffff0000"; negative ints always give eight digits, with alpha first.
                textColor = "#" + Integer.toHexString(item.getSelectedColor());
            }

            // The manipulation JSON for the whole space is built once and shared by every copy
            // below.
            JSONObject spaceUrl = space.exportImgManip(storageDir, textColor, item.getProductId());

            int imageIndex = 0;
            // imageIndex restarts at 0 for each space, so a quantity of 3 yields indexes 0, 1 and
            // 2 with identical URLs.
            for(int i = 0; i < space.getQuantity(); i++) {
                Image newImage = new Image(imageIndex, productPreviewUrl, spaceUrl.toString(), "");
                images.add(newImage);
                imageIndex++;
            }

            if (item.getProductId() == Constants.ProductIds.THROW_PILLOW && item.getCustomizeProduct().getSpaces().size() == 1) {
                // Special case for throw pillows with a single space:
                // add an extra layer with just the canvas and a solid background
                logger.info("Adding extra layer for Throw pillows - uploading solid background");

                JSONObject canvasJson = createCanvasJson(textColor, space.getPrintWidth(), space.getPrintHeight());
                // The extra image takes the index after the copies, equal to the space's quantity,
                // and has no preview URL.
                Image backImage = new Image(imageIndex, "", canvasJson.toString(), "");
                images.add(backImage);
            }
        }

        return images;
    }

    /**
     * Builds {"name":"canvas","settings":{height,width[,color]},"commands":[convert to jpg]}, with
     * width and height stored as strings; returns null if a JSONException occurs.
     */
    private JSONObject createCanvasJson(String textColor, int printWidth, int printHeight) {
        try {
            JSONObject imageData = new JSONObject();
            imageData.put("name", "canvas");

            // Canvas Settings:
            JSONObject settings = new JSONObject();
            {
                settings.put("height", Integer.toString(printHeight));
                settings.put("width", Integer.toString(printWidth));

                // Set background color (if any):
                if (!textColor.equals("")) {
                    // Expects the eight-digit form built in buildImages: "#ffff0000".substring(3)
                    // is "ff0000", so the result is "#ff0000", dropping the alpha byte.
                    String backgroundColor = "#" + textColor.substring(3);
                    settings.put("color", backgroundColor);
                }
            }
            imageData.put("settings", settings);

            // Add commands array:
            JSONArray commands = new JSONArray();
            {
                // Add final convert command so our files will be jpg:
                JSONObject convertCommand = new JSONObject();
                convertCommand.put("name", "convert");
                convertCommand.put("index", 999);

                JSONObject args = new JSONObject();
                {
                    args.put("format", "jpg");
                }

                convertCommand.put("args", args);

                commands.put(convertCommand);
            }
            imageData.put("commands", commands);

            return imageData;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The ++retries < 4 test runs with retries 1, 2 and 3, so at most three attempts are made,
     * with a one-second pause after each failure, including the last. A missing file stops at
     * once. The last attempt's result is returned, and an interrupt during the pause is swallowed.
     */
    private FileUploadResult uploadFile(String filePath) {
        logger.info("Uploading file... (URL: " + filePath + ")");

        FileUploadResult result = null;
        int retries = 0;

        while(++retries < 4) {
            result = RestClient.uploadImage(filePath);
            if(result.isSuccessful()) {
                logger.info("File has been uploaded successfully");
                break;
            } else {
                if(result.getStatusCode() == FileUploadResult.FileUploadStatusCode.UPLOAD_FAILED_FILE_DOES_NOT_EXIST) {
                    // The file does not exist - break and report the result:
                    break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
            }
        }

        return result;
    }

    /**
     * Runs in the constructor, before any upload, so URLs uploaded in earlier runs are reused
     * across all items.
     */
    private void indexUploadedUrls() {
        uploadedUrls = new HashMap<>();
        for(CartItem item : cartItems) {
            for (Space space : item.getCustomizeProduct().getSpaces()) {
                for(Layer layer : space.getLayers()) {
                    if(layer.getType() == Layer.LayerType.IMAGE) {
                        LayerImageContainer layerImageContainer = layer.getContainer();
                        if(layerImageContainer != null) {
                            GenericPhoto photoData = layerImageContainer.photoData;
                            if (photoData != null && StringUtils.isNotBlank(photoData.getUploadedImageUrl())) {
                                uploadedUrls.put(photoData.getImageUrl(), photoData.getUploadedImageUrl());
                            }
                        }
                    }
                }
            }
        }
    }

    private void notifyProgress() {
        // Once completedSteps reaches totalSteps no progress is sent, so the end is reported only
        // through onFinished; after a cancel, totalSteps is 0 and this stays silent.
        if(listener != null && completedSteps < totalSteps) {
            listener.onProgress(completedSteps, totalSteps);
        }
    }

    private void notifyUploadComplete() {
        if(listener != null) {
            // Called from the background work; the listener hears of it on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onImageUploaded();
                }
            });
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // After cancellation the getters report 0 of 0 steps.
        this.totalSteps = 0;
        this.completedSteps = 0;
    }
}

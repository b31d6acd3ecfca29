package print.io.beans.producttemplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.Constants;
import print.io.beans.GenericPhoto;
import print.io.beans.Json;
import print.io.beans.JsonParcelable;
import unnamed.BitmapHolder;
import unnamed.BitmapLoadListener;
import unnamed.CompletionCallback;
import unnamed.ImageLoader;

/**
 * A rectangle of a space (x1, y1, x2, y2 in print pixels): a photo slot (IMAGE) or design art
 * (DESIGN) with a background and/or overlay image. An image layer's photo, crop matrix and
 * rendered crop are in its {@link LayerImageContainer}. Layers are compared by identity. A layer
 * is parcelled as its JSON text.
 */
public class Layer extends JsonParcelable {

    public enum LayerType {
        IMAGE, DESIGN
    }

    /**
     * Told when a layer got a new photo; it may be told on a background thread.
     */
    public interface OnLayersModifiedListener {
        void onLayersModified();
    }

    /**
     * One listener for all layers; setting a new one replaces the previous one.
     */
    private static OnLayersModifiedListener onLayersModifiedListener;

    private String id;
    private LayerType type;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private String backgroundImageUrl;
    private String overlayImageUrl;
    private LayerImageContainer container;

    /**
     * Keys: id (string), type ("IMAGE" or "DESIGN"), x1, y1, x2, y2 (numbers, print pixels),
     * backgroundImageUrl, overlayImageUrl (optional), container {LayerImageContainer} (saved
     * designs only).
     */
    public Layer(JSONObject json) throws JSONException {
        id = Json.optString(json, "id");
        // Upper-cased with Locale.US so "image" parses as IMAGE under any device locale; an
        // unknown type throws IllegalArgumentException.
        type = LayerType.valueOf(json.getString("type").toUpperCase(Locale.US));
        // All four coordinates are required; a missing one throws.
        x1 = (float) json.getDouble("x1");
        y1 = (float) json.getDouble("y1");
        x2 = (float) json.getDouble("x2");
        y2 = (float) json.getDouble("y2");
        backgroundImageUrl = Json.optString(json, "backgroundImageUrl");
        overlayImageUrl = Json.optString(json, "overlayImageUrl");
        JSONObject containerJson = json.optJSONObject("container");
        // Only saved designs carry a container; template layers start without one.
        container = containerJson == null ? null : new LayerImageContainer(containerJson);
    }

    /**
     * The first layer of the type, or null.
     */
    public static Layer findByType(List<Layer> layers, LayerType type) {
        for (Layer layer : layers) {
            if (layer.getType() == type) {
                return layer;
            }
        }
        return null;
    }

    public static void setOnLayersModifiedListener(OnLayersModifiedListener listener) {
        onLayersModifiedListener = listener;
    }

    /**
     * Puts the photo into this layer, centred and cropped to cover it. The downloaded photo file is
     * loaded in the background; the callback is told once, with false when it could not be
     * loaded.
     */
    public void populateLayerWithImage(Context context, final GenericPhoto photo, final float globalScale,
            final CompletionCallback callback) {
        loadPhoto(context, photo, new BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(BitmapHolder holder) {
                // A failed load leaves the current container in place.
                if (holder != null) {
                    // The new container is filled completely before it is assigned, so the layer
                    // never holds a half-set one.
                    LayerImageContainer newContainer = new LayerImageContainer();
                    newContainer.photoData = photo;
                    fitPhoto(newContainer, holder, globalScale);
                    renderCrop(newContainer, holder.getBitmap(), globalScale);
                    container = newContainer;
                    if (onLayersModifiedListener != null) {
                        onLayersModifiedListener.onLayersModified();
                    }
                }
                // Told on success and failure alike, after the container and listener are updated.
                callback.onComplete(holder != null);
            }
        });
    }

    /**
     * Renders this layer's photo again with its matrix (a saved design); a photo not placed yet is
     * centred. The callback is told once, with false when there is no photo or it could not be
     * loaded.
     */
    public void loadPreview(Context context, final float globalScale, final CompletionCallback callback) {
        // Kept in a local so the callback works on this container even if setContainer() replaces
        // it during the load.
        final LayerImageContainer current = container;
        if (current == null || current.photoData == null) {
            callback.onComplete(false);
            return;
        }
        loadPhoto(context, current.photoData, new BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(BitmapHolder holder) {
                if (holder != null) {
                    // An identity matrix means the photo was never placed; a placed photo keeps
                    // its saved crop.
                    if (current.matrix.isIdentity()) {
                        fitPhoto(current, holder, globalScale);
                    }
                    renderCrop(current, holder.getBitmap(), globalScale);
                }
                callback.onComplete(holder != null);
            }
        });
    }

    /**
     * Puts the loaded bitmap into this layer at once, centred and cropped to cover it.
     */
    public void populateLayerWithBitmap(BitmapHolder holder, float scale) {
        if (container == null) {
            // An existing container keeps its photoData; only its matrix, scale and crop are
            // replaced.
            container = new LayerImageContainer();
        }
        fitPhoto(container, holder, scale);
        renderCrop(container, holder.getBitmap(), scale);
    }

    private static void loadPhoto(Context context, GenericPhoto photo, BitmapLoadListener listener) {
        // The photo is read from "<uniqueId>.jpg" in the app's external photos folder.
        File file = new File(context.getExternalFilesDir(Constants.Directories.PHOTOS), photo.getUniqueId() + ".jpg");
        // The same size the crop editors load the photo at, so their bitmaps match this matrix.
        ImageLoader.loadBitmap(context, file.getAbsolutePath(), context.getResources().getDisplayMetrics().widthPixels / 2,
                listener);
    }

    /**
     * Sets a matrix that turns the photo upright (EXIF rotation), scales it to cover the frame
     * (the layer at the global scale) and centres it.
     */
    private void fitPhoto(LayerImageContainer target, BitmapHolder holder, float globalScale) {
        Bitmap bitmap = holder.getBitmap();
        // A 90 or 270 degree turn swaps which bitmap side must cover the frame's width.
        boolean turned = holder.getRotation() % 180 != 0;
        float width = turned ? bitmap.getHeight() : bitmap.getWidth();
        float height = turned ? bitmap.getWidth() : bitmap.getHeight();
        float frameWidth = (x2 - x1) * globalScale;
        float frameHeight = (y2 - y1) * globalScale;
        // Cover, not fit: the larger ratio fills both sides. E.g. a 400×300 photo in a 200×200
        // frame: max(0.5, 0.667) = 0.667, giving 267×200 with the sides cut off.
        float scale = Math.max(frameWidth / width, frameHeight / height);
        Matrix matrix = new Matrix();
        // Centring on the origin first makes the turn and the scale happen about the photo's
        // middle; the last step moves that middle to the frame's centre.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(holder.getRotation());
        matrix.postScale(scale, scale);
        matrix.postTranslate(frameWidth / 2f, frameHeight / 2f);
        target.matrix = matrix;
        // Kept so the print crop can be mapped back to the original photo's pixels.
        target.bitmapManagerScale = holder.getScale();
    }

    /**
     * Draws the photo through the container's matrix into a new bitmap of frame size.
     */
    private void renderCrop(LayerImageContainer target, Bitmap photo, float globalScale) {
        // At least 1×1, because createBitmap throws on a zero size, as a thin layer at a small
        // scale can round to.
        Bitmap crop = Bitmap.createBitmap(Math.max(1, Math.round((x2 - x1) * globalScale)),
                Math.max(1, Math.round((y2 - y1) * globalScale)), Bitmap.Config.ARGB_8888);
        // Filtering smooths the scaled photo; frame areas the photo does not reach stay
        // transparent.
        new Canvas(crop).drawBitmap(photo, target.matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        target.bitmap = crop;
    }

    public String getId() {
        return id;
    }

    public LayerType getType() {
        return type;
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    public int getWidth() {
        // Rounded print-pixel size, used as the layer's size in the print recipe.
        return Math.round(x2 - x1);
    }

    public int getHeight() {
        return Math.round(y2 - y1);
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getOverlayImageUrl() {
        return overlayImageUrl;
    }

    public LayerImageContainer getContainer() {
        return container;
    }

    public void setContainer(LayerImageContainer container) {
        this.container = container;
    }

    /**
     * A deep copy; the copy's container shares only the rendered bitmap.
     */
    @Override
    public Object clone() {
        return Json.build(() -> {
            // The JSON round trip copies the matrix and the photo; the bitmap is never saved, so
            // it is shared by hand.
            Layer copy = new Layer(toJson());
            if (container != null) {
                // copy.container exists here because toJson() writes the container whenever this
                // one has it.
                copy.container.bitmap = container.bitmap;
            }
            return copy;
        });
    }

    public JSONObject toJson() {
        // Coordinates are widened to double for put; a null container leaves its key out, so the
        // copy's container is null too.
        return Json.build(() -> new JSONObject().put("id", id).put("type", type.name()).put("x1", (double) x1)
                .put("y1", (double) y1).put("x2", (double) x2).put("y2", (double) y2)
                .put("backgroundImageUrl", backgroundImageUrl).put("overlayImageUrl", overlayImageUrl)
                .put("container", container == null ? null : container.toJson()));
    }

    public static final Creator<Layer> CREATOR = Json.creator(Layer::new, Layer[]::new);
}

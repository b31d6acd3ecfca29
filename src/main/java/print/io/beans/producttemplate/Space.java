package print.io.beans.producttemplate;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.GenericPhoto;
import print.io.beans.Json;

/**
 * One page of a design: the layers of a template page (copied, so each design edits its own),
 * how many prints of it are ordered, and the global scale (screen pixels per print pixel) the
 * layers' crop matrices are made at.
 */
public class Space {
    private int index;
    private int printWidth;
    private int printHeight;
    private int quantity = 1;
    private float globalScale;
    private List<Layer> layers = new ArrayList<Layer>();

    public Space(SpaceResponse response) {
        index = response.index;
        printWidth = response.printWidth;
        printHeight = response.printHeight;
        for (Layer layer : response.layers) {
            // Cloned so designs built from the same template never share layers or their crops.
            layers.add((Layer) layer.clone());
        }
    }

    /**
     * Keys: those of {@link SpaceResponse} plus quantity (int) and globalScale (number).
     */
    public Space(JSONObject json) throws JSONException {
        // Defaults to 1, the first page.
        index = json.optInt("index", 1);
        printWidth = json.getInt("printWidth");
        printHeight = json.getInt("printHeight");
        // Defaults to 1 print.
        quantity = json.optInt("quantity", 1);
        // 0 means no scale yet; the first setGlobalScale then only records its value.
        globalScale = (float) json.optDouble("globalScale", 0);
        JSONArray array = Json.optArray(json, "layers");
        for (int i = 0; i < array.length(); i++) {
            layers.add(new Layer(array.getJSONObject(i)));
        }
    }

    static int countImageLayers(List<Layer> layers) {
        int count = 0;
        for (Layer layer : layers) {
            if (layer.getType() == Layer.LayerType.IMAGE) {
                count++;
            }
        }
        return count;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * A new list of the layers of the type, in order.
     */
    public List<Layer> getLayers(Layer.LayerType type) {
        List<Layer> result = new ArrayList<Layer>();
        for (Layer layer : layers) {
            if (layer.getType() == type) {
                result.add(layer);
            }
        }
        return result;
    }

    /**
     * The layer with the id, or null (also for a null id).
     */
    public Layer getLayerById(String id) {
        for (Layer layer : layers) {
            // A null id never matches, even a layer whose id is null.
            if (id != null && id.equals(layer.getId())) {
                return layer;
            }
        }
        return null;
    }

    public Layer getFirstImageLayer() {
        return Layer.findByType(layers, Layer.LayerType.IMAGE);
    }

    /**
     * The first layer with an overlay image, or null.
     */
    public Layer getLayerHoldingOverlay() {
        for (Layer layer : layers) {
            // A URL of only whitespace counts as no overlay.
            if (layer.getOverlayImageUrl() != null && layer.getOverlayImageUrl().trim().length() > 0) {
                return layer;
            }
        }
        return null;
    }

    public int getImageLayersCount() {
        return countImageLayers(layers);
    }

    /**
     * The page number, starting at 1.
     */
    public int getIndex() {
        return index;
    }

    public int getPrintWidth() {
        return printWidth;
    }

    public int getPrintHeight() {
        return printHeight;
    }

    /**
     * The largest scale at which the page fits into the size.
     */
    public float calculateGlobalScale(int maxWidth, int maxHeight) {
        // E.g. a 1200×1800 page in 600×600: min(0.5, 0.333) = 0.333, so the page shows as 400×600.
        return Math.min(maxWidth / (float) printWidth, maxHeight / (float) printHeight);
    }

    /**
     * Sets the scale; crop matrices made at an earlier scale are scaled along, so a saved design
     * keeps its crop on another screen size.
     */
    public void setGlobalScale(float scale) {
        // Skipped when no scale was set yet (nothing to rescale, and the ratio would divide by 0).
        // E.g. matrices made at 0.5, new scale 0.25: they are halved.
        if (globalScale > 0 && scale != globalScale) {
            for (Layer layer : layers) {
                if (layer.getContainer() != null) {
                    // postScale works about the origin, the frame's top-left, so the photo keeps
                    // the same part of the frame.
                    layer.getContainer().matrix.postScale(scale / globalScale, scale / globalScale);
                }
            }
        }
        // Recorded also when nothing was rescaled.
        globalScale = scale;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void incrementQuantity() {
        quantity++;
    }

    public void decrementQuantity() {
        quantity--;
    }

    /**
     * True when no image layer holds a photo.
     */
    public boolean isEmpty() {
        // A page with no image layers counts as empty.
        for (Layer layer : getLayers(Layer.LayerType.IMAGE)) {
            if (layer.getContainer() != null && layer.getContainer().photoData != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every image layer holds a photo.
     */
    public boolean isFull() {
        // A page with no image layers counts as full.
        for (Layer layer : getLayers(Layer.LayerType.IMAGE)) {
            if (layer.getContainer() == null || layer.getContainer().photoData == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties the layers that hold the photo.
     */
    public void removePhoto(GenericPhoto photo) {
        for (Layer layer : layers) {
            // Called on the argument, so layers without a photo never match; a null photo throws.
            if (layer.getContainer() != null && photo.equals(layer.getContainer().photoData)) {
                layer.setContainer(null);
            }
        }
    }

    /**
     * The recipe the print server renders this page from: a canvas of print size in the colour
     * ("#aarrggbb", "" for none), then the layers' backgrounds, the photos (by their uploaded URL,
     * cropped in the photo's own pixels) and the overlays, each placed on its layer, and a final
     * conversion to jpg. The photos folder and the product id are not needed for that.
     */
    public JSONObject exportImgManip(File photosDir, String color, int productId) {
        return Json.build(() -> {
            // The print size is sent as strings.
            JSONObject settings = new JSONObject().put("width", Integer.toString(printWidth))
                    .put("height", Integer.toString(printHeight));
            // A null colour throws. substring(3) drops "#" and the alpha pair, so "#ff336699"
            // becomes "#336699".
            if (color.length() > 0) {
                settings.put("color", "#" + color.substring(3));
            }
            // The three passes fix the stacking: every background, then every photo, then every
            // overlay, so no photo covers another layer's overlay.
            JSONArray commands = new JSONArray();
            for (Layer layer : layers) {
                addComposite(commands, layer, layer.getBackgroundImageUrl());
            }
            for (Layer layer : layers) {
                LayerImageContainer container = layer.getContainer();
                if (layer.getType() == Layer.LayerType.IMAGE && container != null && container.photoData != null) {
                    JSONObject args = addComposite(commands, layer, container.photoData.getUploadedImageUrl());
                    // args is null only for a blank uploaded URL; no crop is added then.
                    if (args != null) {
                        addCrop(args, layer);
                    }
                }
            }
            for (Layer layer : layers) {
                addComposite(commands, layer, layer.getOverlayImageUrl());
            }
            // The composites take indexes 0, 1, 2… in turn; 999 stays above them while a page has
            // fewer than 999 composites.
            commands.put(new JSONObject().put("name", "convert").put("index", 999)
                    .put("args", new JSONObject().put("format", "jpg")));
            return new JSONObject().put("name", "canvas").put("settings", settings).put("commands", commands);
        });
    }

    /**
     * Adds a command that draws the image over the layer and returns its arguments; nothing for a
     * blank URL.
     */
    private static JSONObject addComposite(JSONArray commands, Layer layer, String url) throws JSONException {
        if (url == null || url.length() == 0) {
            return null;
        }
        JSONObject args = new JSONObject().put("url", url).put("x", Math.round(layer.getX1()))
                .put("y", Math.round(layer.getY1())).put("width", layer.getWidth()).put("height", layer.getHeight());
        // The index is the command's position in the list, since each composite is appended as it
        // is made.
        commands.put(new JSONObject().put("name", "composite").put("index", commands.length()).put("args", args));
        return args;
    }

    /**
     * Adds the part of the photo the layer shows, in the pixels of the original photo, and the
     * turn (a multiple of 90 degrees) that puts it upright.
     */
    private void addCrop(JSONObject args, Layer layer) throws JSONException {
        LayerImageContainer container = layer.getContainer();
        Matrix inverse = new Matrix();
        // The inverse maps the frame back into the loaded photo; a matrix that cannot be inverted
        // leaves it the identity.
        container.matrix.invert(inverse);
        // The frame at the global scale, the scale the matrix was made at.
        RectF rect = new RectF(0, 0, (layer.getX2() - layer.getX1()) * globalScale, (layer.getY2() - layer.getY1()) * globalScale);
        // mapRect gives the bounding box, so a turned photo still yields an axis-aligned crop.
        inverse.mapRect(rect);
        // The matrix works on the photo as loaded, which is bitmapManagerScale times its size.
        float factor = container.bitmapManagerScale > 0 ? 1f / container.bitmapManagerScale : 1f;
        float[] values = new float[9];
        container.matrix.getValues(values);
        // The matrix's first column is (s·cos θ, s·sin θ), so atan2 gives the turn whatever the
        // scale; it is rounded to 90° steps.
        int rotation = Math.round((float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])) / 90f) * 90;
        // E.g. with bitmapManagerScale 0.25, x = 100 in the loaded photo becomes x = 400 in the
        // original.
        args.put("crop", new JSONObject().put("x", Math.round(rect.left * factor)).put("y", Math.round(rect.top * factor))
                .put("width", Math.round(rect.width() * factor)).put("height", Math.round(rect.height() * factor)));
        // atan2 gives -180 to 180 degrees, so e.g. -90 is sent as 270.
        args.put("rotation", (rotation + 360) % 360);
    }

    /**
     * A deep copy.
     */
    @Override
    public Object clone() {
        // Bitmaps are never saved, so the copy's layers have no rendered crops until they are
        // rendered again.
        return Json.build(() -> new Space(toJson()));
    }

    public JSONObject toJson() {
        return Json.build(() -> {
            JSONArray layersJson = new JSONArray();
            for (Layer layer : layers) {
                layersJson.put(layer.toJson());
            }
            return new JSONObject().put("index", index).put("printWidth", printWidth).put("printHeight", printHeight)
                    .put("quantity", quantity).put("globalScale", (double) globalScale).put("layers", layersJson);
        });
    }
}

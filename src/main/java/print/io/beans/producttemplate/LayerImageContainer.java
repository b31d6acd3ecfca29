package print.io.beans.producttemplate;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.GenericPhoto;

/**
 * What an image layer holds: the photo, the matrix that places the loaded photo in the layer's
 * frame (at the space's global scale), the decode scale of the loaded photo, and the rendered
 * crop at frame size. The bitmap is never saved; the matrix is saved as its nine values.
 */
public class LayerImageContainer {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public GenericPhoto photoData;
    public float bitmapManagerScale;

    public LayerImageContainer() {
    }

    /**
     * Keys: matrix (array of 9 numbers), bitmapManagerScale (number), photo {GenericPhoto}
     * (optional).
     */
    LayerImageContainer(JSONObject json) throws JSONException {
        // The matrix is required and needs at least 9 numbers; fewer throw JSONException.
        JSONArray values = json.getJSONArray("matrix");
        float[] floats = new float[9];
        for (int i = 0; i < floats.length; i++) {
            floats[i] = (float) values.getDouble(i);
        }
        matrix.setValues(floats);
        // 0 when missing; Space.addCrop then takes the matrix as already in the original photo's
        // pixels.
        bitmapManagerScale = (float) json.optDouble("bitmapManagerScale", 0);
        JSONObject photo = json.optJSONObject("photo");
        photoData = photo == null ? null : new GenericPhoto(photo);
    }

    /**
     * Takes the other container's bitmap, photo and scale and a copy of its matrix.
     */
    public void copyFrom(LayerImageContainer other) {
        bitmap = other.bitmap;
        // Copied because Space.setGlobalScale changes matrices in place; the bitmap and photo are
        // shared.
        matrix = new Matrix(other.matrix);
        photoData = other.photoData;
        bitmapManagerScale = other.bitmapManagerScale;
    }

    JSONObject toJson() throws JSONException {
        float[] floats = new float[9];
        // The nine values in Matrix order, which setValues in the JSON constructor reads back.
        matrix.getValues(floats);
        JSONArray values = new JSONArray();
        for (float f : floats) {
            values.put((double) f);
        }
        // A null photo leaves the key out, so it parses back as null.
        return new JSONObject().put("matrix", values).put("bitmapManagerScale", (double) bitmapManagerScale)
                .put("photo", photoData == null ? null : photoData.toJson());
    }
}

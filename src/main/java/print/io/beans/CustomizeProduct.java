package print.io.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.producttemplate.SpaceResponse;

/**
 * A design: the pages (spaces) made from a layout of the build info, with the photos placed in
 * them, plus an untouched copy of the first page to make more pages from. It is parcelled as its
 * JSON text.
 */
public class CustomizeProduct extends JsonParcelable {
    private String templateName;
    private String productPreviewBitmapUrl;
    private List<Space> spaces = new ArrayList<Space>();
    private Space spaceTemplate;

    public CustomizeProduct(ProductBuildOption option) {
        templateName = option.getName();
        for (SpaceResponse response : option.getSpaceResponses()) {
            spaces.add(new Space(response));
        }
        // The template is a separate Space, not one of the pages, so editing pages leaves it
        // untouched. The option needs at least one space response, since get(0) throws on an empty
        // list.
        spaceTemplate = new Space(option.getSpaceResponses().get(0));
    }

    /**
     * A design of the layout; coaster type 4 (four different coasters) makes a one-page layout
     * into four pages. The print type is the product id.
     */
    public CustomizeProduct(ProductBuildOption option, int printType, int coasterType) {
        this(option);
        // Pages are added only up to four, and a layout that already has four or more is left as
        // is. For example, one page becomes that page plus three clones of the untouched template.
        while (coasterType == 4 && spaces.size() < 4) {
            spaces.add((Space) spaceTemplate.clone());
        }
    }

    /**
     * Keys: templateName (string), productPreviewBitmapUrl (string, optional), spaces [Space],
     * spaceTemplate {Space}.
     */
    public CustomizeProduct(JSONObject json) throws JSONException {
        templateName = Json.optString(json, "templateName");
        productPreviewBitmapUrl = Json.optString(json, "productPreviewBitmapUrl");
        // A missing spaces array gives a design with no pages. spaceTemplate is required, since
        // getJSONObject throws without it.
        JSONArray array = Json.optArray(json, "spaces");
        for (int i = 0; i < array.length(); i++) {
            spaces.add(new Space(array.getJSONObject(i)));
        }
        spaceTemplate = new Space(json.getJSONObject("spaceTemplate"));
    }

    public List<Space> getSpaces() {
        return spaces;
    }

    public Space getSpaceTemplate() {
        return spaceTemplate;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getProductPreviewBitmapUrl() {
        return productPreviewBitmapUrl;
    }

    public void setProductPreviewBitmapUrl(String productPreviewBitmapUrl) {
        this.productPreviewBitmapUrl = productPreviewBitmapUrl;
    }

    /**
     * The prints of all pages together.
     */
    public int getTotalQuantity() {
        int total = 0;
        for (Space space : spaces) {
            total += space.getQuantity();
        }
        return total;
    }

    public int getTotalImageLayersCount() {
        int total = 0;
        for (Space space : spaces) {
            total += space.getImageLayersCount();
        }
        return total;
    }

    /**
     * Gives every page at least one print and takes prints off the largest quantities until the
     * total is at most the maximum.
     */
    public void normalizeLayerQuantities(int max) {
        // Raising pages to one first can push the total up before the trimming below.
        for (Space space : spaces) {
            if (space.getQuantity() < 1) {
                space.setQuantity(1);
            }
        }
        // For example, quantities 3,1,2 with max 4 become 2,1,2 and then 1,1,2.
        while (getTotalQuantity() > max) {
            Space largest = spaces.get(0);
            for (Space space : spaces) {
                // Strict > keeps the earliest page among equal largest ones.
                if (space.getQuantity() > largest.getQuantity()) {
                    largest = space;
                }
            }
            // Once the largest is 1, no page can drop further, so the total may stay above max.
            // For example, five pages with max 3 stay at 5.
            if (largest.getQuantity() == 1) {
                break;
            }
            largest.decrementQuantity();
        }
    }

    public void setSingleSpace(Space space) {
        spaces = new ArrayList<Space>();
        spaces.add(space);
    }

    /**
     * Drops the rendered crops; the photos and matrices stay.
     */
    public void stripBitmaps() {
        for (Space space : spaces) {
            for (Layer layer : space.getLayers()) {
                // Layers without a container hold no crop and are skipped.
                if (layer.getContainer() != null) {
                    layer.getContainer().bitmap = null;
                }
            }
        }
    }

    /**
     * Copies the photos (and crops) of the other design's image layers into this one's, page by
     * page and layer by layer. False when the two do not have the same image layers.
     */
    public boolean copyImageLayersFrom(CustomizeProduct other) {
        // Pages and layers are paired by index up to the shorter list. A mismatch still copies
        // what lines up; the result only reports it.
        boolean same = spaces.size() == other.getSpaces().size();
        for (int i = 0; i < Math.min(spaces.size(), other.getSpaces().size()); i++) {
            List<Layer> to = spaces.get(i).getLayers(Layer.LayerType.IMAGE);
            List<Layer> from = other.getSpaces().get(i).getLayers(Layer.LayerType.IMAGE);
            same &= to.size() == from.size();
            for (int j = 0; j < Math.min(to.size(), from.size()); j++) {
                LayerImageContainer container = null;
                if (from.get(j).getContainer() != null) {
                    // A new container is filled each time, so the two designs never share a
                    // container object.
                    container = new LayerImageContainer();
                    container.copyFrom(from.get(j).getContainer());
                }
                // A layer whose counterpart has no photo is cleared, not left as it was.
                to.get(j).setContainer(container);
            }
        }
        return same;
    }

    /**
     * A deep copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Built from toJson(), so the copy holds exactly what the JSON holds. A JSON failure
        // surfaces as IllegalStateException, never as CloneNotSupportedException.
        return Json.build(() -> new CustomizeProduct(toJson()));
    }

    public JSONObject toJson() {
        return Json.build(() -> {
            JSONArray spacesJson = new JSONArray();
            for (Space space : spaces) {
                spacesJson.put(space.toJson());
            }
            // A null preview URL drops its key, and the reading constructor turns the absent key
            // back into null.
            return new JSONObject().put("templateName", templateName)
                    .put("productPreviewBitmapUrl", productPreviewBitmapUrl).put("spaces", spacesJson)
                    .put("spaceTemplate", spaceTemplate.toJson());
        });
    }

    /**
     * Rebuilt through the JSON constructor from the text writeToParcel wrote.
     */
    public static final Creator<CustomizeProduct> CREATOR = Json.creator(CustomizeProduct::new, CustomizeProduct[]::new);
}

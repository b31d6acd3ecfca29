/*
 * Round-trips a two-item cart through ShoppingCartHelper's saved file. The test saves the cart,
 * then clears the helper's static cached cart by reflection so that the next getCart must rebuild
 * it from the file. It then compares the loaded copy field by field, down to the placement matrix,
 * scale and photo data of the photo in layer p1.
 */
package print.io.beans.cart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Matrix;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import unnamed.ShoppingCartHelper;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartHelperTest {

    private static final String PRODUCT = "{'id':24,'name':'Mug','categories':[{'id':3,'name':'Home'}],"
            + "'priceInfo':{'price':12.99,'formattedPrice':'$12.99'},'images':[{'url':'http://x/mug.png','types':['AppDetails']}]}";
    private static final String VARIANT = "{'sku':'MUG-11OZ','maxImages':2,'options':[{'name':'Size','value':'11oz'}],"
            + "'priceInfo':{'price':12.99,'formattedPrice':'$12.99'}}";
    /**
     * One 2700 by 1100 space with a DESIGN background and two IMAGE layers; only p1 gets a photo
     * below, yet 2 image layers are expected at the end, so that count follows the template's
     * IMAGE layers rather than the filled ones.
     */
    private static final String LAYOUT = "{'name':'Two photos','spaces':[{'index':1,'printWidth':2700,'printHeight':1100,"
            + "'layers':[{'id':'bg','type':'DESIGN','x1':0,'y1':0,'x2':2700,'y2':1100,'overlayImageUrl':'http://x/o.png'},"
            + "{'id':'p1','type':'IMAGE','x1':100,'y1':100,'x2':1300,'y2':1000},"
            + "{'id':'p2','type':'IMAGE','x1':1400,'y1':100,'x2':2600,'y2':1000}]}]}";

    @Test
    public void cartSurvivesTheProcess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Product product = new Product(new JSONObject(PRODUCT));
        ProductVariant variant = new ProductVariant(new JSONObject(VARIANT));
        ShoppingCart cart = ShoppingCartHelper.getCart(context);
        // Each pass builds its own design and container so the two items share no layers. i
        // changes the photo URI, the x translation, the preview path and the quantity.
        for (int i = 0; i < 2; i++) {
            CustomizeProduct design = new CustomizeProduct(new ProductBuildOption(new JSONObject(LAYOUT)));
            Layer layer = design.getSpaces().get(0).getLayerById("p1");
            LayerImageContainer container = new LayerImageContainer();
            container.photoData = new GenericPhoto(1, "content://media/photo" + i, null, 4000, 3000);
            container.matrix.postScale(0.3f, 0.3f);
            container.matrix.postRotate(90);
            // x moves by 0 for the first item and -20 for the second, which is the value the
            // restored second item must carry.
            container.matrix.postTranslate(-20 * i, 15);
            container.bitmapManagerScale = 0.25f;
            layer.setContainer(container);
            design.getSpaces().get(0).setGlobalScale(0.4f);
            // The sixth argument, 1 + i, is checked below as the second item's quantity of 2;
            // 12.99 comes back as its price.
            CartItem item = new CartItem(product, variant, design, -2, "/files/preview" + i + ".png", 1 + i, 12.99, 1);
            item.setSelectedPhotosNames(Arrays.asList(container.photoData.getImageUrl()));
            item.setSelectedPhotosJson(Arrays.asList(container.photoData.toJson().toString()));
            cart.addItem(item);
        }
        ShoppingCartHelper.saveCart(context, cart);

        // The process is gone: the next screen loads the cart from its file.
        Field cached = ShoppingCartHelper.class.getDeclaredField("cart");
        cached.setAccessible(true);
        // The field is static, so null serves as the target. Without clearing it, getCart would
        // hand back the same in-memory object and assertNotSame would fail.
        cached.set(null, null);
        ShoppingCart restored = ShoppingCartHelper.getCart(context);

        assertNotSame(cart, restored);
        assertTrue(ShoppingCart.haveSameContent(cart, restored));
        assertEquals(2, restored.getItems().size());
        CartItem second = restored.getItems().get(1);
        assertEquals(24, second.getProductId());
        assertEquals("MUG-11OZ", second.getProductVariant().getSku());
        assertEquals(2, second.getQuantity());
        assertEquals(12.99, second.getPrice(), 0);
        LayerImageContainer container = second.getCustomizeProduct().getSpaces().get(0).getLayerById("p1").getContainer();
        // Built with the same post calls in the same order, since post operations compose in call
        // order: scale 0.3, then a 90-degree turn, then a move of (-20, 15).
        Matrix expected = new Matrix();
        expected.postScale(0.3f, 0.3f);
        expected.postRotate(90);
        expected.postTranslate(-20, 15);
        float[] want = new float[9];
        float[] got = new float[9];
        expected.getValues(want);
        container.matrix.getValues(got);
        // The nine values are compared with a small tolerance, since the floats pass through the
        // saved form.
        assertArrayEquals(want, got, 1e-6f);
        assertEquals(0.25f, container.bitmapManagerScale, 0);
        assertEquals(new GenericPhoto(1, "content://media/photo1", null, 4000, 3000), container.photoData);
        // The stored photo JSON string must parse back to the same photo the container holds.
        assertEquals(container.photoData, new GenericPhoto(new JSONObject(second.getSelectedPhotosJson().get(0))));
        assertEquals(2, second.getCustomizeProduct().getTotalImageLayersCount());
    }
}

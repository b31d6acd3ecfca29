/*
 * Checks two catalogue rules on products and variants built from inline JSON. Asking for category
 * 9, which none of the three products has, gives back every product in a new list, while category
 * 5 keeps only its member. An option value picked by position from a named option narrows the
 * variants to the one of that size.
 */
package print.io.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    private static Product product(int id, String categories) throws Exception {
        // The categories argument is pasted in as raw JSON array text, so "[]" makes a product in
        // no category; org.json's parser accepts the single quotes.
        return new Product(new JSONObject("{'id':" + id + ",'categories':" + categories + ",'priceInfo':{'price':5}}"));
    }

    private static ProductVariant variant(String sku, String size) throws Exception {
        // Both variants share Material "Matte", so only the Size value can tell them apart when
        // filtering.
        return new ProductVariant(new JSONObject("{'sku':'" + sku + "','options':[{'name':'Size','value':'" + size
                + "'},{'name':'Material','value':'Matte'}],'priceInfo':{'price':5}}"));
    }

    @Test
    public void categoryAllAndOptionFilter() throws Exception {
        Product mug = product(24, "[{'id':3,'name':'Home'}]");
        Product poster = product(31, "[{'id':3,'name':'Home'},{'id':5,'name':'Wall'}]");
        Product card = product(40, "[]");
        List<Product> products = Arrays.asList(mug, poster, card);
        List<Product> all = Product.getProductsWithCategory(products, 9);
        assertEquals(products, all);
        // The result for an unmatched category must be a new list, not the caller's own.
        assertNotSame(products, all);
        // The mug shares category 3 with the poster but not 5, so only the poster is kept.
        assertEquals(Arrays.asList(poster), Product.getProductsWithCategory(products, 5));

        List<ProductVariant> variants = Arrays.asList(variant("P-8x10", "8x10"), variant("P-11x14", "11x14"));

        // The choosable values carry no name of their own; picking one must still narrow the
        // variants to those of that size.
        List<ProductOption> options = new ArrayList<ProductOption>();
        options.add(new ProductOption(new JSONObject("{'name':'Size','values':[{'value':'8x10'},{'value':'11x14'}]}")));
        // Index 1 is the "11x14" value, so only the variant P-11x14 should remain.
        Option picked = ProductOption.findByName(options, "Size").getValues().get(1);
        assertEquals(Arrays.asList(variants.get(1)), ProductVariant.filterProductVariants(variants, Arrays.asList(picked)));
    }
}

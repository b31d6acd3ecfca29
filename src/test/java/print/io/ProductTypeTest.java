/*
 * Checks product-type lookup by numeric id against two id tables: the one-argument lookup finds 79
 * but not 67, while passing false finds 67, 63 and 1145, and 1145 is not found when true is
 * passed.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import print.io.piopublic.ProductType;

public class ProductTypeTest {

    @Test
    public void looksUpLiveAndStagingIds() {
        assertEquals(ProductType.COASTERS, ProductType.getProductType(79));
        assertEquals(ProductType.COASTERS, ProductType.getProductType(67, false));
        assertEquals(ProductType.METAL_MAGNETS, ProductType.getProductType(63, false));
        assertNull(ProductType.getProductType(67));
        assertNull(ProductType.getProductType(1145, true));
        assertEquals(ProductType.ART_POSTERS, ProductType.getProductType(1145, false));
    }
}

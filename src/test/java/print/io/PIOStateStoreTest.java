/*
 * Checks that a host configuration saved through PIOStateStore comes back whole after PIO's
 * in-memory config is dropped, as happens when the process ends. The test fills a PIOConfig with
 * non-default values and saves it. It then clears PIO's static config field by reflection and asks
 * PIO for the restored config. Each setting is compared with what was saved, including a default
 * the test never touched.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import print.io.photosource.PhotoSource;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;
import print.io.piopublic.PaymentOptionType;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;
import print.io.piopublic.SideMenuButton;
import print.io.piopublic.SideMenuInfoButton;
import unnamed.PIOStateStore;

/**
 * Robolectric supplies the Android Context that the store writes to and reads from.
 */
@RunWith(RobolectricTestRunner.class)
public class PIOStateStoreTest {

    @Test
    public void hostSettingsSurviveTheProcess() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet, so loading must give null; otherwise the later checks could
        // pass on a config left over from elsewhere.
        assertNull(PIOStateStore.loadConfig(context));

        PIOConfig config = new PIOConfig();
        config.setApiUrl("http://127.0.0.1:8080/api");
        config.setCountryCode("DE");
        config.setScreenVersion(ScreenVersion.V_2);
        // Two screens go in; after restore the first is read back as the jump-to screen and the
        // second as the navigate-back screen.
        config.setJumpToScreen(Screen.SHOPPING_CART, Screen.PRODUCTS);
        // Only this list is set, yet after restore the test expects isPhotosourcesDisabled to be
        // true, so the flag must be rebuilt from the disabled screens.
        config.setDisabledScreens(Arrays.asList(Screen.SELECT_PHOTOS));
        config.setSideMenuButtonsTop(Arrays.asList(SideMenuButton.EXIT, SideMenuButton.VIEW_CART));
        config.setSideMenuInfoButtons(Arrays.asList(SideMenuInfoButton.ABOUT));
        config.setPaymentOptions(Arrays.asList(PaymentOptionType.PAYPAL));
        config.setAvailableProducts(Arrays.asList(ProductType.MUGS, ProductType.COASTERS));
        // The product is set as an enum but read back through getProductIdFromApp as a number.
        config.setProductFromApp(ProductType.COASTERS);
        // One instance is both the only source and the default, so restore must rebuild a
        // PreselectedPhotoSource in both places.
        PhotoSource preselected = new PreselectedPhotoSource();
        config.setPhotoSources(Collections.singletonList(preselected));
        config.setDefaultPhotoSource(preselected);
        assertTrue(PIOStateStore.saveConfig(context, config));

        // The process is gone: no config is left in memory, and the first screen to come back
        // reloads the saved one.
        forgetConfigInMemory();
        // The restored config must also be installed in PIO; the assertSame on the next line
        // checks that PIO.getConfig returns that very object.
        PIOConfig restored = PIO.getRestoredPIOConfig(context);
        assertSame(restored, PIO.getConfig());
        assertEquals("http://127.0.0.1:8080/api", restored.getApiUrl());
        assertEquals("DE", restored.getCountryCode());
        assertEquals(ScreenVersion.V_2, restored.getScreenVersion());
        assertEquals(Screen.SHOPPING_CART, restored.getJumpToScreen());
        assertEquals(Screen.PRODUCTS, restored.getNavigateBackScreen());
        assertTrue(restored.isPhotosourcesDisabled());
        // List.equals compares element by element, so both the order and the contents of each list
        // must survive.
        assertEquals(config.getSideMenuButtonsTop(), restored.getSideMenuButtonsTop());
        assertEquals(config.getSideMenuInfoButtons(), restored.getSideMenuInfoButtons());
        assertEquals(config.getPaymentOptions(), restored.getPaymentOptions());
        assertEquals(config.getAvailableProducts(), restored.getAvailableProducts());
        assertEquals(67, restored.getProductIdFromApp());
        assertTrue(restored.getPhotoSources().get(0) instanceof PreselectedPhotoSource);
        assertEquals(160, restored.getDefaultPhotoSource().getServiceId());
        // Defaults that were not touched come back too.
        assertTrue(restored.isChangeableCountry());
    }

    /**
     * Clears PIO's private static config field without touching the saved copy; if the field is
     * renamed, getDeclaredField throws and the test fails rather than passing quietly.
     */
    private static void forgetConfigInMemory() {
        try {
            Field config = PIO.class.getDeclaredField("config");
            config.setAccessible(true);
            // The target is null because the field is static.
            config.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

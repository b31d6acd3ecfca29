/*
 * Clicks each side-menu label on the products screen and checks what the click started: an intent
 * Robolectric recorded, an SDK screen opened from one, or a dialog. Every button is put in the top
 * group, and the support address and the Facebook, store and help links are set before the SDK
 * starts, with the help page served by the replacement. Each getNextStartedActivity takes the next
 * recorded intent off the queue, so every click is checked before the next one.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.openNext;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import print.io.example.HostActivity;
import print.io.piopublic.SideMenuButton;
import unnamed.InformationDialog;

/**
 * Each button of the side menu opens what it is wired to: a screen of the SDK, another app, or a
 * "coming soon" note.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuButtonsTest extends ScreenTestBase {

    @Test
    public void buttonsOpenWhatTheyAreFor() throws Exception {
        PIOConfig config = PIO.getConfig();
        // Every button value goes in the top group, so clickText can find each label on the
        // products screen.
        config.setSideMenuButtonsTop(Arrays.asList(SideMenuButton.values()));
        config.setSupportEmail("support@example.com");
        config.setFacebookPageUrl("https://www.facebook.com/example");
        config.setGooglePlayRateUrl("market://details?id=com.example.host");
        config.setHelpUrl(server.getUrl() + "help");
        Activity products = startSdk().get();
        // The products screen's menu shows the SDK version.
        assertEquals("Version 3.0.18", ((TextView) products.findViewById(R.id.textview_version)).getText().toString());

        clickText(products, "Email support");
        Intent email = shadowOf(products).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        // Email goes through a chooser; the wrapped intent is a SENDTO whose mailto address is the
        // configured one.
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());

        clickText(products, "Share app");
        // Share also wraps its SEND in a chooser, carrying the app's share text.
        Intent share = shadowOf(products).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(products.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));

        clickText(products, "Like us on Facebook");
        assertEquals("https://www.facebook.com/example", shadowOf(products).getNextStartedActivity().getData().toString());

        clickText(products, "Rate app");
        assertEquals("market://details?id=com.example.host", shadowOf(products).getNextStartedActivity().getData().toString());

        clickText(products, "Exit");
        Intent exit = shadowOf(products).getNextStartedActivity();
        // Exit returns to the host activity with CLEAR_TOP, which clears the screens above it in
        // the task.
        assertEquals(HostActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        clickText(products, "View cart");
        assertEquals(ActivityShoppingCart.class.getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());

        clickText(products, "About");
        // About and How it works start SDK screens; openNext opens each so its class can be
        // checked.
        assertEquals(ActivityAbout.class, openNext(products).get().getClass());
        clickText(products, "How it works");
        assertEquals(ActivityHowItWorks.class, openNext(products).get().getClass());
        clickText(products, "Help");
        Activity help = openNext(products).get();
        WebView page = (WebView) help.findViewById(R.id.webview);
        // The help screen loads the configured help URL from the replacement into its WebView.
        assertEquals(server.getUrl() + "help", shadowOf(page).getLastLoadedUrl());

        clickText(products, "Pricing chart");
        // Buttons with no screen of their own show the coming-soon dialog instead of starting
        // anything.
        assertComingSoon(products);
        clickText(products, "Past orders");
        assertComingSoon(products);

        // Without an app for the store link, rating is ignored rather than crashing.
        shadowOf(products.getApplication()).checkActivities(true);
        clickText(products, "Rate app");
        assertNull(shadowOf(products).getNextStartedActivity());
    }

    private static void assertComingSoon(Activity screen) {
        // Runs pending main-thread work so the dialog fragment has been added before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found under a tag equal to the screen's class name.
        InformationDialog dialog = (InformationDialog) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag(screen.getClass().getName());
        assertEquals(screen.getString(R.string.coming_soon), ((TextView) dialog.getView().findViewById(R.id.dialog_message)).getText().toString());
        // Dismissed and settled so the next button is tried with no dialog showing.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

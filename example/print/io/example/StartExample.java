package print.io.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;
import print.io.PIO;

/**
 * The host's part: starts the API replacement on this machine, opens a host activity, points the
 * SDK at the replacement, starts the SDK and shows what comes up: the screen's activity and
 * visible texts are printed and its picture is saved to target/start-example.png.
 * Run it with {@code mvn test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void startTheSdk() throws Exception {
        // It is stopped in the finally block, so a failed wait or picture save does not leave it
        // running.
        ApiServer server = new ApiServer().start(0);
        try {
            Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            PIO.getConfig().setApiUrl(server.getUrl());
            PIO.getConfig().setHostAppActivity(HostActivity.class.getName());
            PIO.start(host);

            // Under Robolectric a started activity is only recorded, not launched, so the SDK's
            // first screen is taken from the host and built here.
            Activity screen = openNext(host).get();
            // The list shows, and its pictures have been loaded.
            waitFor(() -> shownRows(screen.getWindow().getDecorView()) > 0 && !loading(screen.getWindow().getDecorView()));
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            File png = new File("target/start-example.png");
            savePicture(screen, png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Creates and resumes the screen the given activity started last.
     */
    public static ActivityController<? extends Activity> openNext(Activity from) throws ClassNotFoundException {
        // The given activity must have started one, or the intent is null and open throws a
        // NullPointerException.
        return open(shadowOf(from).getNextStartedActivity());
    }

    public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work. The component's class is loaded by name and must be an
        // Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the screen is laid out
        // when this returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Runs the main thread's queued work until the condition holds; the SDK loads its data on
     * background threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 30 s deadline is checked only between polls. Each poll advances the main looper by
        // 50 ms and sleeps 20 ms of real time, so background threads can post their results.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The screen did not show what was expected within 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // One more step after the condition holds, so work queued just after it turned true also
        // runs before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The rows of the lists and grids shown on screen.
     */
    public static int shownRows(View view) {
        // A hidden view counts as zero, together with everything inside it.
        if (!view.isShown()) {
            return 0;
        }
        if (view instanceof AbsListView) {
            // This counts the laid-out rows only, not the adapter's item count. Lists nested
            // inside rows are not counted again.
            return ((AbsListView) view).getChildCount();
        }
        int rows = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                rows += shownRows(group.getChildAt(i));
            }
        }
        return rows;
    }

    private static boolean loading(View view) {
        if (view instanceof ProgressBar) {
            // A visible progress bar anywhere means loading is not finished. Hidden ones do not
            // count.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The texts of the text views on screen, in layout order.
     */
    private static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and so are views with no part on screen, for which
        // getGlobalVisibleRect returns false.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void savePicture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package print.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import print.io.photosource.PhotoSource;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;
import print.io.piopublic.Screen;

import unnamed.PIOStateStore;
import unnamed.ProductTypes;

/**
 * Entry point of the SDK for the host app.
 */
public class PIO {

	/**
	 * Null until the first getConfig() or until getRestoredPIOConfig() reloads it in a new
	 * process.
	 */
	private static PIOConfig config;

	/**
	 * The process-wide config; the first call creates one with the defaults.
	 */
	public static synchronized PIOConfig getConfig() {
		if (config == null) {
			config = new PIOConfig();
		}
		return config;
	}

	/**
	 * The config as {@link #getConfig()} gives it, first reloaded from the state {@link #start}
	 * saved when the process has been restarted since: Android then brings the last screen back
	 * without running the host's code again.
	 */
	public static synchronized PIOConfig getRestoredPIOConfig(Context context) {
		// A null config here means the process was restarted since start(). A live config is kept,
		// so changes made since start() are not replaced by the saved copy.
		if (config == null) {
			config = PIOStateStore.loadConfig(context);
		}
		// Should the store give no config, getConfig() then supplies one with the defaults.
		return getConfig();
	}

	/**
	 * Opens the SDK: the jump screen when one is set and can be reached directly, with its parent
	 * screen beneath it; else the product set by the app, on top of the products screen; else the
	 * products screen in the configured version. Preselected image URIs become the preselected
	 * photo source. The config is saved first, so that the screens find it after a restart.
	 */
	public static void start(Context context) {
		PIOConfig config = getConfig();
		if (ProductTypes.isNotEmpty(config.getImageUris())) {
			addPreselectedPhotoSource(config);
		}
		// Saving after the photo sources are rewritten keeps the preselected source in the
		// restored config.
		PIOStateStore.saveConfig(context, config);

		List<Intent> intents = new ArrayList<Intent>();
		Screen jumpTo = config.getJumpToScreen();
		if (jumpTo != null && jumpTo.isJumpToScreenEnabled()) {
			Screen parent = config.getNavigateBackScreen();
			// The parent is skipped when it is the jump screen itself, which avoids opening the
			// same screen twice. It is also skipped when it cannot be reached directly.
			if (parent != null && parent != jumpTo && parent.isJumpToScreenEnabled()) {
				// Added first, so it sits beneath the jump screen and Back leads to it.
				intents.add(new Intent(context, parent.getScreenClass(config.getScreenVersion())));
			}
			intents.add(new Intent(context, jumpTo.getScreenClass(config.getScreenVersion())));
		} else {
			intents.add(new Intent(context, Screen.PRODUCTS.getScreenClass(config.getScreenVersion())));
			// -1 means the app set no product.
			if (config.getProductIdFromApp() != -1) {
				Intent product = new Intent();
				product.putExtra("PRODUCT_ID", config.getProductIdFromApp());
				if (config.getProductSkuFromApp() != null) {
					product.putExtra("PRODUCT_VARIANT_SKU", config.getProductSkuFromApp());
				}
				// detailsIntent may name options, photo selection or the editor instead, when
				// details is disabled.
				intents.add(PIOActivity.detailsIntent(context, product));
			}
		}
		if (!(context instanceof Activity)) {
			// A non-Activity context needs a new task to start activities. The flag goes on the
			// first intent, and the rest open in that task.
			intents.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivities(intents.toArray(new Intent[intents.size()]));
		// overridePendingTransition exists only on an Activity, so other contexts get the default
		// animation.
		if (context instanceof Activity && config.isSdkAppearsFromRight()) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Puts the preselected photo source first among the photo sources, as the default one unless
	 * the host chose another.
	 */
	private static void addPreselectedPhotoSource(PIOConfig config) {
		PreselectedPhotoSource preselected = new PreselectedPhotoSource();
		List<PhotoSource> sources = new ArrayList<PhotoSource>();
		sources.add(preselected);
		if (config.getPhotoSources() != null) {
			for (PhotoSource source : config.getPhotoSources()) {
				// Drops any source with the preselected service id, so that source appears once,
				// at the front.
				if (source.getServiceId() != preselected.getServiceId()) {
					sources.add(source);
				}
			}
		}
		config.setPhotoSources(sources);
		// A default the host chose is kept.
		if (config.getDefaultPhotoSource() == null) {
			config.setDefaultPhotoSource(preselected);
		}
	}
}

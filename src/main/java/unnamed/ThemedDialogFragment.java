/*
 * Chooses the fullscreen dialog style, or its no-status-bar variant when the restored config asks
 * to hide the status bar; the config is read on each call.
 */
package unnamed;

import print.io.PIO;
import print.io.R;

/**
 * Dialog fragment with a fullscreen theme.
 */
public abstract class ThemedDialogFragment extends BaseDialogFragment {

	@Override
	protected int getStyle() {
		if (PIO.getRestoredPIOConfig(getActivity()).isHideStatusBar()) {
			return R.style.ThemePrintIODialogFullscreenNoStatusBar;
		} else {
			return R.style.ThemePrintIODialogFullscreen;
		}
	}
}

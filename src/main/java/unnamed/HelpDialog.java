/*
 * Help dialog with an OK button and a watch-video button, reporting to an optional HelpListener.
 * OK dismisses and reports onDismissed(false), a cancel reports onDismissed(true), and the video
 * button calls onWatchVideo without dismissing. The video flag can be set before the view exists;
 * it is stored and applied again once onCreateView has found the button.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

public class HelpDialog extends BaseDialog implements View.OnClickListener {

    private HelpListener listener;
    private boolean videoEnabled = false;
    private View watchVideoButton;

    /**
     * The listener is told only after dismiss(), and false marks a close through OK rather than a
     * cancel.
     */
    private void dismissWithoutCancel() {
        dismiss();
        if (listener != null) {
            listener.onDismissed(false);
        }
    }

    private void watchVideo() {
        if (listener != null) {
            listener.onWatchVideo();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_help, container);
    }

    public void setListener(HelpListener listener) {
        this.listener = listener;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        // Before onCreateView the button is null, so only the flag is stored for later.
        if (watchVideoButton != null) {
            ProductTypes.setVisibilityByFlag(videoEnabled, watchVideoButton);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDismissed(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_ok) {
            dismissWithoutCancel();
        } else if (id == R.id.button_watch_video) {
            watchVideo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The button is kept so later setVideoEnabled calls can change it directly.
        watchVideoButton = view.findViewById(R.id.button_watch_video);
        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_watch_video).setOnClickListener(this);
        // Re-applies a flag that was set before the view existed, so it takes effect on first
        // display.
        setVideoEnabled(videoEnabled);
        return view;
    }

    public interface HelpListener {

        public void onWatchVideo();

        /**
         * triggeredByBack is true only when the call comes from onCancel.
         */
        public void onDismissed(boolean triggeredByBack);
    }
}

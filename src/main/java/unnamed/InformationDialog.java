/*
 * Information dialog with a single OK button and an optional DismissListener. OK dismisses and
 * reports onDismissed(false), while cancelling reports onDismissed(true) after the base class has
 * handled the cancel.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;
import print.io.beans.GenericPhoto;

public class InformationDialog extends BaseDialog implements View.OnClickListener {


    private DismissListener dismissListener;

    /**
     * dismiss() runs before the listener is called, and false marks a close through OK.
     */
    private void dismissWithoutCancel() {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismissed(false);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_information, container);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base class handles the cancel first, and only then does the listener hear of it.
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored, since only the OK button is wired to this
        // listener.
        if (v.getId() == R.id.button_ok) {
            dismissWithoutCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.button_ok).setOnClickListener(this);
        return view;
    }

    public interface DismissListener {

        public void onDismissed(boolean fromBack);
    }

    /**
     * onPhotoSelected passes the photo with its position, and onPhotoChecked passes it with its
     * new checked state.
     */
    public interface PhotoListener {

        public void onDone();

        public void onPhotoSelected(GenericPhoto photo, int position);

        public void onPhotoChecked(GenericPhoto photo, boolean checked);
    }

}

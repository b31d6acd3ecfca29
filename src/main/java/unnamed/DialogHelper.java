package unnamed;

import android.support.v4.app.FragmentActivity;
import android.text.Spanned;

import print.io.R;

/**
 * Static helpers that each build one dialog fragment, set it up and show it. Every dialog is shown
 * with the calling activity's class name as its fragment tag, so the dialogs these helpers show
 * from one activity all share that tag.
 */
public class DialogHelper {
    public static InformationDialog showRetryDialog(final FragmentActivity activity){
        InformationDialog dialog = new InformationDialog();
        dialog.setMessage(activity.getString(R.string.please_try_again));
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static InformationDialog showMessageDialog(final FragmentActivity activity, String message) {
        // Has no title and no dismiss listener.
        return showTitledMessageDialog(activity, message, null, null);
    }

    public static InformationDialog showMessageDialogWithListener(final FragmentActivity activity, String message, InformationDialog.Listener listener) {
        return showTitledMessageDialog(activity, message, null, listener);
    }

    /**
     * The title and the listener may be null, as the two overloads above pass them.
     */
    public static InformationDialog showTitledMessageDialog(final FragmentActivity activity, String message, String title, InformationDialog.Listener listener) {
        InformationDialog dialog = new InformationDialog();
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setDismissListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static HelpDialog showOptionDialog(final FragmentActivity activity, String message, String videoName) {
        return showOptionDialog(activity, message, videoName, false, null);
    }

    /**
     * The flag named withEditPhotoProhibitedExplanation is passed to setVideoEnabled, not to
     * anything by its own name. The other overloads always pass false.
     */
    public static HelpDialog showOptionDialog(final FragmentActivity activity, String message, String videoName, boolean withEditPhotoProhibitedExplanation, HelpDialog.Listener listener) {
        HelpDialog dialog = new HelpDialog();
        dialog.setMessage(message);
        dialog.setVideoName(videoName);
        dialog.setVideoEnabled(withEditPhotoProhibitedExplanation);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }


    /**
     * Has no video name, the flag is false and there is no listener.
     */
    public static HelpDialog showDefaultOptionDialog(final FragmentActivity activity, final String message){
        return showOptionDialog(activity, message, null, false, null);
    }

    public static ArrangeHintDialog showArrangeHintDialog(final FragmentActivity activity, ArrangeHintDialog.Listener listener) {
        ArrangeHintDialog dialog = new ArrangeHintDialog();
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static ConfirmDialogCallbacks showInputDialog(final FragmentActivity activity, final String message, ConfirmDialogCallbacks.Listener listener) {
        ConfirmDialogCallbacks dialog = new ConfirmDialogCallbacks();
        dialog.setMessage(message);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static UpgradeDialogFragment showUpgradeDialog(final FragmentActivity activity, ConfirmDialogCallbacks.Listener listener) {
        UpgradeDialogFragment dialog = new UpgradeDialogFragment();
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static AlertDialogFragment showAlertDialog(final FragmentActivity activity, AlertDialogFragment.Listener listener) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }



    /**
     * Picks the message text: one string for a connection problem, otherwise one for the server
     * not responding.
     */
    public static TryAgainDialog showConnectionErrorDialog(final FragmentActivity activity, boolean isConnectionProblem, TryAgainDialog.Listener listener) {
        TryAgainDialog dialog = new TryAgainDialog();
        dialog.setMessage(activity.getString(isConnectionProblem ? R.string.internet_connection_error : R.string.server_not_respondiong));
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    /**
     * The three counts go into the dialog's constructor, so they are fixed when it is created.
     */
    public static DuplicateWarningDialog showPickerDialog(final FragmentActivity activity, int countSelected, int countAlreadyOrdered, int maxValue, DuplicateWarningDialog.Listener listener) {
        DuplicateWarningDialog dialog = new DuplicateWarningDialog(countSelected, countAlreadyOrdered, maxValue);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static DialogHost showSpannedDialog(final FragmentActivity activity, Spanned spanned, String error, ConfirmDialogCallbacks.Listener listener)  {
        DialogHost dialog = new DialogHost();
        dialog.setSpannedMessage(spanned);
        dialog.setErrorText(error);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    /**
     * Dismissing the dialog, whether canceled or not, always finishes the activity. It is for
     * screens that cannot go on without the API data.
     */
    public static InformationDialog showApiErrorDialog(final FragmentActivity activity) {
        InformationDialog dialog = new InformationDialog();
        dialog.setMessage(activity.getString(R.string.error_fetching_api_data));
        dialog.setDismissListener(new InformationDialog.Listener() {
            @Override
            public void onDismissed(boolean canceled) {
                activity.finish();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }
}

/*
 * Static helpers that each create a dialog fragment, set its message, title or listeners, and show
 * it through the activity's support fragment manager, tagged with the activity's class name. The
 * returned dialog gives callers a handle to it, for example to dismiss it later. Shorter overloads
 * pass null for the title and listener and false for the flag, and end in showTitledMessageDialog
 * or the five-argument showOptionDialog.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import java.util.Arrays;

import print.io.R;

public class DialogHelper {
    /**
     * Fixed retry message from resources, with no title and no dismiss listener.
     */
    public static InformationDialog showRetryDialog(final FragmentActivity activity){
        InformationDialog dialog = new InformationDialog();
        dialog.setMessage(activity.getString(R.string.please_try_again));
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static InformationDialog showMessageDialog(final FragmentActivity activity, String message) {
        return showTitledMessageDialog(activity, message, null, null);
    }

    public static InformationDialog showMessageDialogWithListener(final FragmentActivity activity, String message, InformationDialog.DismissListener listener) {
        return showTitledMessageDialog(activity, message, null, listener);
    }

    /**
     * All settings are applied before show, so the fragment already carries them when the fragment
     * manager adds it.
     */
    public static InformationDialog showTitledMessageDialog(final FragmentActivity activity, String message, String title, InformationDialog.DismissListener listener) {
        InformationDialog dialog = new InformationDialog();
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setDismissListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static HelpDialog showOptionDialog(final FragmentActivity activity, String message, String title) {
        return showOptionDialog(activity, message, title, false, null);
    }

    /**
     * The withEditPhotoProhibitedExplanation flag is handed to setVideoEnabled.
     */
    public static HelpDialog showOptionDialog(final FragmentActivity activity, String message, String title, boolean withEditPhotoProhibitedExplanation, HelpDialog.HelpListener listener) {
        HelpDialog dialog = new HelpDialog();
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setVideoEnabled(withEditPhotoProhibitedExplanation);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }


    /**
     * Has no title, the flag is false and there is no listener.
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

    /**
     * Sets only a message and a confirm listener on a ConfirmDialog; no title is set here.
     */
    public static ConfirmDialog showInputDialog(final FragmentActivity activity, final String message, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setMessage(message);
        dialog.setConfirmListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static UpgradeDialogFragment showUpgradeDialog(final FragmentActivity activity, ConfirmDialog.ConfirmListener listener) {
        UpgradeDialogFragment dialog = new UpgradeDialogFragment();
        dialog.setConfirmListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    /**
     * Asks how coasters are printed; the listener gets the coasters type: 1 (one photo on all the
     * coasters) or 4 (a photo on each).
     */
    public static SingleChoiceDialog<String> showAlertDialog(final FragmentActivity activity, final CoastersTypeListener listener) {
        // Item order matters: the callback maps position 0 to type 1 and any other position to 4,
        // so picking the second entry gives 4.
        final SingleChoiceDialog<String> dialog = new SingleChoiceDialog<String>();
        dialog.setTitle(activity.getString(R.string.coasters_type));
        dialog.setItems(Arrays.asList(activity.getString(R.string.coasters_type_1), activity.getString(R.string.coasters_type_4)));
        dialog.setItemViewFactory(new ChoiceDialogViewFactory(null));
        dialog.setCallback(new SingleChoiceDialog.Callback<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                // The dialog is dismissed before the listener runs.
                dialog.dismiss();
                listener.onOptionSelected(position == 0 ? 1 : 4);
            }

            @Override
            public void onDismissed() {
            }
        });
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    /**
     * Receives 1 or 4 from showAlertDialog.
     */
    public interface CoastersTypeListener {
        void onOptionSelected(int coastersType);
    }



    public static TryAgainDialog showConnectionErrorDialog(final FragmentActivity activity, boolean isConnectionProblem, TryAgainDialog.Listener listener) {
        TryAgainDialog dialog = new TryAgainDialog();
        // true picks the internet connection message, false the server message.
        dialog.setMessage(activity.getString(isConnectionProblem ? R.string.internet_connection_error : R.string.server_not_respondiong));
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static DuplicateWarningDialog showPickerDialog(final FragmentActivity activity, int countSelected, int countAlreadyOrdered, int maxValue, DuplicateWarningDialog.DuplicateListener listener) {
        // The three counts go straight to the dialog's constructor; only the listener is set
        // afterwards.
        DuplicateWarningDialog dialog = new DuplicateWarningDialog(countSelected, countAlreadyOrdered, maxValue);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static InformationDialog showApiErrorDialog(final FragmentActivity activity) {
        InformationDialog dialog = new InformationDialog();
        dialog.setMessage(activity.getString(R.string.error_fetching_api_data));
        // Any dismissal, canceled or not, finishes the activity, because the flag is ignored.
        dialog.setDismissListener(new InformationDialog.DismissListener() {
            @Override
            public void onDismissed(boolean canceled) {
                activity.finish();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }
}

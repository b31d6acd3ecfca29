/*
 * Confirmation dialog for a shipping upgrade: after the base view is built, it relabels the no and
 * yes buttons as keep and upgrade and sets the upgrade message.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

public class UpgradeDialogFragment extends ConfirmDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        noButton.setText(getString(R.string.keep));
        yesButton.setText(getString(R.string.upgrade));
        setMessage(getString(R.string.dialog_upgrade_shipping_message));
        return view;
    }
}

/*
 * Handles the outcome of a single-choice dialog opened for LayerEditController: a selection is
 * handed to the owner, and both selection and dismissal clear the owner's editing flag and, when
 * the host activity is a SuperActivityCustomize, clear its customize view's selection.
 */
package unnamed;

import print.io.superactivities.SuperActivityCustomize;

class ChoiceDialogCallback implements SingleChoiceDialog.Callback<String> {

    final LayerEditController owner;

    private final SingleChoiceDialog<String> fragment;

    ChoiceDialogCallback(LayerEditController owner, SingleChoiceDialog<String> fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public void onDismissed() {
        owner.editing = false;

        if (fragment.getActivity() instanceof SuperActivityCustomize) {
            ((SuperActivityCustomize) fragment.getActivity()).getCustomizeView().clearSelection();
        }
    }

    @Override
    public void onItemSelected(int position, String path) {
        // The position is shifted down by one, so row 1 reaches handleDialogChoice as choice 0.
        owner.handleDialogChoice(fragment, position - 1);
        owner.editing = false;
        fragment.dismiss();

        if (fragment.getActivity() instanceof SuperActivityCustomize) {
            ((SuperActivityCustomize) fragment.getActivity()).getCustomizeView().clearSelection();
        }
    }
}

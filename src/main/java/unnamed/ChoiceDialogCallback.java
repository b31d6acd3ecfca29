package unnamed;

import print.io.superactivities.SuperActivityCustomize;

class ChoiceDialogCallback implements ChoiceDialogFragment.ChoiceListener<String> {

    final ChoiceDialog owner;

    private final ChoiceDialogFragment fragment;

    ChoiceDialogCallback(ChoiceDialog owner, ChoiceDialogFragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        // The showing flag is cleared first so the host knows no dialog is open even if the
        // activity is not the customizing kind.
        owner.setDialogShowing(false);

        // Only customizing activities are told about the dismissal; other hosts get no
        // notification.
        if (fragment.getActivity() instanceof SuperActivityCustomize) {
            ((SuperActivityCustomize) fragment.getActivity()).getCustomizeHelper().onDialogDismissed();
        }
    }

    @Override
    public void onItemSelected(int position, String path) {
        // The choice is reported before dismissal so the host still has the fragment while it
        // handles the selection.
        owner.onItemChosen(fragment, position);
        owner.setDialogShowing(false);
        fragment.dismiss();

        if (fragment.getActivity() instanceof SuperActivityCustomize) {
            ((SuperActivityCustomize) fragment.getActivity()).getCustomizeHelper().onDialogDismissed();
        }
    }
}

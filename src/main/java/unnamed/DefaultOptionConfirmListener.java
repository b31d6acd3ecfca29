/*
 * Listener for a confirm dialog: only when the user confirms does it make the comparator's step
 * select its default option, and a refusal does nothing.
 */
package unnamed;

class DefaultOptionConfirmListener implements ConfirmDialog.ConfirmListener {
    final OptionValueComparator comparator;

    DefaultOptionConfirmListener(OptionValueComparator comparator) {
        this.comparator = comparator;
    }

    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            comparator.step.selectDefaultOption();
        }
    }
}

package unnamed;

/**
 * Confirm-dialog listener that applies the chosen selection to the step's host.
 */
class SimilarityOrderedStep$1$1 implements ConfirmDialog.ConfirmListener {
    final SimilarityOrderedStep$1 comparator;

    SimilarityOrderedStep$1$1(SimilarityOrderedStep$1 comparator) {
        this.comparator = comparator;
    }

    public void onConfirm(boolean confirmed) {
        // Only a confirmation that was not cancelled changes the host's selection.
        if (confirmed) {
            comparator.step.selectDefaultOption();
        }
    }
}

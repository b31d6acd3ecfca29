/*
 * Raw Comparator that orders Option objects by getValue() with compareTo.
 * DefaultOptionConfirmListener reaches the step through the step field.
 */
package unnamed;

import java.util.Comparator;

import print.io.beans.productvariants.Option;

class OptionValueComparator implements Comparator {
    final SimilarityOrderedStep step;

    OptionValueComparator(SimilarityOrderedStep step) {
        this.step = step;
    }

    public int compareByValue(Option e1, Option e2) {
        return e1.getValue().compareTo(e2.getValue());
    }

    @Override
    public int compare(Object object, Object object2) {
        return compareByValue((Option) object, (Option) object2);
    }
}

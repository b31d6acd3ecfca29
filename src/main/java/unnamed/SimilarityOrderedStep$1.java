package unnamed;

import java.util.Comparator;

import print.io.beans.productvariants.Option;

/**
 * Orders Options by value. A null value throws NullPointerException.
 */
class SimilarityOrderedStep$1 implements Comparator {
    final SimilarityOrderedStep step;

    SimilarityOrderedStep$1(SimilarityOrderedStep step) {
        this.step = step;
    }

    public int compareByValue(Option e1, Option e2) {
        return e1.getValue().compareTo(e2.getValue());
    }

    @Override
    public int compare(Object object, Object object2) {
        // Elements must be Options. Any other type throws ClassCastException.
        return compareByValue((Option) object, (Option) object2);
    }
}

/*
 * Raw Comparator that orders NameValuePair entries by name with String.compareTo, so the order is
 * case-sensitive, and any element of another type throws ClassCastException in the cast.
 */
package unnamed;

import java.util.Comparator;

import org.apache.http.NameValuePair;

class NameValuePairComparator implements Comparator {
    final DelegatingTaskController owner;

    NameValuePairComparator(DelegatingTaskController owner) {
        this.owner = owner;
    }

    public int compareByName(NameValuePair e1, NameValuePair e2) {
        return e1.getName().compareTo(e2.getName());
    }

    @Override
    public int compare(Object object, Object object2) {
        return compareByName((NameValuePair) object, (NameValuePair) object2);
    }
}

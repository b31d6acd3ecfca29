/*
 * Orders IndexedOption pairs by ascending index and breaks ties by string comparison of the option
 * values.
 */
package unnamed;

import java.util.Comparator;

class IndexedOptionComparator implements Comparator
{
    final FramedSizeOptionStep owner;

    IndexedOptionComparator(FramedSizeOptionStep owner)
    {
        this.owner = owner;
    }

    public int compareByIndex(FramedSizeOptionStep.IndexedOption first, FramedSizeOptionStep.IndexedOption second)
    {
        // Example: indexes 1 and 3 give -2, so the first pair sorts earlier; equal indexes fall
        // back to value order.
        if(first.index != second.index)
            return first.index - second.index;
        else
            return first.option.getValue().compareTo(second.option.getValue());
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareByIndex((FramedSizeOptionStep.IndexedOption)obj, (FramedSizeOptionStep.IndexedOption)obj1);
    }
}

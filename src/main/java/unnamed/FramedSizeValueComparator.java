/*
 * Orders Option objects by plain string comparison of getValue(), so "10x12" sorts before "8x10";
 * passing objects that are not Options throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

import print.io.beans.productvariants.Option;

class FramedSizeValueComparator implements Comparator
{
    final FramedSizeOptionStep owner;

    FramedSizeValueComparator(FramedSizeOptionStep owner)
    {
        this.owner = owner;
    }

    public int compareByValue(Option option, Option option1)
    {
        return option.getValue().compareTo(option1.getValue());
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareByValue((Option)obj, (Option)obj1);
    }
}

/*
 * Position-indexed source of option editors, item types and the current selection.
 */
package unnamed;

public interface OptionAdapter {

    public OptionEditor getItem(int position);

    public int getItemType(int position);

    public OptionEditor getOption(int type);

    public int getCount();
    public int getSelectedIndex();
}

/*
 * Builds the rows of a String SingleChoiceDialog: each item becomes a two-column row showing the
 * item text, and the extra view is a separator.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.R;

class ChoiceDialogViewFactory implements SingleChoiceDialog.ItemViewFactory<String> {

    final LayerEditController owner;

    ChoiceDialogViewFactory(LayerEditController owner) {
        this.owner = owner;
    }

    @Override
    public View createItemView(LayoutInflater layoutInflater, ViewGroup container
    ,                                          String item) {

        // Inflating against the container without attaching gives the row the container's layout
        // parameters while leaving the view for the caller to add.
        View v = layoutInflater.inflate(
                R.layout.item_dialog_single_choice_two_columns
                , container, false);

        ((TextView)v.findViewById(R.id.item_text)).setText(item);

        return v;
    }

    @Override
    public View createExtraView(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(
                R.layout.item_dialog_separator, container, false);
    }
}

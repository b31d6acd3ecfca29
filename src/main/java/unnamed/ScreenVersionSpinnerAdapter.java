/*
 * Spinner adapter with one entry per ScreenVersion constant, in declaration order, each shown as
 * the constant's text in a single-label row. The items are built once in the constructor and never
 * change, so position n always maps to values()[n]. getItem returns the ScreenVersion itself and
 * getItemId returns its ordinal.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.piopublic.ScreenVersion;

public class ScreenVersionSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater inflater;
    private List<Item> items;

    public ScreenVersionSpinnerAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        items = new ArrayList<ScreenVersionSpinnerAdapter.Item>();
        for (ScreenVersion screenVersion : ScreenVersion.values()) {
            items.add(new Item(screenVersion));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).version;
    }

    @Override
    public long getItemId(int position) {
        ScreenVersion v = items.get(position).version;
        // A null version would get Integer.MIN_VALUE as its id. values() never holds null, so
        // every id is the ordinal, for example 0 at position 0.
        return (v == null ? Integer.MIN_VALUE : v.ordinal());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused. A row is inflated, and its label cached in a ViewHolder tag, only when
        // convertView is null, so every recycled view's tag must be a ViewHolder.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ethnicity, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.textview_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position).text);
        return convertView;
    }

    class ViewHolder {
        private TextView label;
    }

    class Item {

        public String text;
        public ScreenVersion version;

        public Item(ScreenVersion version) {
            this.version = version;
            // An item without a version gets a fixed placeholder label instead of a constant's
            // text.
            this.text = version != null ? version.toString() : "Screen version not selected";
        }
    }
}

/*
 * Base adapter for list views backed by a List of items. Subclasses supply createView and
 * createHolder; getView inflates a view once, stores its ViewHolder in the view's tag and rebinds
 * that holder for each recycled view. The list can be replaced through setItems or updateItems,
 * and either one turns null into an empty list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * Builds on top of BaseAdapter to reduce boilerplate code.
 * 
 * @param <T> The type of each item in the collection.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	
	protected Context context;
	protected List<T> items;

	private LayoutInflater inflater;

	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<T>(0);
	}

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Skips the change notification because the adapter is still being constructed.
		updateItems(items, true);
	}
	
	protected abstract View createView(LayoutInflater inflater, ViewGroup parent);
	protected abstract ViewHolder createHolder(View view);
	
	public void setItems(List<T> items) {
		updateItems(items, false);
	}
	
	public void updateItems(List<T> items, boolean skipNotify) {
		if (items == null) {
			items = new ArrayList<T>(0);
		}
		// The list is stored by reference, not copied, so later changes to the caller's list reach
		// the adapter once it is notified.
		this.items = items;
		
		if (!skipNotify) {
			notifyDataSetChanged();
		}
	}
	public T itemAt(int position) {
		return items.get(position);
	}
	public List<T> getItemList() {
		return items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so item ids cannot tell rows apart.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = createView(inflater, parent);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			// A recycled view must come from this adapter's getView, since only those views carry
			// a ViewHolder in their tag.
			holder = (ViewHolder)view.getTag();
		}
		
		holder.bind(position);
		
		return view;
	}

	public interface ViewHolder {
		void bind(int position);
	}
}

package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import print.io.R;

/**
 * A dialog fragment with a title, a cancel button and any number of
 * selectable items.
 * 
 * @param <T>
 *            Data item type.
 */
public class SingleChoiceDialog<T> extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Callback interface.
	 * 
	 * @param <T>
	 *            Data item type.
	 */
	public interface Callback<T> {

		/**
		 * One of the items got selected.
		 * 
		 * @param position
		 *            The selected item position.
		 * @param item
		 *            The selected item.
		 */
		void onItemSelected(int position, T item);

		/**
		 * The dialog is dismissed.
		 */
		void onDismissed();

	}

	/**
	 * Item view factory interface.
	 * 
	 * @param <T>
	 *            Data object type.
	 */
	public interface ItemViewFactory<T> {

		/**
		 * Create a view to be presented in the content layout.
		 * 
		 * @param inflater
		 *            The inflater.
		 * @param parent
		 *            Parent view group.
		 * @param item
		 *            The associated data object.
		 * @return The view.
		 */
		View createItemView(LayoutInflater inflater, ViewGroup parent, T item);

		/**
		 * Create an extra view (divider) to be presented in the content layout.
		 * 
		 * @param inflater
		 *            The inflater.
		 * @param parent
		 *            Parent view group.
		 * @return The view or <code>null</code>.
		 */
		View createExtraView(LayoutInflater inflater, ViewGroup parent);

	}

	/**
	 * The callback.
	 */
	private Callback<T> callback;

	/**
	 * The view factory.
	 */
	private ItemViewFactory<T> itemViewFactory;

	/**
	 * The data items.
	 */
	private List<T> items;

	/**
	 * The title view.
	 */
	private TextView titleView;

	/**
	 * The title.
	 */
	private String title;

	/**
	 * The content layout.
	 */
	private LinearLayout contentLayout;

	/**
	 * The inflater.
	 */
	private LayoutInflater inflater;

	/**
	 * Set dialog tittle.
	 * 
	 * @param title
	 *            The title.
	 */
	public void setTitle(String title) {
		// The title is stored so onCreateView can apply it if the view does not exist yet.
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			// The title view is hidden when the title is blank.
			ProductTypes.setVisibilityByFlag(
					StringUtils.isNotBlank(title), titleView);
		}
	}

	/**
	 * Set data items.
	 * 
	 * @param items
	 *            The data item list.
	 */
	public void setItems(List<T> items) {
		this.items = items;

		// This does nothing until onCreateView has set the layout and inflater; onCreateView
		// rebuilds the views then.
		rebuildItemViews();
	}

	/**
	 * Set the item view factory.
	 * 
	 * @param itemViewFactory
	 *            The factory.
	 */
	public void setItemViewFactory(ItemViewFactory<T> itemViewFactory) {
		this.itemViewFactory = itemViewFactory;
	}

	/**
	 * Set the dialog callback.
	 * 
	 * @param callback
	 *            The callback to set.
	 */
	public void setCallback(Callback<T> callback) {
		this.callback = callback;
	}

	/**
	 * Rebuild item views based on items list, factory and current context.
	 */
	private void rebuildItemViews() {
		// items may be set before the view exists, so the build is deferred until both the layout
		// and the inflater are present.
		if (contentLayout != null && inflater != null) {
			contentLayout.removeAllViews();

			if (items != null) {
				for (int i = 0; i < items.size(); ++i) {
					final T item = items.get(i);
					final int position = i;
					// itemViewFactory must be set before items render, otherwise this throws
					// NullPointerException.
					View view = itemViewFactory.createItemView(inflater,
							contentLayout, item);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (callback != null) {
									callback.onItemSelected(position, item);
								}
							}

						});
						contentLayout.addView(view);

						// Dividers are added only between items. An item whose view is null adds
						// no divider.
						if (i < items.size() - 1) {
							View divider = itemViewFactory.createExtraView(
									inflater, contentLayout);
							if (divider != null) {
								contentLayout.addView(divider);
							}
						}
					}
				}
			}

		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The callback runs for back-press and outside-touch cancels, in addition to the cancel
		// button.
		super.onCancel(dialog);
		if (callback != null) {
			callback.onDismissed();
		}
	}

	private void dismissWithCallback() {
		dismiss();
		if (callback != null) {
			callback.onDismissed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_cancel) {
			dismissWithCallback();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is attached to the container and the returned root is used.
		View view = inflater.inflate(R.layout.dialog_single_choice, container);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.dialog_title);
		contentLayout = (LinearLayout) view
				.findViewById(R.id.layout_content_items);

		// Applies any title and items set before the view was created.
		setTitle(title);
		rebuildItemViews();

		return view;
	}

}

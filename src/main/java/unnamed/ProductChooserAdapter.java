/*
 * Shows products as rows with a name and a featured image, and filters them by name text. The
 * first filtering copies the current items into originalProducts. Each later filtering starts from
 * that copy rather than from the previous result. publishResults then swaps the adapter's items
 * for the filtered list. The lock guards the copies, because Filter runs performFiltering on a
 * worker thread and publishResults on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.Product;
import print.io.imageloader.MyImageView;

public class ProductChooserAdapter extends BaseListAdapter<Product> implements Filterable {

	/** A copy of the original products, made on the first filtering */
	private ArrayList<Product> originalProducts;

	private ProductFilter filter;

	private final int imageSize;
	
	/**
	 * White keeps the row's default look. Any other color also switches the row background and
	 * hides the two dummy views in bind.
	 */
	private int textColor = Color.WHITE;
	
	private final Object lock = new Object();
	
	class ProductViewHolder implements ViewHolder {
		private TextView nameView;
		private MyImageView imageView;
		private View itemView;
		
		public ProductViewHolder(View itemView) {
			this.itemView = itemView;
			nameView = (TextView) itemView.findViewById(R.id.textview_product);
    		imageView = (MyImageView) itemView.findViewById(R.id.imageview_product);
		}

		@Override
		public void bind(int pos) {
			Product product = itemAt(pos);
			nameView.setText(product.getName());
			nameView.setTextColor(textColor);
			if (textColor != Color.WHITE) {
				itemView.setBackgroundResource(R.drawable.bg_selector_white);
				itemView.findViewById(R.id.dummy1).setVisibility(View.GONE);
				itemView.findViewById(R.id.dummy2).setVisibility(View.GONE);
			}

			ImageLoader.loadImage(
	                context, 
	                product.getFeaturedImage(), 
	                imageView, 
	                R.drawable.placeholder_search_product, 
	                imageSize, 
	                null);
		}
	}
	
	public ProductChooserAdapter(Activity activity, List<Product> products) {
		super(activity, products);
		// The screen width is the size requested for each product image.
		imageSize = ProductTypes.getScreenWidth(activity);
	}
	
	public ProductChooserAdapter(Activity activity, List<Product> products, int textColor) {
		this(activity, products);
		this.textColor = textColor;
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.list_item_choose_product, parent, false);
	}
	
	@Override
	protected ViewHolder createHolder(View itemView) {
		return new ProductViewHolder(itemView);
	}
	
	/**
     * <p>Keeps the products whose normalized name contains the
     * normalized constraint.</p>
     */
    class ProductFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is taken only once, so later filterings do not see items set after the
            // first one.
            if (originalProducts == null) {
                synchronized (lock) {
                    originalProducts = new ArrayList<Product>(items);
                }
            }

            // A null or empty constraint restores a copy of the full snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Product> list;
                synchronized (lock) {
                    list = new ArrayList<Product>(originalProducts);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // The constraint and each name go through the same toLowerOrNull step. contains
                // then matches the constraint anywhere in the name, not only at its start.
                String prefixString = StringUtils.toLowerOrNull(prefix.toString());

                ArrayList<Product> values;
                synchronized (lock) {
                    values = new ArrayList<Product>(originalProducts);
                }

                final int count = values.size();
                final ArrayList<Product> newValues = new ArrayList<Product>();

                for (int i = 0; i < count; i++) {
                    final Product value = values.get(i);
                    // A product with a null name matches no text.
                    final String valueText = StringUtils.toLowerOrNull(value.getName());
                    
                    if (valueText != null && valueText.contains(prefixString)) {
                        newValues.add(values.get(i));
                    }

                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            items = (ArrayList<Product>) results.values;
            // An empty result invalidates the data set rather than reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    
	@Override
	public Filter getFilter() {
		// Created once and reused for every filtering call.
		if (filter == null) {
            filter = new ProductFilter();
        }
        return filter;
	}
	
}

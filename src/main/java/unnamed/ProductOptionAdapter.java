/*
 * Grid adapter for product build options. Each cell shows the option's image, then either its name
 * or a photo count, with a selection background on the chosen position. Cell width divides the
 * screen width by the column count, and image height is 240 dp divided by the columns.
 * setSelectedPosition stores the choice and invalidates the list, so bind redraws the highlight on
 * every cell.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import print.io.PIO;
import print.io.R;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.imageloader.MyImageView;

public class ProductOptionAdapter extends BaseListAdapter<ProductBuildOption> {

    private int imageType;
    private int itemWidth;
    private int itemHeight;
    private boolean showNames;
    private final int touchOffset = 60;
    private Resources resources;
    /**
     * -1 means nothing is selected, because no position equals it.
     */
    int selectedPosition = -1;

    public ProductOptionAdapter(Context context, List<ProductBuildOption> items, int imageType, int columns, boolean showNames) {
        super(context, items);
        this.imageType = imageType;
        this.showNames = showNames;

        resources = context.getResources();
        itemWidth = ProductTypes.getScreenWidth(context) / columns;
        // Integer division happens before the dp conversion: 3 columns give 80 dp, and 7 columns
        // give 34 dp.
        itemHeight = ProductTypes.dpToPx(context, 240 / columns);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_custom_step_product_layout, parent, false);
    }

    @Override
    protected ViewHolder createHolder(View view) {
        return new ItemViewHolder(view);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Invalidating rather than just notifying a change makes the list rebuild its views, so
        // the old highlight is removed.
        notifyDataSetInvalidated();
    }

    class ItemViewHolder implements ViewHolder {

        public MyImageView photoView;
        public View itemView;
        public TextView countView;
        public ProgressBar progressBar;

        public ItemViewHolder(View itemView) {
            this.itemView = itemView;

            // Fixes the cell to the column width and lets its height follow the content.
            this.itemView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));

            photoView = (MyImageView) itemView.findViewById(R.id.imageview_phone_case);
            // Gives the image the fixed height computed for the column count.
            photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight));

            countView = (TextView) itemView.findViewById(R.id.textview_phone_photos_count);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        @Override
        public void bind(int position) {
            photoView.setLoadingView(progressBar);

            ProductBuildOption item = (ProductBuildOption) getItem(position);
            
            // Only the first cell is eligible for the preview, and only when the config passes an
            // image thumbnail and has at least one image URI.
            if (PIO.getConfig().isPassedImageThumb() && position == 0 && ProductTypes.isNotEmpty(PIO.getConfig().getImageUris())) {
                final String url = StringUtils.toLowerOrNull(item.getImageUrl());
                // For these wall-art product images, the first passed image is shown in place of
                // the stock product picture.
                if (url.contains("canvaswraps") || url.contains("framedprints") ||
                        url.contains("acrylicprints") || url.contains("metalprints")) {

                    ImageLoader.loadImage(context, PIO.getConfig().getImageUris().get(0), photoView, imageType, itemWidth, null);
                } else {
                    ImageLoader.loadImage(context, item.getImageUrl(), photoView, imageType, itemWidth, null);
                }
            } else {
                ImageLoader.loadImage(context, item.getImageUrl(), photoView, imageType, itemWidth, null);
            }

            if (showNames) {
                countView.setText(item.getName());
            } else {
                // The count comes from the first space response only, so options whose pages
                // differ are labelled by their first page.
                final List<SpaceResponse> spaceResponses = items.get(position).getSpaceResponses();
                final int photosCount = spaceResponses.get(0).getImageLayersCount();
                // The quantity picks the plural form, and the same number fills the format, for
                // example "3 Photos".
                countView.setText(resources.getQuantityString(R.plurals.Photos, photosCount, photosCount));
            }

            if (position == selectedPosition) {
                // Keeps the cell's padding when the background is swapped, so the content does not
                // shift on selection.
                ProductTypes.setBackgroundKeepPadding(itemView, R.drawable.bg_selection_global);
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}

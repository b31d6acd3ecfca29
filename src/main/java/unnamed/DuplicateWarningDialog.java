/*
 * Shows a warning dialog about the current image selection and offers two actions: add more images
 * or duplicate. The constructor packs product type, selected count and variant size into the
 * arguments Bundle, and onCreateView reads them back into fields before building the view.
 * onCreateView routes both action views to this fragment's onClick, puts the count and size into
 * the title, and gives the duplicate action an icon chosen from the product type. Each click
 * dismisses the dialog first and then tells the listener, if one is set.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.Constants;
import print.io.R;

public class DuplicateWarningDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional; when null, a click only dismisses the dialog.
     */
    private DuplicateListener listener;
    /**
     * These three fields hold zero until onCreateView copies them from the arguments.
     */
    private int productType;
    private int selectedCount;
    private int variantSize;

    public DuplicateWarningDialog() {
    }

    /**
     * Values go into the arguments rather than straight into the fields, so onCreateView is the
     * only place that sets the fields.
     */
    public DuplicateWarningDialog(int productType, int selectedCount, int variantSize) {
        Bundle arguments = new Bundle();
        arguments.putInt("productType", productType);
        arguments.putInt("selectedCount", selectedCount);
        arguments.putInt("variantSize", variantSize);
        setArguments(arguments);
    }

    // Magnetgrams only get an icon for sizes 4, 6 and 9; any other size leaves the view unchanged.
    private void applyDuplicateIcon(TextView textView) {
        // Each branch passes zeros for left, right and bottom, so the chosen icon sits above the
        // text with nothing on the other sides.
        if (productType == Constants.ProductIds.THICK_PRINTS) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_thick_prints_duplicate, 0, 0);
        } else if (productType == Constants.ProductIds.COASTERS) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_coasters_4_duplicate, 0, 0);
        } else if (productType == Constants.ProductIds.STONE_COASTERS) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_stone_coasters_duplicate, 0, 0);
        } else if (productType == Constants.ProductIds.MINIBOOKS) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_minibooks_duplicate, 0, 0);
        } else if (productType == Constants.ProductIds.MAGNETGRAMS) {
            if (variantSize == 4) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_magnetgram_4_duplicate, 0, 0);
            } else if (variantSize == 6) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_magnetgram_6_duplicate, 0, 0);
            } else if (variantSize == 9) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_magnetgram_9_duplicate, 0, 0);
            }
        } else if (productType == Constants.ProductIds.PLAIN_DUPLICATE_PRODUCT) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_duplicate, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tinybooks_duplicate, 0, 0);
        }
    }

    public void setListener(DuplicateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The dialog is dismissed before the listener runs, so the listener acts on a closed
        // dialog.
        if (id == R.id.textview_add_more_images) {
            dismiss();
            if (listener != null) {
                listener.onAddMoreImages();
            }
        } else if (id == R.id.textview_duplicate) {
            dismiss();
            if (listener != null) {
                listener.onDuplicate();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments from the three-argument constructor; the keys must match the ones
        // written there.
        productType = getArguments().getInt("productType");
        selectedCount = getArguments().getInt("selectedCount");
        variantSize = getArguments().getInt("variantSize");
        View view = inflater.inflate(R.layout.dialog_books_less_photos, container);
        view.findViewById(R.id.textview_add_more_images).setOnClickListener(this);
        view.findViewById(R.id.textview_duplicate).setOnClickListener(this);
        TextView titleView = ((TextView) view.findViewById(R.id.textview_title));
        // The format string receives the count first and the size second, for example 3 and 9.
        titleView.setText(getString(R.string.selected_images, selectedCount, variantSize));
        applyDuplicateIcon(((TextView) view.findViewById(R.id.textview_duplicate)));
        return view;
    }

    /**
     * Callbacks for the two buttons; each runs at most once per click, after dismissal.
     */
    public interface DuplicateListener {
        void onDuplicate();

        void onAddMoreImages();
    }
}

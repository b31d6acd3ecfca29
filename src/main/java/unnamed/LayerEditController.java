/*
 * Handles a single tap on a layer of the product view. It stores the view and the tapped layer,
 * selects the layer, and opens a choice dialog unless one is already showing. The chosen entry
 * goes to handleDialogChoice, which does one of three things: opens the layout picker; loads the
 * layer's photo and opens a LayerEditDialog whose save copies edits back into the layer; or opens
 * the replace-photo drawer. The productView and layer fields are shared state, set by each tap and
 * read later by the dialog and bitmap callbacks. A nested class holds charset constants.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import print.io.ActivityCustomizePhotobook;
import print.io.Constants;
import print.io.R;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.superactivities.SuperActivityCustomize;
import print.io.view.CustomizeProductView;

public class LayerEditController implements CustomizeProductView.SingleTapListener {

    @Override
    public void onSingleTap(CustomizeProductView productView, String layerId) {
        // Both fields are overwritten on every tap, even while the dialog is open, so a later
        // choice acts on the most recently tapped layer.
        this.productView = productView;
        this.layer = productView.getSpace().getLayerById(layerId);
        productView.setSelectedLayer(layer);
        if(!editing)showChangeDialog();
    }

    CustomizeProductView productView;
    Layer layer;
    /**
     * True from the moment the choice dialog is built until it is dismissed or an entry is picked;
     * it stops repeated taps from opening a second dialog.
     */
    boolean editing;

    private void showChangeDialog() {
        editing = true;
        final FragmentActivity activity = productView.getFragmentActivity();
        // The template entry list and the photo entry list, merged below.
        List<String> options1 = new ArrayList<String>(1);
        options1.add(activity.getString(R.string.change_book_template));
        List<String> options2 = new ArrayList<String>(2);
        options2.add(activity.getString(R.string.edit_photo));
        options2.add(activity.getString(R.string.replace_photo));
        final SingleChoiceDialog<String> dialog = new SingleChoiceDialog<String>();
        // One list, the template entry first, with separator views between the entries.
        options1.addAll(options2);
        dialog.setItems(options1);
        // Separator rows come from createExtraView, and entry rows from a two-column layout whose
        // text view shows the entry.
        dialog.setItemViewFactory(new SingleChoiceDialog.ItemViewFactory<String>() {
            @Override
            public View createExtraView(LayoutInflater inflater, ViewGroup root) {
                return inflater.inflate(R.layout.item_dialog_separator, root, false);
            }

            @Override
            public View createItemView(LayoutInflater inflater, ViewGroup root, String text) {
                View rootView = inflater.inflate(R.layout.item_dialog_single_choice_two_columns, root, false);
                TextView textView = (TextView) rootView.findViewById(R.id.item_text);
                textView.setText(text);
                return rootView;
            }
        });

        dialog.setCallback(new SingleChoiceDialog.Callback<String>() {
            @Override
            public void onDismissed() {
                // Clears the flag so the next tap can open a dialog again, and drops the selection
                // when the host is a customize activity.
                editing = false;
                if(dialog.getActivity() instanceof SuperActivityCustomize){
                ((SuperActivityCustomize)dialog.getActivity()).getCustomizeView().clearSelection();
            }
            }

            @Override
            public void onItemSelected(int position, String text) {
                // The choice is handled before dismiss, because handleDialogChoice reads
                // dialog.getActivity(). The template entry is -1, the photo entries 0 and 1.
                handleDialogChoice(dialog, position - 1);
                // Reset before dismiss so that the next tap can open the dialog again.
                editing = false;
                dialog.dismiss();
                if(dialog.getActivity()instanceof SuperActivityCustomize){
                    ((SuperActivityCustomize)dialog.getActivity()).getCustomizeView().clearSelection();
                }
            }
        });
        // A touch outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(activity.getSupportFragmentManager(), SingleChoiceDialog.class.getName());
    }

    void handleDialogChoice(DialogFragment dialog, int which) {
        final FragmentActivity activity = dialog.getActivity();

        // The selection is cleared before acting on the choice; the layer stays in the layer field
        // for the callbacks below.
        if(dialog.getActivity()instanceof SuperActivityCustomize){
            ((SuperActivityCustomize)dialog.getActivity()).getCustomizeView().clearSelection();
        }
        switch(which){
            // -1 is the template entry; 0 and 1 are the photo entries.
            case -1:
                if(activity instanceof ActivityCustomizePhotobook){
                    ((ActivityCustomizePhotobook)activity).onClickLayout(null);
                }
                break;
            case 0:
                // With no container nothing is loaded and no edit dialog opens. The photo path is
                // the app's external photos directory plus the photo's unique id and ".jpg". Half
                // the screen width is passed as the load size, for example 540 for a 1080-pixel
                // screen.
                LayerImageContainer container = layer.getContainer();
                if(container != null)ImageLoader.loadBitmap(activity,
                        activity.getExternalFilesDir(Constants.Directories.PHOTOS).getAbsolutePath()
                                + File.separatorChar
                                + container.photoData.getUniqueId()
                                + ".jpg", ProductTypes.getScreenWidth(activity)/2,
                        new BitmapLoadListener() {
                    @Override
                    public void onBitmapLoaded(BitmapHolder holder) {
                        // A null holder means no bitmap came back, so no dialog is shown.
                        if(holder != null){
                            final Bitmap bitmap = holder.getBitmap();
                            int rotation = holder.getRotation();
                            LayerEditDialog dialog = new LayerEditDialog();
                            dialog.setEditCallback(new LayerEditDialog.EditCallback() {
                                @Override
                                public void onCancelled() {
                                    // The bitmap is recycled only if it has not been recycled
                                    // already; then the highlight is removed.
                                    if(bitmap != null && !bitmap.isRecycled()){
                                        bitmap.recycle();
                                    }
                                    productView.clearHighlight();
                                }

                                @Override
                                public void onSave(LayerImageContainer container) {
                                    // Edits are copied into the layer's existing container rather
                                    // than replacing it. Then postInvalidate asks for a redraw,
                                    // which Android allows from any thread.
                                    layer.getContainer().copyFrom(container);
                                    productView.postInvalidate();
                                }
                            });
                            // The dialog gets the bitmap with its rotation, the view's global
                            // scale and the selected color; the false flag is passed as is.
                            dialog.loadLayer(layer, bitmap, rotation, productView.getGlobalScale(), false, productView.getSelectedColor());
                            dialog.show(activity.getSupportFragmentManager(), null);
                        }
                    }
                });
                break;
            case 1:
                if(activity instanceof ActivityCustomizePhotobook){
                    ((ActivityCustomizePhotobook)activity).showReplacePhotoDrawer(layer);
                }
                break;
            // Any other value does nothing.
            default:
        }
    }

    /**
     * All six names are charsets that every Java platform must support, so forName does not fail
     * when this class loads.
     */
    public static class Charsets {
        public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
        public static final Charset US_ASCII = Charset.forName("US-ASCII");
        public static final Charset UTF_16 = Charset.forName("UTF-16");
        public static final Charset UTF_16BE = Charset.forName("UTF-16BE");
        public static final Charset UTF_16LE = Charset.forName("UTF-16LE");
        public static final Charset UTF_8 = Charset.forName("UTF-8");

        /**
         * A null charset means the platform default.
         */
        public static Charset orDefault(Charset charset) {
            return charset == null ? Charset.defaultCharset() : charset;
        }
    }
}

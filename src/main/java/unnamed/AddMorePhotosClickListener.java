/*
 * Forwards a click on the add-more-photos control to the screen hosting the adapter. The adapter's
 * context is cast to the customize-product activity, and that activity's handler is called with
 * the clicked view.
 */
package unnamed;

import android.view.View;

import print.io.ActivityCustomizeProduct;

class AddMorePhotosClickListener implements View.OnClickListener {
    final SelectedPhotosAdapter adapter;

    AddMorePhotosClickListener(SelectedPhotosAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ((ActivityCustomizeProduct) adapter.getContext()).onClickAddMorePhotos(view);
    }
}

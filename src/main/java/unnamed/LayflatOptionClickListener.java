/*
 * Click handler for a single selection: the clicked view gets the selection background, the
 * previously selected view is cleared, and the clicked view's String tag becomes the host's
 * subtitle.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import print.io.R;

class LayflatOptionClickListener implements android.view.View.OnClickListener {
    final LayflatPhotobookStep owner;
    private View selectedView;

    LayflatOptionClickListener(LayflatPhotobookStep owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ProductTypes.setBackgroundKeepPadding(view, R.drawable.bg_selection_global);

        // Clicking the current selection again keeps its highlight instead of clearing it.
        if (selectedView != null && selectedView != view) {
            selectedView.setBackgroundColor(Color.TRANSPARENT);
        }

        selectedView = view;

        // report the tag of the selected view
        final String name = (String)view.getTag();
        owner.source.setSubtitle(name);
    }
}

/*
 * Highlights the clicked view with the selection background, resets the previously selected view
 * to transparent, and shows the clicked view's String tag as the subtitle of the host's source.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import print.io.R;

/**
 * This OnClickListener keeps track of the last selected view to change its background to transparent.
 */
class SelectionHighlightClickListener implements View.OnClickListener {
        final SizeOnlySteps host;
        private View selectedView;

        SelectionHighlightClickListener(SizeOnlySteps host) {
            this.host = host;
        }

        @Override
        public void onClick(View view) {
            ProductTypes.setBackgroundKeepPadding(view, R.drawable.bg_selection_global);
            // Clicking the already selected view keeps its highlight; a tag of a type other than
            // String makes the cast below throw ClassCastException.
            if (selectedView != null && selectedView != view) {
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            }
            selectedView = view;
            String color = (String) view.getTag();
            host.source.setSubtitle(color);
        }
    }

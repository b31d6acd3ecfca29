/*
 * Click handler for option tiles: highlights the tapped view, clears the previous highlight, and
 * passes the view's string tag to the advisor's source as the subtitle.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import print.io.R;

class OptionClickListener implements View.OnClickListener{

    final BaseOptionAdvisor adapter;
    private View selectedView;

    OptionClickListener(BaseOptionAdvisor adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ProductTypes.setBackgroundKeepPadding(v, R.drawable.bg_selection_global);
        // Tapping the already selected view keeps its highlight.
        if (null != selectedView && selectedView != v)
            selectedView.setBackgroundColor(Color.TRANSPARENT);
        selectedView = v;
        String value = (String)v.getTag();
        adapter.source.setSubtitle(value);
    }

}

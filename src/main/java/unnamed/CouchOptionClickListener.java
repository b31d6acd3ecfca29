/*
 * Click handler for option items that highlights the clicked view, clears the previous highlight,
 * and sets the session subtitle from the view's tag.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import print.io.R;

class CouchOptionClickListener implements View.OnClickListener {
	final CouchOptionStep owner;
	
	CouchOptionClickListener(CouchOptionStep owner) {
		this.owner = owner;
	}
	
	private View selectedView;
	
	@Override
	public void onClick(View view) {
		
		ProductTypes.setBackgroundKeepPadding(view, R.drawable.bg_selection_global);
		
		// Clicking the already selected view again keeps its highlight.
		if(selectedView != null && selectedView != view) {
			selectedView.setBackgroundColor(Color.TRANSPARENT);
		}
		selectedView = view;
		
		String optionName = (String) view.getTag();
		owner.session.setSubtitle(optionName);
		
	}
	
}

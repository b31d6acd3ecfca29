package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter listing one title per page of a multi-page product; position n is page n.
 */
public class PageTitleAdapter extends ArrayAdapter<String> {

	public PageTitleAdapter(Context context, List<String> titles) {
		// Uses the same spinner layouts as PageSelectorAdapter, but titles are shown exactly as
		// given.
		super(context, android.R.layout.simple_spinner_item, titles);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}

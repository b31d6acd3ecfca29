package unnamed;

import android.content.Context;

import print.io.R;

/**
 * Labels of the photobook pages that take photos: the cover, the spreads in between (two pages
 * each) and the back cover.
 */
public class PageLabelProvider {

	private final Context context;
	private final int sheets;

	public PageLabelProvider(Context context, int sheets) {
		this.context = context;
		this.sheets = sheets;
	}

	public String getPageLabel(int index) {
		if (index == 0) {
			return context.getString(R.string.page_label_cover);
		}
		// This check comes after the cover check, so with one sheet, index 0 is still labelled as
		// the cover.
		if (index == sheets - 1) {
			return context.getString(R.string.page_label_back_cover);
		}
		// Index n covers pages 2n-1 and 2n; for example, index 3 gives pages 5 and 6.
		return context.getString(R.string.page_label_pages, 2 * index - 1, 2 * index);
	}
}

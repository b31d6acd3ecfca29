package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import print.io.PIO;

import unnamed.ProductTypes;

/**
 * A view that uses a designated font option that is appropriate for dialogs.
 */
public class DialogFont extends TextView {
	
	/**
	 * Creates an instance with context and attributes.
	 * @param context the context
	 * @param attributes the attributes to apply
	 */
	public DialogFont(Context context, AttributeSet attributes) {
		super(context, attributes);
		// apply the configured bold font
		ProductTypes.setTypefaceFromAsset(this, PIO.getConfig().getFontPathInAssetsBold());
	}
}

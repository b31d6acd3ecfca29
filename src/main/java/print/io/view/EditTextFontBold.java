package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import print.io.PIO;

import unnamed.ProductTypes;

/**
 * A view that uses the app's config font option by default with bold stroke.
 */
public class EditTextFontBold extends EditText {
	
	/**
	 * Creates an instance with context.
	 * @param context the context
	 */
	public EditTextFontBold(Context context) {
		this(context, null);
	}

	/**
	 * Creates an instance with context and attributes.
	 * @param context the context
	 * @param attributes attributes to apply (may be null)
	 */
	public EditTextFontBold(Context context, AttributeSet attributes) {
		// Passing editTextStyle keeps the platform EditText look instead of a plain TextView
		// style.
		this(context, attributes, android.R.attr.editTextStyle);
	}

	/**
	 * Creates an instance with context, style, and attributes.
	 * @param context the context
	 * @param attributes attributes to apply (may be null)
	 * @param defaultStyle default style from XML file
	 */
	public EditTextFontBold(Context context, AttributeSet attributes, int defaultStyle) {
		super(context, attributes, defaultStyle);
		// apply the configured bold font
		ProductTypes.setTypefaceFromAsset(this, PIO.getConfig().getFontPathInAssetsBold());
	}	
}

/*
 * AutoCompleteTextView that, after normal construction, sets its typeface from the light font
 * asset path in the PIO config. The shorter constructors chain to the three-argument one with the
 * platform auto-complete style, so every path applies the font.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import print.io.PIO;

import unnamed.ProductTypes;

public class AutoCompleteTextViewFont extends AutoCompleteTextView {

    public AutoCompleteTextViewFont(Context context) {
        this(context, null);
    }

    public AutoCompleteTextViewFont(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public AutoCompleteTextViewFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ProductTypes.setTypefaceFromAsset(this, PIO.getConfig().getFontPathInAssetsLight());
    }
}

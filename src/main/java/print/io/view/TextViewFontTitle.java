/*
 * Applies the title typeface from the global PIO config while each view is built, whether from
 * code or from a layout.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import print.io.PIO;

import unnamed.ProductTypes;

/**
 * Text view that uses the configured title font.
 */
public class TextViewFontTitle extends TextView {

    public TextViewFontTitle(Context context) {
        // Passes null attributes so both constructors share the typeface step.
        this(context, null);
    }

    public TextViewFontTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProductTypes.setTypefaceFromAsset(this, PIO.getConfig().getFontPathInAssetsTitle());
    }
}

/*
 * Button that, after normal construction, sets its typeface from the title font asset path in the
 * PIO config; the shorter constructors chain to the three-argument one with the platform button
 * style, so every path applies it.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import print.io.PIO;

import unnamed.ProductTypes;

public class ButtonFontTitle extends Button {

    public ButtonFontTitle(Context context) {
        this(context, null);
    }

    public ButtonFontTitle(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ButtonFontTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ProductTypes.setTypefaceFromAsset(this, PIO.getConfig().getFontPathInAssetsTitle());
    }
}

/*
 * Stand-in for com.ortiz.touch.TouchImageView (Mike Ortiz's zoomable ImageView), which no registry
 * serves. The SDK calls only what an ImageView has, so it is a plain ImageView: the full-screen
 * image preview.
 */
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

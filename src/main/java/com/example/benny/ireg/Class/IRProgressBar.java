/*
 * A ProgressBar subclass that, when created in code, uses the arrow_right drawable as its
 * background. show() makes it visible, and both dismiss() and hide() set it to GONE.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.example.benny.ireg.R;

public class IRProgressBar extends ProgressBar {
    public IRProgressBar(Context context) {
        super(context);
        layout(2,2,2,2);
        buildLayer();
        Drawable progressDrawable = ContextCompat.getDrawable(context, R.drawable.arrow_right);
        setBackground(progressDrawable);
    }

    public void dismiss() {
        // GONE also frees its layout space, unlike INVISIBLE.
        setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() { setVisibility(View.VISIBLE); }
}

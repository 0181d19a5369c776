/*
 * Builds a one-line table cell: a LinearLayout with a header background and a weighted TableRow
 * width, wrapping a single TextView. The constructor creates that TextView, and the padding,
 * colour and text size methods act on it. setPadding is overridden so padding goes to the text
 * rather than the layout, and setWidth changes only the weight.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.benny.ireg.R;

public class IRCell extends LinearLayout {
    TextView tv;
    TableRow.LayoutParams llp;
    float textSize;

    public IRCell(Context context, String text, float width) {
        super(context);

        // Width 0 with a weight lets the TableRow split its width among cells by weight.
        llp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,width);
        llp.setMargins(0, 0, 0, 0);

        this.setBackgroundResource(R.color.background_header_info);
        this.setLayoutParams(llp);

        tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(3, 5, 5,5);
        tv.setMaxLines(1);
        tv.setLines(1);
        this.addView(tv);

    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        tv.setPadding(left, top, right, bottom);
    }

    public void setTextColor(int colorID) {
        tv.setTextColor(colorID);
    }
    public void setWidth(float width) {
        // Changes the weight on the same params object already set on this view.
        this.llp.weight = width;
    }
    public float getTextSize() {
        return this.tv.getTextSize();
    }
    public void setTextSize(float textSize) {
        this.tv.setTextSize(textSize);
    }
}

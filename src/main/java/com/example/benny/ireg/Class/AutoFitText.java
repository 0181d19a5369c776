/*
 * Scales this view's text size so the current text fits its width and height. refitText
 * binary-searches a size in pixels between fixed bounds. It sets each candidate on a private
 * off-screen TextView, measures it, and applies the last size that measured small enough to this
 * view. A refit runs once after the first global layout, whenever onSizeChanged sees a new size,
 * and in setText once the view has a nonzero size. Calling setSingleLine, or setMaxLines with 1,
 * makes the search fit width first instead of height.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoFitText extends AppCompatTextView {
    /**
     * Search bounds in pixels. refitText divides each candidate by the scaled density before
     * applying it as sp, which gives the same pixel count back; for example, 205 px at density 3
     * is applied as about 68.3 sp.
     */
    private final int MIN_TEXT_SIZE = 10;
    private final int MAX_TEXT_SIZE = 400;
    private boolean mSingleLine = false;
    /**
     * The search stops once hi - lo is at most this. From the 390-wide start, that takes ten
     * halvings, since 390/512 is about 0.76 but 390/1024 is about 0.38.
     */
    private final float mThreshold;
    private final float mScaledDensityFactor;
    private TextView mTestView;
    private Paint mTestPaint;

    public AutoFitText(Context context) {
        this(context, null);
    }

    public AutoFitText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mThreshold = 0.5f;
        mScaledDensityFactor = context.getResources().getDisplayMetrics().scaledDensity;

        mTestView = new TextView(context);
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());

        // Width and height are only known after the first layout pass, so the first fit waits for
        // it. Passing 0 as the old size makes onSizeChanged refit whenever either size is nonzero.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // Removing itself makes this a one-time fit; later fits come from onSizeChanged
                // and setText.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Each step halves the range from lo to hi. lo only ever takes sizes that measured strictly
     * inside the target, or the starting minimum, so lo rather than hi is applied at the end.
     */
    private void refitText(String text, int textWidth, int textHeight) {
        this.setMaxWidth(textWidth);

        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        int targetHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
        // The test view's width is capped at the content width, and measure(0, 0) passes
        // unspecified specs. The text therefore wraps at that width, and a larger font shows up as
        // a taller measured height.
        mTestView.setLayoutParams(
                new LinearLayout.LayoutParams(targetWidth, targetHeight));
        mTestView.setMaxWidth(targetWidth);

        // Bounds of the binary search over text sizes
        float hi = MAX_TEXT_SIZE;
        float lo = MIN_TEXT_SIZE;

        final float threshold = mThreshold; // How close we have to be

        if (!mSingleLine) {
            // The first candidate is (400 + 10) / 2 = 205. If that is too tall, the next is (205 +
            // 10) / 2 = 107.5; otherwise it is (400 + 205) / 2 = 302.5.
            while (hi - lo > threshold) {
                float size = (hi+lo)/2;
                mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / mScaledDensityFactor);
                mTestView.setText(text);
                mTestView.measure(0, 0);
                // An exact fit counts as too big, so lo keeps a size that measured strictly
                // shorter than the target.
                if (mTestView.getMeasuredHeight() >= targetHeight)
                    hi = size; // too big
                else
                    lo = size; // too small
            }

            // Check whether a single word is wider than the target width
            mTestPaint.setTextSize(lo);
            List<String> textLine = new ArrayList<String>();

            String words[] = text.split(" ");
            for(String w : words){
                Log.i("tag", "Word: " + w);
                textLine.add(w);
            }

            for(String word : textLine) {

                if(mTestPaint.measureText(word) >= targetWidth) {
                    List<String> mList = new ArrayList<>();
                }

            }
        } else {
            // Iterate until we find a size that is that small enough to by drawn in the given width
            while (hi - lo > threshold) {
                float size = (hi+lo)/2;
                mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / mScaledDensityFactor);
                mTestView.setText(text);
                mTestView.measure(0, 0);
                // Width is compared instead of height. Measured width can't pass the max width set
                // above, so reaching targetWidth marks a size as too big.
                if (mTestView.getMeasuredWidth() >= targetWidth)
                    hi = size; // too big
                else
                    lo = size; // too small
            }
            // The test view still holds the last candidate tried, which lies within the threshold
            // of lo, and that size is what gets checked against the height.
            mTestView.measure(0, 0);
            if (mTestView.getMeasuredHeight() > targetHeight) {
                // Starting hi at the width-fit size keeps the height search from picking anything
                // larger than the width allowed.
                hi = lo;
                lo = MIN_TEXT_SIZE;
                while (hi - lo > threshold) {
                    float size = (hi+lo)/2;
                    mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / mScaledDensityFactor);
                    mTestView.setText(text);
                    mTestView.measure(0, 0);
                    if (mTestView.getMeasuredHeight() >= targetHeight)
                        hi = size; // too big
                    else
                        lo = size; // too small
                }
            }
        }

        // Use lower bound text size
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, lo / mScaledDensityFactor);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            refitText(this.getText().toString(), w, h);
        }
    }

    @Override
    public void setText(final CharSequence text, BufferType type) {
        int targetWidth = this.getWidth();
        int targetHeight = this.getHeight();
        // Width and height are 0 until the first layout, construction included, so earlier calls
        // skip the fit and leave it to the layout listener.
        if (targetHeight > 0 && targetWidth > 0 && text != null && !text.equals("")) {
            refitText(text.toString(), targetWidth, targetHeight);
        }
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Any value other than 1 is passed on to the base class.
        if (maxlines != 1) {
            super.setMaxLines(maxlines);
        } else {
            // Going through the setSingleLine override also records mSingleLine, which picks the
            // search branch in refitText.
            this.setSingleLine(true);
        }
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // Only the flag changes here; the new mode is used at the next refit, from a size change
        // or setText.
        mSingleLine = singleLine;
        super.setSingleLine(singleLine);
    }
}

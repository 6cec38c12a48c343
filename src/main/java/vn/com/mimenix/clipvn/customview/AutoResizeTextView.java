/*
 * Shrinks a TextView's text size one pixel at a time until the text, measured as a single line,
 * fits the width inside the compound padding, never going below 8sp. mMaxTextSize holds the size
 * given by a caller or read in the constructor. Each resize starts again from that size, on every
 * text change and on every width change. The resize writes its result through super.setTextSize
 * while mResizing is set, so the starting size is kept.
 */
package vn.com.mimenix.clipvn.customview;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size (down to a minimum) until its text fits on one line of
 * the view's width; when the text or the width changes it starts again from the size it was
 * given.
 */
public class AutoResizeTextView extends TextView {
    /**
     * Lower bound in sp; each resize converts it to pixels with the current display metrics.
     */
    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    private boolean mResizing;

    public AutoResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mResizing) {
            // A caller's new size becomes the starting point for later resizes; writes made while
            // mResizing is set leave it alone.
            mMaxTextSize = getTextSize();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the one-line fit, so a height-only change is ignored.
        if (w != oldw) {
            resizeText(w);
        }
    }

    private void resizeText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        // Returns without measuring when there is no width yet (for example before layout), the
        // text is empty, or no starting size is known yet.
        if (available <= 0 || text == null || text.length() == 0 || mMaxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // Example: starting at 40px with a 21px floor, text too wide at 40, 39 and 38 but fitting
        // at 37 ends at 37; text that never fits stops the loop once size reaches 21 or less.
        while (size > minSize && paint.measureText(text, 0, text.length()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Skips the write when the fitted size already equals the current size.
        if (size != getTextSize()) {
            mResizing = true;
            // With a fractional floor, size can end one step below it (a floor of 16.5 ends the
            // loop at 16), so it is raised back to the floor.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
            mResizing = false;
        }
    }
}

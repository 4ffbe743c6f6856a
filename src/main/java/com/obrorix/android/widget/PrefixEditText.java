/*
 * An input field that shows fixed text before and after what the user types. The prefix is a start
 * compound drawable, so the field's layout reserves its width and the typed text begins after it.
 * The suffix is painted in onDraw just past the prefix and the text. Both use prefixPaint, which
 * copies the hint colour, text size and typeface. onDraw stores the first line's baseline before
 * calling super.onDraw, because the drawable is drawn inside super.onDraw and reads that value.
 */
package com.obrorix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class PrefixEditText extends TextInputEditText {

    public TextPaint prefixPaint = new TextPaint();
    public int baseline;
    public String suffix = "";
    public Rect textBounds = new Rect();
    public float textSize;
    public PrefixDrawable prefixDrawable = new PrefixDrawable();

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = getTextSize();

        prefixPaint.setColor(getCurrentHintTextColor());
        prefixPaint.setTextSize(textSize);
        prefixPaint.setTypeface(getTypeface());
        prefixPaint.setTextAlign(Paint.Align.LEFT);

        setCompoundDrawablesRelative(prefixDrawable, null, null, null);
    }

    /*
    Overriding this method to draw suffix text. This could work
    as a suffix drawable, similar to what we have set above for
    prefix.
    */
    @Override
    public void onDraw(Canvas canvas) {
        baseline = getLineBounds(0, textBounds);
        super.onDraw(canvas);
        // The suffix x is the width of the prefix plus the text, plus the left padding. For
        // example, padding 16 and a measureText("$ 25") of 40 give x = 56.
        int textWidth = (int) prefixPaint.measureText(
                prefixDrawable.prefix + getText().toString()
        );
        textWidth = textWidth + getPaddingLeft();
        canvas.drawText(suffix, textWidth, textBounds.bottom, prefixPaint);
    }

    /**
     * Sets the Prefix text to be drawn
     * @param prefix prefix string
     */
    public void setPrefix(String prefix) {
        prefixDrawable.setText(prefix);
        // setCompoundDrawablesRelative uses bounds that are already set, and setText has just
        // updated them. Re-setting the drawable therefore makes the view pick up the new prefix
        // width.
        setCompoundDrawablesRelative(prefixDrawable, null, null, null);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
        // Re-setting the drawable asks the view to lay out and redraw, so the new suffix is shown.
        setCompoundDrawablesRelative(prefixDrawable, null, null, null);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // prefixPaint is still null when the superclass constructor calls this method, because
        // field initializers run only after super() returns.
        if (prefixPaint != null) {
            prefixPaint.setTypeface(tf);
        }
        postInvalidate();
    }

    /*
    Custom Drawable for Prefix text
    */
    public class PrefixDrawable extends Drawable {
        public String prefix = "";

        /**
         * Sets the text to be drawn as drawable
         * @param prefix prefix string
         */
        public void setText(String prefix) {
            if (prefix == null) {
                return;
            }

            // A space is appended so the typed text does not touch the prefix. A null prefix
            // leaves the previous one in place.
            this.prefix = prefix + " ";

            setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());

            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawText(prefix, 0, baseline + canvas.getClipBounds().top, prefixPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            if (prefix == null) {
                return 0;
            }
            return (int) prefixPaint.measureText(prefix);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) textSize;
        }

        @Override
        public void setAlpha(int i) {
            // unused
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // unused
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

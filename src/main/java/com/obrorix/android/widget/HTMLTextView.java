/*
 * A TextView that renders its text as HTML with clickable links. Each constructor reparses, as
 * HTML, whatever text the superclass has already set (for example from layout attributes). setHtml
 * and setHtmlWithUnderline instead load a string resource, and setHtml also hides link underlines.
 */
package com.obrorix.android.widget;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HTMLTextView extends AppCompatTextView {

    public HTMLTextView(Context context) {
        super(context);
        applyHtml();
    }

    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyHtml();
    }

    public HTMLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyHtml();
    }

    /**
     * The text is read back as a plain string, so any spans already on it are dropped before
     * parsing. API 24 and later use the overload with a mode flag, because older versions have
     * only the one-argument form.
     */
    public final void applyHtml() {
        Spannable spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = (Spannable) Html.fromHtml(getText().toString(), Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = (Spannable) Html.fromHtml(getText().toString());
        }
        setText(spanned);
        // LinkMovementMethod makes the URL spans respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setHtml(int id) {

        // Resource id 0 means no resource, so the call leaves the current text unchanged.
        if (id == 0)
            return;

        Spannable spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = (Spannable) Html.fromHtml(getResources().getString(id), Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = (Spannable) Html.fromHtml(getResources().getString(id));
        }
        // Each link gets an extra span covering exactly its range. The URLSpan itself stays, so
        // links remain clickable.
        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : urls) {
            //span that hides the link underline
            UnderlineSpan underlineSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            };

            spanned.setSpan(underlineSpan, spanned.getSpanStart(span), spanned.getSpanEnd(span), 0);
        }
        setText(spanned);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does the same as setHtml but without the extra spans, so links keep URLSpan's default
     * underline.
     */
    public void setHtmlWithUnderline(int id) {

        if (id == 0)
            return;

        Spannable spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = (Spannable) Html.fromHtml(getResources().getString(id), Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = (Spannable) Html.fromHtml(getResources().getString(id));
        }
        setText(spanned);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

}

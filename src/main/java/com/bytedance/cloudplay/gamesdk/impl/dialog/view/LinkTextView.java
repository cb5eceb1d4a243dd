/*
 * Parses HTML text into spans and swaps each URLSpan for a ClickableSpan over the same characters,
 * which hands the span's URL to a listener.
 */
package com.bytedance.cloudplay.gamesdk.impl.dialog.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A hint text whose links (&lt;a href="..."&gt; in the text) are clickable and reported to a
 * listener with their URL, instead of being opened by the system.
 */
public class LinkTextView extends TextView {

    public interface OnLinkClickListener {
        void onLinkClick(View view, String url);
    }

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the HTML text. Each link in it calls the listener with its URL; with a null listener
     * the links do nothing.
     */
    public void setLinkText(String text, final OnLinkClickListener listener) {
        // Example: "Read <a href="u">terms</a>" gives the text "Read terms", with "terms" carrying
        // a URLSpan for "u".
        Spanned html = Html.fromHtml(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        // getSpans returns an array, so removing and adding spans inside the loop does not disturb
        // the iteration.
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // The URLSpan must go, because if it stayed in place its own click handler could open
            // the URL through the system instead of the listener.
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(widget, url);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
        // Without LinkMovementMethod, the TextView does not pass taps to ClickableSpans, so no
        // link would respond.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

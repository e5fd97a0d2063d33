/*
 * Wraps every URL found in the text it is given in a UrlSpan, plus a blue foreground span and a
 * transparent background span, then passes the spanned text to the superclass. Touches go through
 * a SpanLinkMovementMethod bound to this view. That method drives each span's press, release and
 * cancel, and a release calls the listener stored here.
 */
package com.zenlabex.android.bdd.zon.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClickableTextView extends TextView {
	/**
	 * Matches http or https case-insensitively: a host of letters, digits, dots and hyphens, then
	 * an optional port, any number of path segments and an optional query string.
	 */
	private static final Pattern URL_PATTERN = Pattern
			.compile("https?:\\/\\/[0-9a-zA-Z]([\\.\\-0-9a-zA-Z])*(:[0-9]+)?(\\/[\\-\\+\\*\\.\\,\\'\\\\\\(\\)\\[\\]a-zA-Z0-9:%\\$#_]*)*(\\/?\\?([\\-\\+\\*\\.\\,\\'\\\\\\(\\)\\[\\]\\$a-zA-Z0-9:;%#_=&]+))?",
					Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	UrlClickListener urlClickListener = null;

	public ClickableTextView(Context context) {
		super(context);

		// Each constructor installs the movement method so touches reach the spans. The view is
		// set non-focusable and the selection highlight made transparent, so the selection UrlSpan
		// sets stays invisible and only its colour change shows.
		setMovementMethod(new SpanLinkMovementMethod(this));
		setFocusable(false);
		setHighlightColor(0x00000000);
	}


	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setMovementMethod(new SpanLinkMovementMethod(this));
		setFocusable(false);
		setHighlightColor(0x00000000);
	}

	public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setMovementMethod(new SpanLinkMovementMethod(this));
		setFocusable(false);
		setHighlightColor(0x00000000);
	}

    public void setOnUrlClickListener(UrlClickListener listener) {
       this.urlClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            spannable.setSpan(new UrlSpan(this, url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xFF3399CC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new BackgroundColorSpan(0x00000000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The requested buffer type is ignored so the movement method always receives a Spannable
        // it can restyle.
        super.setText(spannable, BufferType.SPANNABLE);
    }
}

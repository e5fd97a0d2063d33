/*
 * A clickable span holding one matched URL, driven by SpanLinkMovementMethod instead of onClick.
 * onPress selects the span's range and recolours it orange. onRelease, only after a press,
 * notifies the owning text view's listener and restores blue. onCancel clears the press and the
 * selection and restores blue. Each restyle removes every colour span over the range before adding
 * new ones, so one foreground and one background span remain.
 */
package com.zenlabex.android.bdd.zon.view;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

class UrlSpan extends ClickableSpan {
    final ClickableTextView textView;
    private String url;
    private boolean visited;
    /**
     * Gates onRelease, so a release that follows a cancel, or that comes without a press on this
     * span, does nothing.
     */
    private boolean pressed;

    public UrlSpan(ClickableTextView textView, String url) {
        this.textView = textView;
        this.url = url;
        this.visited = false;
        this.pressed = false;
    }

    /**
     * Clicks are delivered through onRelease instead.
     */
    @Override
    public void onClick(View widget) {
        //do nothing
    }

    public void onPress(View widget, Spannable buffer) {
    	pressed = true;
        // The selection lets the movement method find this span later as the previously pressed
        // one.
        Selection.setSelection(buffer, buffer.getSpanStart(this), buffer.getSpanEnd(this));
        for(ForegroundColorSpan oldSpan : buffer.getSpans(buffer.getSpanStart(this), buffer.getSpanEnd(this), ForegroundColorSpan.class)) {
        	buffer.removeSpan(oldSpan);
        }
        for(BackgroundColorSpan oldSpan : buffer.getSpans(buffer.getSpanStart(this), buffer.getSpanEnd(this), BackgroundColorSpan.class)) {
        	buffer.removeSpan(oldSpan);
        }
        buffer.setSpan(new ForegroundColorSpan(0xFFFF9933), buffer.getSpanStart(this), buffer.getSpanEnd(this), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buffer.setSpan(new BackgroundColorSpan(0X00000000), buffer.getSpanStart(this), buffer.getSpanEnd(this), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void onRelease(View widget, Spannable buffer) {
        if(pressed == true) {
        	if(textView.urlClickListener != null) {
        		// The listener is read at release time, so it may be set after the text.
        		textView.urlClickListener.onUrlClick(widget, url);
        	}
        	
            visited = true;
            pressed = false;      
        
            for(ForegroundColorSpan oldSpan : buffer.getSpans(buffer.getSpanStart(this), buffer.getSpanEnd(this), ForegroundColorSpan.class)) {
            	buffer.removeSpan(oldSpan);
            }
            for(BackgroundColorSpan oldSpan : buffer.getSpans(buffer.getSpanStart(this), buffer.getSpanEnd(this), BackgroundColorSpan.class)) {
            	buffer.removeSpan(oldSpan);
            }
            buffer.setSpan(new ForegroundColorSpan(0xFF3399CC), buffer.getSpanStart(this), buffer.getSpanEnd(this), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buffer.setSpan(new BackgroundColorSpan(0X00000000), buffer.getSpanStart(this), buffer.getSpanEnd(this), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void onCancel(View widget, Spannable buffer) {
    	pressed = false;
    	
        // Dropping the selection stops the movement method from treating this span as pressed;
        // onRelease keeps it, so a later touch elsewhere cancels this span and reapplies the same
        // blue.
        Selection.removeSelection(buffer);
        for(ForegroundColorSpan oldSpan : buffer.getSpans(buffer.getSpanStart(this), buffer.getSpanEnd(this), ForegroundColorSpan.class)) {
        	buffer.removeSpan(oldSpan);
        }
        for(BackgroundColorSpan oldSpan : buffer.getSpans(buffer.getSpanStart(this), buffer.getSpanEnd(this), BackgroundColorSpan.class)) {
        	buffer.removeSpan(oldSpan);
        }
        buffer.setSpan(new ForegroundColorSpan(0xFF3399CC), buffer.getSpanStart(this), buffer.getSpanEnd(this), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buffer.setSpan(new BackgroundColorSpan(0X00000000), buffer.getSpanStart(this), buffer.getSpanEnd(this), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Keeps the base ClickableSpan drawing state and forces the underline on.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}

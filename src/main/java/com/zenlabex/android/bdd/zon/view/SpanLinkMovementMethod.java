/*
 * Maps each touch to the UrlSpan under it and forwards down, up and cancel to that span's press,
 * release and cancel. The previously pressed span is found at the buffer's selection start, which
 * UrlSpan.onPress sets. Touching another span, or text with no span, cancels it.
 */
package com.zenlabex.android.bdd.zon.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {
	final ClickableTextView view;
	
	public SpanLinkMovementMethod(ClickableTextView view) {
		this.view = view;
	}

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action  = event.getAction();
        int x   = (int)event.getX();
        int y   = (int)event.getY();
        // Converts the touch to layout coordinates: a touch at x=30 with 10 px left padding and no
        // scroll becomes 20.
        x   -=  widget.getTotalPaddingLeft();
        y   -=  widget.getTotalPaddingTop();
        x   +=  widget.getScrollX();
        y   +=  widget.getScrollY();

        Layout  layout  =   widget.getLayout();
        UrlSpan[] link  =   null;
        // Outside the layout's height no lookup is made, so the touch counts as missing every
        // link.
        if(y >= 0 && y <= layout.getHeight()) {
        	int line    =   layout.getLineForVertical(y);
        	int off =   layout.getOffsetForHorizontal(line, x);
        	link = buffer.getSpans(off, off, UrlSpan.class);
        }

        // The span pressed earlier, if any, found through the selection that onPress left in the
        // buffer.
        UrlSpan[] oldUrlSpans = buffer.getSpans(Selection.getSelectionStart(buffer), Selection.getSelectionStart(buffer), UrlSpan.class);

        if (link != null && link.length != 0) {
             //cancel the previously selected span when another one is touched
             if (oldUrlSpans.length != 0 && oldUrlSpans[0] != link[0]) {
            	 oldUrlSpans[0].onCancel(widget, buffer);
             }
             
             // Moves are ignored, so a press lasts while the finger stays on the same span. When
             // several spans cover the offset, only the first is used.
             if (action == MotionEvent.ACTION_UP) {
            	 link[0].onRelease(widget, buffer);
            	 
             } else if (action == MotionEvent.ACTION_DOWN) {
                 link[0].onPress(widget, buffer);
                 
             } else if (action == MotionEvent.ACTION_CANCEL) {
                 link[0].onCancel(widget, buffer);
                 
             }

        } else {
        	if(oldUrlSpans.length != 0) {
	        	oldUrlSpans[0].onCancel(widget, buffer);
        	}
        }

        // Every touch is consumed, including those that miss all links.
        return true;
    }
}

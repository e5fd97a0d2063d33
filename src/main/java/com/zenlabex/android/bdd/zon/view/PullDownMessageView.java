/*
 * A relative layout holding one image view in its bottom-right corner, shown or hidden by
 * scrolling the layout's content with a Scroller. Construction starts a scroll of -collapsedOffset
 * that pushes the image below the bottom edge. expand and collapse animate between scrollY
 * -collapsedOffset and 0, and computeScroll applies each step and records whether an animation is
 * running. It also carries a group id, an image path and a message for callers.
 */
package com.zenlabex.android.bdd.zon.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class PullDownMessageView extends RelativeLayout {
	
	private Scroller scroller;
	public ImageView imageView;
	private boolean expanded;
	private boolean scrolling;
	private int collapsedOffset;
	private String groupId;
	private String largeImagePath;
	private String message;

	public PullDownMessageView(Context context) {
		super(context);
		
		init(context);
	}
	
	private void init(Context context) {
		
		//Init scroller
		scroller = new Scroller(context);
		
		//Update state
		expanded = false;
		
		//Create image view
		WindowManager manager = ((WindowManager)(context.getSystemService(Context.WINDOW_SERVICE)));
		Display display = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// Sizes are in dp; at density 2.0 the image is 110x100 px, the offset 100 px and the right
		// padding 10 px.
		int width = (int)(metrics.density * 55);
		collapsedOffset = (int)(metrics.density * 50);
		int height = collapsedOffset;
		
		imageView = new ImageView(context);
		
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		imageView.setLayoutParams(params);
		imageView.setPadding(0, 0, (int)(metrics.density * 5), 0);
		
		//Scroll to hide image view
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), 0, -collapsedOffset);
		
		addView(imageView);
	}
	
	/**
	 * True for any negative position, including mid-animation in either direction; only a fully
	 * expanded view reports false.
	 */
	public boolean isCollapsed() {
		return (scroller.getCurrY() < 0);
	}
	
	public boolean isScrolling() {
		return scrolling;
	}
	
	public void expand() {
		// Runs only from the fully collapsed position, so calls during an animation are ignored.
		// It scrolls up by collapsedOffset over 2000 ms.
		if(scroller.getCurrY() <= -collapsedOffset) {
			scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), 0, collapsedOffset, 2000);
			invalidate();
			expanded = true;
		}
	}
	
	@Override
	public void computeScroll() {
		// While the scroller is animating, each pass applies its position and posts another
		// invalidate so this method runs again. scrolling turns false once it finishes.
		if(scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			scrolling = true;
		} else {
			scrolling = false;
		}
	}
	
	public void collapse() {
		// Runs only from the fully expanded position; it is the reverse of expand, taking 2000 ms.
		if(scroller.getCurrY() >= 0) {
			scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), 0, -collapsedOffset, 2000);
			invalidate();
			expanded = false;
		}
	}
	
	public void autoCollapse() {
		if(expanded) {
			if(!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			
			// abortAnimation moves the scroller to the end of the interrupted animation, and the
			// collapse starts from there. The remaining distance to -collapsedOffset takes a
			// proportional share of 1000 ms: with offset 100 and currY 0 that is 100 px in 1000
			// ms, and with currY -40 it is 60 px in 600 ms.
			scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), 0, -collapsedOffset - scroller.getCurrY(), (collapsedOffset + scroller.getCurrY()) * 2000 / collapsedOffset / 2);
			invalidate();
			expanded = false;
		}
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	public String getLargeImagePath() {
		return largeImagePath;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Overrides visibility reporting with the expanded flag, which is set when an animation
	 * starts, not when it ends.
	 */
	@Override
	public boolean isShown() {
		return expanded;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public void setLargeImagePath(String largeImagePath) {
		this.largeImagePath = largeImagePath;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

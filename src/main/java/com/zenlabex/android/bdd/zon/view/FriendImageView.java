/*
 * Fills itself with the friend_image_view layout when constructed, and exposes one call that shows
 * or hides a single child inside it.
 */
package com.zenlabex.android.bdd.zon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlabex.android.bdd.contribution.R;

public class FriendImageView extends FrameLayout {

	View contentView = null;
	
	public FriendImageView(Context context) {
		super(context);
		
		inflateContent();
	}
	
	public FriendImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		inflateContent();
	}
	
	public FriendImageView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		
		inflateContent();
	}
	
	private void inflateContent() {
		// The null check keeps the content to one inflated copy even if this runs again.
		if(contentView == null) {
			LayoutInflater inflator = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout's root params are not applied and addView
			// gives it default frame params.
			contentView = inflator.inflate(R.layout.friend_image_view, null);
			addView(contentView);
		}
	}
	
	public void setCommentVisiblity(int        visibility)
	{
		// Looks the child up on every call and takes View.VISIBLE, INVISIBLE or GONE.
		findViewById(R.id.comment_blow_image_view).setVisibility(visibility);
	}
	
}

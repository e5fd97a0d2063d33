/*
 * Builds the rows of the direct message list from MemberProfile items in two view types: a
 * read-more button row for items whose name is null, and a message row for the rest. Admin-flagged
 * items use the my_ views inside include_my_message, the others the include_message views. Each
 * message row then shows text, a stamp or a picture, and a picture file missing on disk is queued
 * for download with a sync started on the activity. Click, long-click and URL taps go to small
 * listener classes that call back into the activity through the activity field.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;
import com.zenlabex.android.bdd.zon.view.ClickableTextView;
import com.zenlabex.android.bdd.zon.view.GifView;

import java.io.File;

/**
 * ダイレクトメッセージ画面のコメントリストのアダプターです。
 */
class DirectMessageAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	/**
	 * Layout inflated for message rows; the button row always uses button_list_row instead.
	 */
	private int layoutResId;
	final DirectMessageActivity activity;
	
	public DirectMessageAdapter(DirectMessageActivity activity, Context context,
			int resNo) {
		super(context, resNo);
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResId = resNo;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching getItemViewType, so ListView hands getView only a recycled view of
		// the same kind and the existing layout can be reused as is.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		MemberProfile data = (MemberProfile) getItem(position);
    	if (data.getName() == null) {
    		return 1;
    	}
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	MemberProfile data = (MemberProfile) getItem(position);
    	View view = convertView;
    	if (view == null) {
        	if (data.getName() == null) {
        		view = inflater.inflate(R.layout.button_list_row, null);
        	} else {
        		view = inflater.inflate(layoutResId, null);
        	}
    	}
    	
    	if (data.getName() == null) {
    		Button button = (Button) view.findViewById(R.id.button1);
    		button.setText(R.string.button_read_more);
			// A new listener is attached on each bind; it disables the button and asks the
			// activity for older messages, and the response handler re-enables it afterwards.
			button.setOnClickListener(new ReadMoreClickListener(this));
    	} else {
    		// Both managers are created anew for every bound message row.
    		DataManager dataManager = new DataManager(activity);
    		FileManager fileManager = new FileManager(activity);
    		ClickableTextView commentTextView;
    		
    		// Every branch below sets the visibility of each content view, because a recycled row
    		// may still show the text, stamp or picture of the item it held before.
    		if (data.isAdmin()) {
    			View includeMessage = view.findViewById(R.id.include_message);
    			includeMessage.setVisibility(View.GONE);
    			View includeMyMessage = view.findViewById(R.id.include_my_message);
    			includeMyMessage.setVisibility(View.VISIBLE);
    			commentTextView = (ClickableTextView) view.findViewById(R.id.my_comment_text_view);
    			ImageView bgImageView = (ImageView) view.findViewById(R.id.my_background_image_view);
    			ImageView stampImageView = (ImageView) view.findViewById(R.id.my_stamp_image_view);
    			GifView stampGifImageView = (GifView) view.findViewById(R.id.my_stamp_gif_image_view);
    			ImageView pictureImageView = (ImageView) view.findViewById(R.id.my_picture_image_view);
    			
    			// The click opens the path stored as this view's tag, which is set below once a
    			// picture file exists; a long press offers removal of this row's message.
    			pictureImageView.setOnClickListener(new PictureTagClickListener(this));
    			pictureImageView.setOnLongClickListener(new PictureLongClickListener(this, data));
    			
    			// A non-empty id is shown as the comment text, and all image views are hidden.
    			if (data.getId() != null && data.getId().length() > 0) {
    				commentTextView.setVisibility(View.VISIBLE);
    				bgImageView.setVisibility(View.VISIBLE);
    				commentTextView.setText(data.getId());
    				stampImageView.setVisibility(View.GONE);
    				stampGifImageView.setVisibility(View.GONE);
    				pictureImageView.setVisibility(View.GONE);
    			} else if (data.getAvatar() != null) {
    				commentTextView.setVisibility(View.GONE);
    				bgImageView.setVisibility(View.GONE);
    				// Avatar values "0" and "-1" take the picture path, keyed by getStatus(); any
    				// other avatar value is looked up as a stamp.
    				if (data.getAvatar().equals("0") || data.getAvatar().equals("-1")) {
    					// Null status shows no_image, empty status shows unavailable_image, and
    					// any other status loads or fetches the picture file.
    					if (data.getStatus() == null) {
							stampGifImageView.setVisibility(View.INVISIBLE);
							stampImageView.setVisibility(View.VISIBLE);
							stampImageView.setImageResource(R.drawable.no_image);
							pictureImageView.setVisibility(View.INVISIBLE);
    					} else if (data.getStatus().length() > 0) {
    						// The file is looked up under picture/<status>; the same path later
    						// becomes the view's tag for the image viewer.
    						String path = fileManager.ensureParentDir("picture" + File.separator + data.getStatus());
    						ZonLogger.logError("DirectMessageActivity", "picture:" + path);
							File file = new File(path);
    						if (file.exists()) {
	    						// Decoded to fit the picture_width by picture_height dimensions; a
	    						// null result clears the image and leaves the layout width
	    						// unchanged.
	    						Bitmap bitmap = activity.decodeScaledBitmap(path,
	    								activity.getResources().getDimensionPixelSize(R.dimen.picture_width),
	    								activity.getResources().getDimensionPixelSize(R.dimen.picture_height));
	    						pictureImageView.setImageBitmap(bitmap);
	    						if (bitmap != null) {
	    							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pictureImageView.getLayoutParams();
	    							// Width keeps the bitmap's aspect ratio at the fixed picture
	    							// height, e.g. height 200 px and a 300x150 bitmap give
	    							// 200*300/150 = 400 px; multiplying before dividing avoids
	    							// losing precision in integer division.
	    							params.width = activity.getResources().getDimensionPixelSize(R.dimen.picture_height) * bitmap.getWidth() / bitmap.getHeight();
	    							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    							pictureImageView.setLayoutParams(params);
	    						}
								stampGifImageView.setVisibility(View.INVISIBLE);
	    						stampImageView.setVisibility(View.INVISIBLE);
	    						pictureImageView.setVisibility(View.VISIBLE);
	    						pictureImageView.setTag(path);
	    						activity.cleanupPictures(data.getStatus());
    						} else {
								stampGifImageView.setVisibility(View.INVISIBLE);
	    						stampImageView.setVisibility(View.VISIBLE);
	    						// Picture not on disk yet: a loading image is shown, the picture
	    						// is recorded for download with an empty second argument, and the
	    						// activity's syncer is started if one exists.
	    						stampImageView.setImageResource(R.drawable.loading_image);
	    						pictureImageView.setVisibility(View.INVISIBLE);
	    						
	    						dataManager.insertDownloadPicture(data.getStatus(), "");
	    						if (activity.memberSyncer != null) {
	    							activity.memberSyncer.startSync();
	    						}
    						}
    					} else {
							stampGifImageView.setVisibility(View.INVISIBLE);
    						stampImageView.setVisibility(View.VISIBLE);
    						stampImageView.setImageResource(R.drawable.unavailable_image);
    						pictureImageView.setVisibility(View.INVISIBLE);
    					}
    				} else {
	    				// The stamp id resolves through DataManager to a file name under stamp/;
	    				// no match shows no_image.
	    				String stampFileName = dataManager.getStampFilename(data.getAvatar());
	    				if (stampFileName != null) {
	    					String path = fileManager.ensureParentDir("stamp" + File.separator + stampFileName);
	    					// GIF stamps go to GifView, other formats are decoded directly with
	    					// BitmapFactory into the plain image view.
	    					if (path.endsWith(".gif")) {
	    						stampGifImageView.setImagePath(path);
								stampGifImageView.setVisibility(View.VISIBLE);
	    						stampImageView.setVisibility(View.INVISIBLE);
	    					} else {
	    						stampImageView.setImageBitmap(BitmapFactory.decodeFile(path));
								stampGifImageView.setVisibility(View.INVISIBLE);
	    						stampImageView.setVisibility(View.VISIBLE);
	    					}
	    				} else {
							stampGifImageView.setVisibility(View.INVISIBLE);
	    					stampImageView.setVisibility(View.VISIBLE);
	    					stampImageView.setImageResource(R.drawable.no_image);
	    				}
	    				pictureImageView.setVisibility(View.INVISIBLE);
    				}
    			} else {
    				// No text and no avatar: only the date and profile image remain visible.
    				commentTextView.setVisibility(View.GONE);
    				bgImageView.setVisibility(View.GONE);
    				stampImageView.setVisibility(View.GONE);
    				stampGifImageView.setVisibility(View.GONE);
    				pictureImageView.setVisibility(View.GONE);
    			}
    			TextView dateTextView = (TextView) view.findViewById(R.id.my_date_text_view);
    			// DateRefreshTask reapplies this same formatter on its ticks, so the label also
    			// changes between binds.
    			dateTextView.setText(ZonUtils.formatTimeAgo(data.getJoinedDate()));
    		} else {
    			View includeMessage = view.findViewById(R.id.include_message);
    			includeMessage.setVisibility(View.VISIBLE);
    			View includeMyMessage = view.findViewById(R.id.include_my_message);
    			includeMyMessage.setVisibility(View.GONE);
	    		// Non-admin branch: the same rules as above with the other view ids, plus a name
	    		// view cleared on each bind and a picture width set without right alignment.
	    		ImageView pictureImageView = (ImageView) view.findViewById(R.id.picture_image_view);
	    		pictureImageView.setOnClickListener(new PictureClickListener2(this));
	    		TextView nameTextView = (TextView) view.findViewById(R.id.name_text_view);
	    		// Cleared so a recycled row does not keep the name it showed before.
	    		nameTextView.setText(null);
	    		commentTextView = (ClickableTextView) view.findViewById(R.id.comment_text_view);
	    		ImageView bgImageView = (ImageView) view.findViewById(R.id.background_image_view);
	    		ImageView stampImageView = (ImageView) view.findViewById(R.id.stamp_image_view);
	    		GifView stampGifImageView = (GifView) view.findViewById(R.id.stamp_gif_image_view);
	    		
	    		if (data.getId() != null && data.getId().length() > 0) {
	    			commentTextView.setVisibility(View.VISIBLE);
	    			bgImageView.setVisibility(View.VISIBLE);
	    			commentTextView.setText(data.getId());
	    			stampImageView.setVisibility(View.GONE);
	    			stampGifImageView.setVisibility(View.GONE);
	    			pictureImageView.setVisibility(View.GONE);
	    		} else if (data.getAvatar() != null) {
	    			commentTextView.setVisibility(View.GONE);
	    			bgImageView.setVisibility(View.GONE);
	    			if (data.getAvatar().equals("0") || data.getAvatar().equals("-1")) {
	    				if (data.getStatus() == null) {
							stampGifImageView.setVisibility(View.INVISIBLE);
	    					stampImageView.setVisibility(View.VISIBLE);
	    					stampImageView.setImageResource(R.drawable.no_image);
	    					pictureImageView.setVisibility(View.INVISIBLE);
	    				} else if (data.getStatus().length() > 0) {
	    					String path = fileManager.ensureParentDir("picture" + File.separator + data.getStatus());
	    					ZonLogger.logError("DirectMessageActivity", "picture:" + path);
	    					File file = new File(path);
	    					if (file.exists()) {
		    					Bitmap bitmap = activity.decodeScaledBitmap(path,
		    							activity.getResources().getDimensionPixelSize(R.dimen.picture_width),
		    							activity.getResources().getDimensionPixelSize(R.dimen.picture_height));
		    					pictureImageView.setImageBitmap(bitmap);
		    					if (bitmap != null) {
		    						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pictureImageView.getLayoutParams();
		    						params.width = activity.getResources().getDimensionPixelSize(R.dimen.picture_height) * bitmap.getWidth() / bitmap.getHeight();
		    						pictureImageView.setLayoutParams(params);
		    					}
								stampImageView.setVisibility(View.INVISIBLE);
								stampGifImageView.setVisibility(View.INVISIBLE);
		    					pictureImageView.setVisibility(View.VISIBLE);
		    					pictureImageView.setTag(path);
	    						activity.cleanupPictures(data.getStatus());
	    					} else {
								stampGifImageView.setVisibility(View.INVISIBLE);
	    						stampImageView.setVisibility(View.VISIBLE);
	    						stampImageView.setImageResource(R.drawable.loading_image);
	    						pictureImageView.setVisibility(View.INVISIBLE);
	    						
	    						dataManager.insertDownloadPicture(data.getStatus(), "");
	    						if (activity.memberSyncer != null) {
	    							activity.memberSyncer.startSync();
	    						}
	    					}
	    				} else {
							stampGifImageView.setVisibility(View.INVISIBLE);
	    					stampImageView.setVisibility(View.VISIBLE);
	    					stampImageView.setImageResource(R.drawable.unavailable_image);
	    					pictureImageView.setVisibility(View.INVISIBLE);
	    				}
	    			} else {
	    				String stampFileName = dataManager.getStampFilename(data.getAvatar());
	    				if (stampFileName != null) {
	    					String path = fileManager.ensureParentDir("stamp" + File.separator + stampFileName);
	    					if (path.endsWith(".gif")) {
	    						stampGifImageView.setImagePath(path);
								stampGifImageView.setVisibility(View.VISIBLE);
	    						stampImageView.setVisibility(View.INVISIBLE);
	    					} else {
	    						stampImageView.setImageBitmap(BitmapFactory.decodeFile(path));
								stampGifImageView.setVisibility(View.INVISIBLE);
	    						stampImageView.setVisibility(View.VISIBLE);
	    					}
	    				} else {
							stampGifImageView.setVisibility(View.INVISIBLE);
	    					stampImageView.setVisibility(View.VISIBLE);
	    					stampImageView.setImageResource(R.drawable.no_image);
	    				}
	    				pictureImageView.setVisibility(View.INVISIBLE);
	    			}
	    		} else {
	    			commentTextView.setVisibility(View.GONE);
	    			bgImageView.setVisibility(View.GONE);
	    			stampImageView.setVisibility(View.GONE);
	    			stampGifImageView.setVisibility(View.GONE);
	    			pictureImageView.setVisibility(View.GONE);
	    		}
	    		
	    		TextView dateTextView = (TextView) view.findViewById(R.id.date_text_view);
	    		dateTextView.setText(ZonUtils.formatTimeAgo(data.getJoinedDate()));
    		}
    		
    		// Placed after both branches because commentTextView is assigned in each of them.
    		commentTextView.setOnUrlClickListener(new UrlClickListener2(this));
    		
    		ImageView profileImageView = (ImageView) view.findViewById(R.id.profile_image_view);
    		// The activity fills the profile image from the item's rank, nickname and email.
    		activity.setProfileImage(profileImageView, data.getRank(), data.getNickname(), data.getEmail());
    	}
    	
    	return view;
    }

}

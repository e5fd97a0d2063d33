/*
 * Turns each StatusRecord into a list row. Rows whose owner equals activity.userId use the "my
 * message" include and other rows use the "message" include. Each row then shows one of four kinds
 * of content: text when getAuthor() is non-empty; a picture when getLocation() is "0" or "-1",
 * with the file named by getTag(); a stamp for any other non-null location; or nothing when the
 * location is null. A picture not yet on disk is queued through DataManager and the activity's
 * backgroundTask. The row is rebuilt on a later notifyDataSetChanged, such as those in
 * CommentListUpdater and CommentUpdateCallback.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.StatusRecord;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;
import com.zenlabex.android.bdd.zon.view.ClickableTextView;
import com.zenlabex.android.bdd.zon.view.GifView;

import java.io.File;

// Bind comment data and view
class CommentListAdapter extends ArrayAdapter {
	/**
	 * Package-visible so the listeners built here (CommentUrlClickListener,
	 * MyPictureClickListener, PictureClickListener, MyPictureLongClickListener) can reach the
	 * activity through the adapter.
	 */
	final CommentActivity activity;
	private LayoutInflater inflater;
	/**
	 * Layout id for every row, the same id handed to the ArrayAdapter constructor; getView
	 * inflates it itself.
	 */
	private int resource;
	
	public CommentListAdapter(CommentActivity activity, Context context, int textViewResId) {
		super(context, textViewResId);
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resource = textViewResId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// Rows are recycled, so a reused view keeps the visibility, bitmap, tag and layout width
		// from its previous item. That is why every branch below sets the visibility of each
		// content view explicitly.
		if (itemView == null) {
			itemView = inflater.inflate(resource, null);
		}
		StatusRecord item = (StatusRecord) getItem(position);
		// A new DataManager and FileManager are created on every bind, for stamp lookup, the
		// download queue and file paths.
		DataManager api = new DataManager(activity);
		FileManager mFile = new FileManager(activity);
		ClickableTextView textView;
		// A null owner goes to the other-user branch, but activity.userId itself must be non-null.
		if (activity.userId.equals(item.getOwner())) {
			itemView.findViewById(R.id.include_message).setVisibility(View.GONE);
			itemView.findViewById(R.id.include_my_message).setVisibility(View.VISIBLE);
			ImageView pictureImageView = (ImageView) itemView.findViewById(R.id.my_picture_image_view);
			// Listeners are rebuilt on each bind, so the long-click listener always holds the item
			// now shown in this reused row.
			pictureImageView.setOnClickListener(new MyPictureClickListener(this));
			pictureImageView.setOnLongClickListener(new MyPictureLongClickListener(this, item));
			textView = (ClickableTextView) itemView.findViewById(R.id.my_comment_text_view);
			ImageView backgroundImageView = (ImageView) itemView.findViewById(R.id.my_background_image_view);
			ImageView stampImageView = (ImageView) itemView.findViewById(R.id.my_stamp_image_view);
			GifView stampGifImageView = (GifView) itemView.findViewById(R.id.my_stamp_gif_image_view);
			ZonLogger.logError("CommentActivity", "stamp:" + item.getLocation());
			// The comment text comes from getAuthor(). An empty string counts as no text and falls
			// through to the location check.
			if (item.getAuthor() != null && item.getAuthor().length() > 0) {
				// Comment
				textView.setVisibility(View.VISIBLE);
				backgroundImageView.setVisibility(View.VISIBLE);
				textView.setText(item.getAuthor());
				stampImageView.setVisibility(View.GONE);
				stampGifImageView.setVisibility(View.GONE);
				pictureImageView.setVisibility(View.GONE);
			} else if (item.getLocation() != null) {
				textView.setVisibility(View.GONE);
				backgroundImageView.setVisibility(View.GONE);
				// "0" and "-1" mark a picture comment; any other location value is treated as a
				// stamp id.
				if (item.getLocation().equals("0") || item.getLocation().equals("-1")) {
					// Picture
					if (item.getTag() == null) {
						stampGifImageView.setVisibility(View.INVISIBLE);
						stampImageView.setVisibility(View.VISIBLE);
						stampImageView.setImageResource(R.drawable.no_image);
						pictureImageView.setVisibility(View.INVISIBLE);
					} else if (item.getTag().length() > 0) {
						// Downloaded picture
						String image = mFile.ensureParentDir("picture" + File.separator + item.getTag());
						// The path is built as "picture" + separator + tag and passed through
						// FileManager.ensureParentDir; for tag "a.jpg" that is "picture/a.jpg" on
						// the FileManager side.
						ZonLogger.logError("CommentActivity", "picture:" + image);
						File file = new File(image);
						if (file.exists()) {
							int bitmapWidth = activity.getResources().getDimensionPixelSize(R.dimen.picture_width);
							int bitmapHeight = activity.getResources().getDimensionPixelSize(R.dimen.picture_height);
							// resizeBitmap can return null, which leaves the view empty and keeps
							// the previous layout width.
							Bitmap bitmap = activity.resizeBitmap(image, bitmapWidth, bitmapHeight);
							pictureImageView.setImageBitmap(bitmap);
							if (bitmap != null) {
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureImageView.getLayoutParams();
								// Scales width so the picture keeps its aspect ratio at the fixed
								// picture_height. Multiplying before dividing keeps precision in
								// integer math: height 200, bitmap 400x300 gives 200*400/300 =
								// 266.
								layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.picture_height) * bitmap.getWidth() / bitmap.getHeight();
								// Own pictures are pinned to the right edge; the other-user branch
								// sets the width only.
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								pictureImageView.setLayoutParams(layoutParams);
							}
							// With the file present, the stamp views are hidden and the view tag
							// gets the file path, which MyPictureClickListener later passes to
							// showPictureDialog.
							stampGifImageView.setVisibility(View.INVISIBLE);
							stampImageView.setVisibility(View.INVISIBLE);
							pictureImageView.setVisibility(View.VISIBLE);
							// Set tag to get file path
							pictureImageView.setTag(image);
							activity.deleteCommentPictures(item.getTag());
						} else {
							// Picture downloading

							// Show loading image
							stampGifImageView.setVisibility(View.INVISIBLE);
							// While the file is missing, the loading image stands in for the
							// picture.
							stampImageView.setVisibility(View.VISIBLE);
							stampImageView.setImageResource(R.drawable.loading_image);
							pictureImageView.setVisibility(View.INVISIBLE);
							
							// Add comment tag to download list
							api.insertDownloadPicture(item.getTag(), activity.parentId);

							// Start background download task
							if (activity.backgroundTask != null) {
								// The tag is queued even when backgroundTask is null; it is only
								// fetched once a sync runs.
								activity.backgroundTask.startSync();
							}
						}
					} else {
						// Show unavailable image
						stampGifImageView.setVisibility(View.INVISIBLE);
						// Reached only for an empty tag, because null was handled first.
						stampImageView.setVisibility(View.VISIBLE);
						stampImageView.setImageResource(R.drawable.unavailable_image);
						pictureImageView.setVisibility(View.INVISIBLE);
					}
				} else {
					// Stamp
					String image = api.getStampFilename(item.getLocation());
					// The stamp filename is looked up by location id; a null result falls back to
					// no_image.
					ZonLogger.logError("CommentActivity", "stamp:" + image);
					if (image != null) {
						// Stamp files live under "stamp" + separator + filename.
						image = mFile.ensureParentDir("stamp" + File.separator + image);
						// The extension check is case-sensitive: "x.gif" goes to the GifView,
						// "x.GIF" is decoded by BitmapFactory. decodeFile returns null for an
						// unreadable file, leaving the view blank.
						if (image.endsWith(".gif")) {
							stampGifImageView.setImagePath(image);
							stampGifImageView.setVisibility(View.VISIBLE);
							stampImageView.setVisibility(View.INVISIBLE);
						} else {
							stampImageView.setImageBitmap(BitmapFactory.decodeFile(image));
							stampGifImageView.setVisibility(View.INVISIBLE);
							stampImageView.setVisibility(View.VISIBLE);
						}
					} else {
						stampGifImageView.setVisibility(View.INVISIBLE);
						stampImageView.setVisibility(View.VISIBLE);
						stampImageView.setImageResource(R.drawable.no_image);
					}
					// A stamp row never shows the picture view. INVISIBLE keeps its space, while
					// GONE in the no-content branch collapses it.
					pictureImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				// No comment
				textView.setVisibility(View.GONE);
				// With neither text nor location, every content view is GONE, so only the date and
				// profile image take space.
				backgroundImageView.setVisibility(View.GONE);
				stampImageView.setVisibility(View.GONE);
				stampGifImageView.setVisibility(View.GONE);
				pictureImageView.setVisibility(View.GONE);
			}
			TextView dateTextView = (TextView) itemView.findViewById(R.id.my_date_text_view);
			// The date is shown as relative time for both text and media rows.
			String formattedDate = ZonUtils.formatTimeAgo(item.getDate());
			dateTextView.setText(formattedDate);
		} else {
			// The other-user branch mirrors the own-message logic, but adds the sender name, a
			// click-only picture listener and no right alignment.
			itemView.findViewById(R.id.include_message).setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.include_my_message).setVisibility(View.GONE);
			ImageView pictureImageView = (ImageView) itemView.findViewById(R.id.picture_image_view);
			pictureImageView.setOnClickListener(new PictureClickListener(this));
			TextView nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
			// The sender's name comes from getBody().
			nameTextView.setText(item.getBody());
			textView = (ClickableTextView) itemView.findViewById(R.id.comment_text_view);
			ImageView backgroundImageView = (ImageView) itemView.findViewById(R.id.background_image_view);
			ImageView stampImageView = (ImageView) itemView.findViewById(R.id.stamp_image_view);
			GifView stampGifImageView = (GifView) itemView.findViewById(R.id.stamp_gif_image_view);
			if (item.getAuthor() != null && item.getAuthor().length() > 0) {
				// Comment
				textView.setVisibility(View.VISIBLE);
				backgroundImageView.setVisibility(View.VISIBLE);
				textView.setText(item.getAuthor());
				stampImageView.setVisibility(View.GONE);
				stampGifImageView.setVisibility(View.GONE);
				pictureImageView.setVisibility(View.GONE);
			} else if (item.getLocation() != null) {
				textView.setVisibility(View.GONE);
				backgroundImageView.setVisibility(View.GONE);
				if (item.getLocation().equals("0") || item.getLocation().equals("-1")) {
					// Picture
					if (item.getTag() == null) {
						stampGifImageView.setVisibility(View.INVISIBLE);
						stampImageView.setVisibility(View.VISIBLE);
						stampImageView.setImageResource(R.drawable.no_image);
						pictureImageView.setVisibility(View.INVISIBLE);
					} else if (item.getTag() != null && item.getTag().length() > 0) {
						// Downloaded picture
						String image = mFile.ensureParentDir("picture" + File.separator + item.getTag());
						ZonLogger.logError("CommentActivity", "picture:" + image);
						File file = new File(image);
						if (file.exists()) {
							int bitmapWidth = activity.getResources().getDimensionPixelSize(R.dimen.picture_width);
							int bitmapHeight = activity.getResources().getDimensionPixelSize(R.dimen.picture_height);
							Bitmap bitmap = activity.resizeBitmap(image, bitmapWidth, bitmapHeight);
							pictureImageView.setImageBitmap(bitmap);
							if (bitmap != null) {
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureImageView.getLayoutParams();
								// Same aspect-ratio width as the own branch, without the
								// right-alignment rule.
								layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.picture_height) * bitmap.getWidth() / bitmap.getHeight();
								pictureImageView.setLayoutParams(layoutParams);
							}
							stampImageView.setVisibility(View.INVISIBLE);
							stampGifImageView.setVisibility(View.INVISIBLE);
							pictureImageView.setVisibility(View.VISIBLE);
							// Set tag to get file path
							pictureImageView.setTag(image);
							activity.deleteCommentPictures(item.getTag());
						} else {
							// Picture downloading

							// Show loading image
							stampGifImageView.setVisibility(View.INVISIBLE);
							stampImageView.setVisibility(View.VISIBLE);
							stampImageView.setImageResource(R.drawable.loading_image);
							pictureImageView.setVisibility(View.INVISIBLE);

							// Add comment tag to download list
							api.insertDownloadPicture(item.getTag(), activity.parentId);

							// Start background download task
							if (activity.backgroundTask != null) {
								activity.backgroundTask.startSync();
							}
						}
					} else {
						// Show unavailable image
						stampGifImageView.setVisibility(View.INVISIBLE);
						stampImageView.setVisibility(View.VISIBLE);
						stampImageView.setImageResource(R.drawable.unavailable_image);
						pictureImageView.setVisibility(View.INVISIBLE);
					}
				} else {
					// Stamp
					String image = api.getStampFilename(item.getLocation());
					if (image != null) {
						image = mFile.ensureParentDir("stamp" + File.separator + image);
						if (image.endsWith(".gif")) {
							stampGifImageView.setImagePath(image);
							stampGifImageView.setVisibility(View.VISIBLE);
							stampImageView.setVisibility(View.INVISIBLE);
						} else {
							stampImageView.setImageBitmap(BitmapFactory.decodeFile(image));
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
				// No comment
				textView.setVisibility(View.GONE);
				backgroundImageView.setVisibility(View.GONE);
				stampImageView.setVisibility(View.GONE);
				stampGifImageView.setVisibility(View.GONE);
				pictureImageView.setVisibility(View.GONE);
			}
			TextView dateTextView = (TextView) itemView.findViewById(R.id.date_text_view);
			String formattedDate = ZonUtils.formatTimeAgo(item.getDate());
			dateTextView.setText(formattedDate);
		}
		// textView is assigned in both branches, so URL taps in any row go to the activity's
		// confirmOpenBrowser.
		textView.setOnUrlClickListener(new CommentUrlClickListener(this));
		
		ImageView profileImageView = (ImageView) itemView.findViewById(R.id.profile_image_view);
		// The profile image is loaded from the record's count, summary and owner, whichever branch
		// was taken.
		activity.loadProfileImage(profileImageView, item.getCount(), item.getSummary(), item.getOwner());
        return itemView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Every row reports enabled, so item clicks and long clicks are delivered for all
		// positions.
		return true;
	}
}

/*
 * Dialog for choosing an image. openDialog records the category and whether to show the picture
 * button. It then builds either a tabbed layout for "status" or "stamp", with an "all" tab plus
 * one tab per category, or a single grid for any other category. Tab contents come from
 * ImageGridTabFactory, and ImageTabChangeListener refreshes the tab icons and grid adapters. The
 * result is left in the public fields selectedImage and pictureClicked, which the click listeners
 * set before they dismiss the dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.StampImage;
import com.zenlabex.android.bdd.zon.data.StatusItem;
import com.zenlabex.android.bdd.zon.data.StringPair;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * 画像選択ダイアログクラス
 * 
 */
public class ImageSelectionDialog extends Dialog {

	/**
	 * The scroll view that wraps the tab strip. It is created in setupTabs and stays null until
	 * then, which is why resetTabScroll checks it.
	 */
	private HorizontalScrollView scrollView;

	/**
	 * Set to 80% of the activity width divided by 3. ImageGridAdapter reads it to make each cell
	 * square.
	 */
	int columnWidth;
	/**
	 * Set only by openDialog, and read by ImageGridAdapter and resetTabScroll.
	 */
	String category;

	/**
	 * selectedImage stays null until a grid item is tapped; pictureClicked becomes true only
	 * through the picture button.
	 */
	public String selectedImage = null;
	public boolean pictureClicked = false;

	/**
	 * Read by setupTabs to decide whether the button is visible, so openDialog assigns it before
	 * building the layout.
	 */
	private boolean showPictureButton = false;

	public ImageSelectionDialog(Context context) {
		super(context, R.style.NoTitleDialog);
	}

	/**
	 * When tabNo is 0, every item is added. Otherwise only items whose category equals the first
	 * value of tabCategory entry tabNo-1 are added; for example, tabNo 2 filters by entry 1. Only
	 * the list that matches the category is read, so the other one may be null.
	 */
	final ImageGridAdapter createAdapter(Activity activity,
			ArrayList tabCategory, ArrayList statusList,
			ArrayList stampList, String category, int tabNo) {
		ImageGridAdapter adapter = new ImageGridAdapter(this,
				activity.getApplicationContext());
		FileManager mgr = new FileManager(activity);
		String imageCategory = null;
		if (tabNo != 0) {
			imageCategory = ((StringPair) tabCategory.get((tabNo - 1))).getFirst();
		}
		if (category.equals("status")) {
			for (StatusItem item : (ArrayList<StatusItem>) statusList) {
				if ((imageCategory != null)&& (!imageCategory.equals(item.getCategory()))) {
					continue;
				}
				String path = mgr.ensureParentDir(category + File.separator
						+ item.getFileName());
				ZonLogger.logError("ImageSelectionDialog","status:" + item.getCategory());
				// The file path is set here, so the resource id of 0 is never used for display.
				adapter.add(new ImageItem(this,item.getStatusId(), path, 0));
			}
		} else {
			for (StampImage item : (ArrayList<StampImage>) stampList) {
				if ((imageCategory != null)&& (!imageCategory.equals(item.getCategory()))) {
					continue;
				}
				String path = mgr.ensureParentDir(category + File.separator
						+ item.getFileName());
				ZonLogger.logError("ImageSelectionDialog","status:" + item.getCategory());
				adapter.add(new ImageItem(this,item.getId(), path, 0));
			}
		}
		return adapter;
	}

	/** タブをリセットします */
	public void resetTabScroll() {
		// This requires openDialog to have set category. It does nothing for non-tabbed grids.
		if (!this.category.equals("status") && !this.category.equals("stamp"))
			return;
		TabHost th = (TabHost) this.findViewById(R.id.category_tabhost);
		th.setCurrentTab(0);
		if (this.scrollView != null) {
			this.scrollView.scrollTo(0, 0);
		}
	}

	public void setupTabs(Activity activity, String category) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View parentView = inflater
				.inflate(R.layout.dialog_image_input_tab, null);
		this.setContentView(parentView);
		DataManager dataManager = new DataManager(activity);
		FileManager fMan = new FileManager(activity);
		ArrayList tabCategory = null;
		ArrayList stampList = null;
		ArrayList statusList = null;
		// Only one of statusList or stampList is loaded; the other stays null and is passed along
		// as null.
		if(category.equals("status")){
			tabCategory = dataManager.getStatusCategories();
			statusList = dataManager.getStatusList(true);
		}else{
			tabCategory = dataManager.getStampCategories();
			stampList = dataManager.getStamps(true);
		}
		TabHost th = (TabHost) parentView.findViewById(R.id.category_tabhost);
		th.setup();
		Map contentMap = new HashMap();
		// There is one tab more than there are categories. For example, 4 categories give 5 tabs
		// tagged "0" to "4", and tab i shows category i-1.
		for(int th_index=0;th_index<(tabCategory.size()+1);th_index++){
			TabHost.TabSpec spec = th.newTabSpec(String.valueOf(th_index));
			View v = View.inflate(activity, R.layout.image_dialog_image_tab_indicator, null);
			ImageView tabimageView = (ImageView)v.findViewById(R.id.tab_image_view);
			if(th_index==0){
				// 全て
				tabimageView.setImageResource(R.drawable.ic_statustab_all_on);
			}else{
				// Each tab's icon is decoded from the first extra of its category, under the
				// category's directory.
				Bitmap tabimage = BitmapFactory.decodeFile(fMan.ensureParentDir(category + File.separator + ((StringPair)tabCategory.get(th_index-1)).getFirstExtra()));
				tabimageView.setImageBitmap(tabimage);
			}
			spec.setIndicator(v);
			spec.setContent(new ImageGridTabFactory(this, activity, tabCategory,
					statusList, stampList, category, th_index, contentMap));
			th.addTab(spec);
		}
		th.setOnTabChangedListener(new ImageTabChangeListener(
				this, activity, th, category, tabCategory, contentMap,
				statusList, stampList));
		// The sizes come from the activity's root view, so a root that has not been laid out yet
		// gives 0 for both.
		int screenPixelY = activity.getWindow().getDecorView().getRootView()
				.getHeight();
		int screenPixelX = activity.getWindow().getDecorView().getRootView()
				.getWidth();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// For a 1080x1920 px activity, the dialog becomes 918 px wide and 1536 px high.
		params.height = (int) (screenPixelY * 0.8);
		params.width = (int) (screenPixelX * 0.85);
		getWindow().setAttributes(params);
		int tabheight = (int)ZonUtils.dpToPx(getContext(),44);
		// The tab width is 15% of the dialog width minus 4 dp (137.7 px minus 4 dp for a 1080 px
		// screen), raised to at least 44 dp by the next line.
		int tabwidth=(int) (((screenPixelX * 0.85) * 0.15) -
				ZonUtils.dpToPx(getContext(), 4));
		tabwidth=Math.max(tabwidth, (int)ZonUtils.dpToPx(getContext(),44));
		FrameLayout fLayout = (FrameLayout) this.findViewById(android.R.id.tabcontent);
		// The top padding equals the tab height, so the grid content starts below the tab strip.
		fLayout.setPadding(fLayout.getPaddingLeft(),tabheight, fLayout.getPaddingRight(), fLayout.getPaddingBottom());
		// This uses 80% of the activity width, not the dialog width; for 1080 px it gives 288.
		columnWidth = (int)((screenPixelX*0.8)/3);
		TabWidget tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);

		Button pictureButton = (Button) this.findViewById(R.id.pictureButton);
		pictureButton.setOnClickListener(new PictureButtonClickListener(this));
		if (!showPictureButton) {
			pictureButton.setVisibility(View.GONE);
			tabWidget.getPaddingLeft();
			tabWidget.setPadding(0, tabWidget.getPaddingTop(), fLayout.getPaddingRight(),
					fLayout.getPaddingBottom());
		}
		// Every tab view is set to the same fixed height and width before the strip is made
		// scrollable.
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			View tabView = tabWidget.getChildTabViewAt(i);
			tabView.getLayoutParams().height = tabheight;
			tabView.getLayoutParams().width = tabwidth;
		}
		// TabWidgetをスクロール可能にする
		ViewParent parent = tabWidget.getParent();
		// The tab strip is moved into a horizontal scroll view. The parent's other children are
		// copied first, because removeAllViews would drop them. They are then added back after the
		// scroll view, which puts the strip first.
		if (parent instanceof ViewGroup) {
			ViewGroup parentGroup = (ViewGroup) parent;
			scrollView = new HorizontalScrollView(parentGroup.getContext());
			scrollView.setHorizontalScrollBarEnabled(false);
			ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			scrollView.setLayoutParams(params1);
			parentGroup.removeView(tabWidget);
			scrollView.addView(tabWidget);
			ArrayList<View> children = new ArrayList<View>();
			for (int i = 0; i < parentGroup.getChildCount(); i++) {
				children.add(parentGroup.getChildAt(i));
			}
			parentGroup.removeAllViews();
			parentGroup.addView(scrollView);
			for (View child : children) {
				parentGroup.addView(child);
			}
		}
	}

	/**
	 * ダイアログを開きます。
	 * 
	 * @param activity
	 *            ダイアログを呼び出すアクティビティ
	 * @param category
	 *            カテゴリ
	 * @param showPictureButton
	 *            写真ボタンを表示するか
	 */
	public void openDialog(Activity activity, String category,
			boolean showPictureButton) {
		// Both fields are set before the layout is built, because setupTabs reads
		// showPictureButton and the adapters read category.
		this.category = category;
		this.showPictureButton = showPictureButton;
		// 外側をタッチした時にDialogを落とす設定
		this.setCanceledOnTouchOutside(true);
		// Passing the flag as both value and mask changes only that bit of the window flags.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Any category other than these two uses the single untabbed grid.
		if(category.equals("status") || category.equals("stamp")){
			setupTabs(activity, category);
		}else{
			setupGrid(activity, category);
		}
	}

	public void setupGrid(Activity activity, String category){
		LayoutInflater inflater = activity.getLayoutInflater();
		View parentView = inflater.inflate(R.layout.dialog_image_input, null);
		this.setContentView(parentView);
		DataManager dataManager = new DataManager(activity);
		FileManager fMan = new FileManager(activity);
		ImageGridAdapter adapter = new ImageGridAdapter(this,
				activity.getApplicationContext());
		if (category.equals("stamp")) {
			ArrayList dlDataList = dataManager.getStamps(true);
	        for (int index = 0; index < dlDataList.size(); index++) {
	            StampImage item = (StampImage) dlDataList.get(index);
	            String path = fMan.ensureParentDir(category + File.separator + item.getFileName());
	            adapter.add(new ImageItem(this,item.getId(), path, 0));
	        }
		} else {
		// Outside the stamp case, the grid offers exactly two built-in drawables with the ids "1"
		// and "2".
		adapter.add(new ImageItem(this,"1", null, R.drawable.ic_user_male));
		adapter.add(new ImageItem(this,"2", null, R.drawable.ic_user_female));
		}
		GridView grid = (GridView) parentView.findViewById(R.id.gridView1);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new ImageGridClickListener(this, adapter));
		int screenPixelY = activity.getWindow().getDecorView().getRootView()
				.getHeight();
		int screenPixelX = activity.getWindow().getDecorView().getRootView()
				.getWidth();
		// This matches the width formula used in setupTabs, so cells are the same size in both
		// modes.
		this.columnWidth = (int) ((screenPixelX * 0.8) / 3);
		ZonLogger.logError("ImageSelectionDialog","image:" + this.columnWidth);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = (int) (screenPixelY * 0.8);
		params.width = (int) (screenPixelX * 0.85);
		getWindow().setAttributes(params);
	}
}

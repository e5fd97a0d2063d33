/*
 * Runs when the selected category tab changes. Every tab icon is first reset to its unselected
 * image, and the current tab then gets its selected image. The current tab's grid gets a freshly
 * built adapter filtered by the tab index, and every other recorded grid has its adapter set to
 * null. Grids come from the contentMap that ImageGridTabFactory fills.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.StringPair;

class ImageTabChangeListener implements TabHost.OnTabChangeListener {

    final ImageSelectionDialog dialog;

    private final Activity activity;
    private final TabHost tabHost;
    private final String category;
    /**
     * The category StringPair list; tab i uses entry i-1.
     */
    private final ArrayList images;
    private final Map contentMap;
    private final ArrayList statusItems;
    private final ArrayList stampItems;

    ImageTabChangeListener(ImageSelectionDialog dialog, Activity activity, TabHost tabHost, String category,ArrayList images, Map contentMap, ArrayList statusItems,ArrayList stampItems){
        this.dialog = dialog;
        this.activity = activity;
        this.tabHost = tabHost;
        this.category = category;
        this.images = images;
        this.contentMap = contentMap;
        this.statusItems = statusItems;
        this.stampItems = stampItems;
    }

	@Override
	public void onTabChanged(String tag) {
		FileManager fMan = new FileManager(activity);
		int tabcount = tabHost.getTabWidget().getChildCount();

		// Tab 0 uses the fixed "all off" drawable, and each other tab decodes its first extra from
		// disk.
		for (int i = 0; i < tabcount; i++) {
			ImageView v22 = (ImageView) tabHost.getTabWidget()
					.getChildTabViewAt(i)
					.findViewById(R.id.tab_image_view);
			if(i==0){
				// 全て
				v22.setImageResource(R.drawable.ic_statustab_all_off);
			}else{
				Bitmap bitmap = BitmapFactory.decodeFile(fMan
						.ensureParentDir(category + File.separator +((StringPair)images.get(i-1)).getFirstExtra()));
				v22.setImageBitmap(null);
				v22.setImageBitmap(bitmap);
			}
		}

		int currentTab = tabHost.getCurrentTab();
		ImageView v2 = (ImageView) tabHost.getTabWidget()
				.getChildTabViewAt(currentTab)
				.findViewById(R.id.tab_image_view);
		if(currentTab==0){
			// 全て
			v2.setImageResource(R.drawable.ic_statustab_all_on);
		}else{
			// The second extra is the selected icon; when it is null, the unselected icon from the
			// first extra is used instead.
			String selectedurl = ((StringPair)images.get(currentTab-1)).getSecondExtra();
			if(selectedurl==null){
				selectedurl = ((StringPair)images.get(currentTab-1)).getFirstExtra();
			}
			Bitmap selectedbitmap = BitmapFactory.decodeFile(fMan
					.ensureParentDir(category + File.separator +selectedurl));
			v2.setImageBitmap(null);
			v2.setImageBitmap(selectedbitmap);
		}
		// Tab tags are the index strings set in setupTabs, so the tag and currentTab refer to the
		// same tab. A tab whose content has not yet been created is not in the map and gets its
		// adapter from the factory.
		Iterator it = contentMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			GridView contents = (GridView) entry.getValue();
			if (key.equals(tag)) {
				ImageGridAdapter adapter = dialog.createAdapter(activity, this.images,
						this.statusItems, this.stampItems, this.category, currentTab);

				if (contents != null) {
					contents.setAdapter(adapter);
				}

			} else {
				if(contents!=null){
					contents.setAdapter(null);
				}
			}

		}
	}

}

/*
 * Builds one category tab's content when the TabHost asks for it. It makes a three-column grid
 * with an adapter from the dialog's createAdapter for this tab's index, and wires up the
 * item-click listener. The grid is recorded in the shared contentMap under the tab tag, which is
 * where ImageTabChangeListener later swaps adapters.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Map;

class ImageGridTabFactory implements TabHost.TabContentFactory {

    final ImageSelectionDialog dialog;

    private final Activity activity;
    /**
     * This holds the tab category list of StringPair entries, not the image items themselves.
     */
    private final ArrayList images;
    private final ArrayList statusItems;
    private final ArrayList stampItems;
    private final String category;
    /**
     * Tab 0 shows every item; tab n filters by entry n-1 of the category list.
     */
    private final int tabIndex;
    private final Map contentMap;

    ImageGridTabFactory(ImageSelectionDialog dialog, Activity activity, ArrayList images, ArrayList statusItems, ArrayList stampItems, String category, int tabIndex, Map contentMap){
        this.dialog = dialog;
        this.activity = activity;
        this.images = images;
        this.statusItems = statusItems;
        this.stampItems = stampItems;
        this.category = category;
        this.tabIndex = tabIndex;
        this.contentMap = contentMap;
    }


	@Override
	public View createTabContent(String tag) {
		 ImageGridAdapter adapter = dialog.createAdapter(activity, this.images, this.statusItems, this.stampItems, this.category, this.tabIndex);
			GridView grid = new GridView(activity);
	        grid.setNumColumns(3);
	        grid.setAdapter(adapter);
	        grid.setOnItemClickListener(new ImageGridItemClickListener(this, adapter));
	        // Only tabs whose content has been created appear in the map, so the tab-change
	        // listener sees only these grids.
	        this.contentMap.put(tag, grid);
		return grid;
	}

}

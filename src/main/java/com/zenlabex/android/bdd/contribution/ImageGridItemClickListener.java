/*
 * Handles taps in a tabbed category grid. It reaches the dialog through the tab factory, stores
 * the tapped item's id as selectedImage, and dismisses it.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class ImageGridItemClickListener implements AdapterView.OnItemClickListener {

    final ImageGridTabFactory tabFactory;

    private final ImageGridAdapter adapter;

    ImageGridItemClickListener(ImageGridTabFactory tabFactory, ImageGridAdapter adapter){
        this.tabFactory = tabFactory;
        this.adapter = adapter;
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter given at construction may later be replaced on the grid by a tab change,
		// while this listener keeps the original one.
		ImageItem item = (ImageItem) this.adapter.getItem(position);
		this.tabFactory.dialog.selectedImage = item.getId();
		this.tabFactory.dialog.dismiss();
	}

}

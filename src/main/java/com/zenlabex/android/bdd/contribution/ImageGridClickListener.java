/*
 * Handles taps in the dialog's single-grid mode: stores the tapped item's id in the dialog's
 * selectedImage, then dismisses the dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class ImageGridClickListener implements AdapterView.OnItemClickListener {
    // ダイアログインスタンス
    final ImageSelectionDialog dialog;

    private final ImageGridAdapter adapter;

    ImageGridClickListener(ImageSelectionDialog dialog, ImageGridAdapter adapter){
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same adapter that fills the grid, so it maps straight to the
        // tapped ImageItem.
        ImageItem item = (ImageItem)this.adapter.getItem(position);
        this.dialog.selectedImage = item.getId();
        this.dialog.dismiss();
    }
}

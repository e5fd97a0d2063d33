/*
 * Adapter that fills the image-selection grids with ImageItem entries. Items whose path is set and
 * does not end in ".png" are shown in a GifView. PNG files and items with no path are shown in an
 * ImageView, the latter from a drawable resource. The row layout depends on the item type and on
 * whether the dialog's category is "stamp". Each cell is made square using the dialog's
 * columnWidth.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenlabex.android.bdd.zon.view.GifView;

class ImageGridAdapter extends ArrayAdapter {

    final ImageSelectionDialog dialog;

    public ImageGridAdapter(ImageSelectionDialog dialog, Context context) {
        super(context, 0);
        this.dialog = dialog;
    }

    @Override
    public int getItemViewType(int position) {
        ImageItem item = (ImageItem)this.getItem(position);
        if(item.getPath() != null && !item.getPath().endsWith(".png")){
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListViewの行で使うViewの種類の総数
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 指定した位置のデータを取得
        ImageItem item = (ImageItem)this.getItem(position);
        View view = convertView;
        // A view is inflated only when none is recycled. The stamp or non-stamp layout is fixed at
        // that point, from the category at inflation time.
        if (null == view) {
            // 受け取ったビューがnullの場合、新しくビューを生成
            LayoutInflater llInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // スタンプの場合はレイアウトを変更する
            if(this.dialog.category.equals("stamp")){
                if(item.getPath() != null && !item.getPath().endsWith(".png")){
                    view = llInflater.inflate(R.layout.simple_stamp_gif_image, null);
                }else{
                    view = llInflater.inflate(R.layout.simple_stamp_png_image, null);
                }
            }else{
                if(item.getPath() != null && !item.getPath().endsWith(".png")){
                    view = llInflater.inflate(R.layout.simple_gif_image, null);
                }else{
                    view = llInflater.inflate(R.layout.simple_png_image, null);
                }
            }
        }
        // Only the widget that matches the item's type is used, so the other lookup result is not
        // touched.
        GifView gif_view = (GifView) view.findViewById(R.id.gif_image_view);
        ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
        if(item.getPath() != null && !item.getPath().endsWith(".png")){
            gif_view.setImagePath(item.getPath());
        } else {
            // A null path means a built-in drawable resource; otherwise the PNG is decoded from
            // the file on every bind.
            if(item.getPath() == null){
                image_view.setImageResource(item.getResourceId());
            } else {
                image_view.setImageBitmap(BitmapFactory.decodeFile(item.getPath()));
            }
        }
        // For example, a columnWidth of 288 gives each cell 288 by 288 px.
        view.setLayoutParams(new AbsListView.LayoutParams(this.dialog.columnWidth, this.dialog.columnWidth));
        return view;
    }

}

/*
 * Adapter for the contact picker list. The first entry gets a custom row with a name and a profile
 * image, and every later entry gets a plain one-line text row. The two row kinds are reported as
 * separate view types, so a recycled view is only reused for a row of its own kind.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * リストビューのアダプタ
 */
class ContactListAdapter extends ArrayAdapter {
    /**
     * Dialog that loads the profile image shown in the first row.
     */
    final ContactPickerDialog owner;

    private LayoutInflater inflater;

    /**
     * コンストラクタ
     *
     * @param context アダプタが生成された環境のコンテキスト
     * @param items   表示するアイテムのリスト
     */
    @SuppressWarnings("unchecked")
    public ContactListAdapter(ContactPickerDialog owner, Context context, ArrayList items) {
        super(context, 0, items);
        this.owner = owner;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 (the custom row) and every other position is type 1, matching the
        // two layouts inflated in getView.
        return position == 0 ? 0 : 1;
    }

    /**
     * ビューを取得するメソッド
     *
     * @param position    リストビューの項目の位置
     * @param convertView コンテンツを再利用するビュー
     * @param parent      親のビュー
     * @return リストの項目部分のビュー
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // 新しく表示する場合
            if (position == 0) {
                // Only position 0 gets this layout, so a recycled type 0 view always has the name
                // and image views looked up below.
                view = inflater.inflate(R.layout.contact_list_row, null);
            } else {
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
        } else {
            // コンバートビューの再利用
            view = convertView;
        }

        ContactListItem item = (ContactListItem) getItem(position);
        if (position == 0) {

            TextView textView = (TextView) view.findViewById(R.id.name_text_view);
            textView.setText(item.getName());

            ImageView imageView = (ImageView) view.findViewById(R.id.profile_image_view);
            owner.loadImage(imageView);

        } else {

            // The root of simple_list_item_1 is itself a TextView, so the row view is cast
            // directly.
            TextView textView = (TextView) view;
            textView.setText(item.getName());

        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay 2 to cover both values returned by getItemViewType.
        return 2;
    }
}

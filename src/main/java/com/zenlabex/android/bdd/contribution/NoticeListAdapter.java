/*
 * List adapter for the notice screen that mixes two kinds of rows. Items with no parent id are
 * section headers drawn with the section layout, and items with one are notices drawn with the row
 * layout. Each row shows its title, a yy/MM/dd date when one is set, and, if the layout has a
 * badge view, a badge for unread notices less than a week old, judged against the activity's
 * readStatusMap.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.zenlabex.android.bdd.zon.data.InformationItem;

class NoticeListAdapter extends ArrayAdapter<InformationItem> {

    final InformationListActivity activity;

    private LayoutInflater inflater;

    public NoticeListAdapter(InformationListActivity activity, Context context) {
        super(context, 0);
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A notice is new only when its parent id has no entry in the read map and its age is under
     * 604800000 ms (7 × 24 × 3600 × 1000, seven days); an unread item dated six days ago gets the
     * badge, and one dated eight days ago does not.
     */
    private boolean isNewItem(String parentId, Date itemDate) {
        Map<String, Boolean> readStatusMap = activity.readStatusMap;
        Boolean isRead = readStatusMap.get(parentId);

        Date now = new Date();
        long diff = now.getTime() - itemDate.getTime();

        if (isRead == null && diff < 604800000L) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        InformationItem item = getItem(position);
        // Must split on the same null check as the layout choice in getView, so that a recycled
        // convertView only ever comes back for a row of the same kind.
        if (item.getParentId() == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InformationItem item = getItem(position);
        View view = convertView;
        if (view == null) {
            if (item.getParentId() == null) {
                view = this.inflater.inflate(R.layout.information_list_section_row, null);
            } else {
                view = this.inflater.inflate(R.layout.information_list_row, null);
            }
        }

        // タイトル
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(item.getTitle());

        // 日付
        SimpleDateFormat sdf = new SimpleDateFormat("yy'/'MM'/'dd", Locale.JAPAN);
        TextView dateTextView = (TextView) view.findViewById(R.id.date_text_view);
        if (item.getDate() != null) {
            dateTextView.setText(sdf.format(item.getDate()));
        }

        // 未読バッジ
        View newImageView = view.findViewById(R.id.new_image_view);
        // Header rows may lack the badge view, so the null check keeps them from reaching
        // isNewItem.
        if (newImageView != null) {
            newImageView.setVisibility(isNewItem(item.getParentId(), item.getDate()) ? View.VISIBLE
                    : View.INVISIBLE);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}

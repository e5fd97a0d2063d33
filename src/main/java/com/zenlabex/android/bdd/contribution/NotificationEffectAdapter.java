/*
 * Shows a list of NotificationEffectItems that mixes section headers and checkable option rows,
 * using a separate layout for each kind.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

class NotificationEffectAdapter extends ArrayAdapter {
	
	final SettingNotificationEffectActivity activity;
	
	private LayoutInflater inflater;
	
	
	
	public NotificationEffectAdapter(
		  SettingNotificationEffectActivity activity,
		  Context context,
		  ArrayList values)
	{
		super(context, 0, values);
		
		this.activity = activity;
		
		inflater = (LayoutInflater) context.getSystemService(
			  Context.LAYOUT_INFLATER_SERVICE);
	}
	
	

	@Override
	public int getItemViewType(int position)
	{
		NotificationEffectItem data = (NotificationEffectItem)getItem(position);
		// Headers are type 0 and options are type 1, so the list recycles a row only into a
		// position of the same kind.
		return data.isSection() ? 0 : 1;
	}



	@Override
	public View getView(
		  int position,
		  View contentView,
		  ViewGroup parent)
	{
		NotificationEffectItem data = (NotificationEffectItem)getItem(position);

		// Only a new row is inflated. A recycled row already has the right layout for this item,
		// thanks to getItemViewType.
		if (contentView == null) {
			if (data.isSection()) {
				contentView = inflater.inflate(
					  R.layout.setting_notification_list_section_row,
					  null);
			} else {
				contentView = inflater.inflate(
					  R.layout.simple_list_item_multiple_choice,
					  null);
			}
		}
		
		if (data.isSection()) {
			TextView titleView = (TextView)contentView.findViewById(
				  R.id.title_text_view);
			titleView.setText(data.getTitle());
		} else {
			CheckedTextView titleView = (CheckedTextView)contentView.findViewById(
				  R.id.text1);
			titleView.setText(data.getTitle());
		}
		return contentView;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must match the two values getItemViewType returns, or recycled rows could come back with
		// the wrong layout.
		return 2;
	}
}

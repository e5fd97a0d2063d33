/*
 * Builds one row per GroupItem for the group selection dialog, showing the group's name, a
 * highlighted background for the dialog's current group and a checkbox whose state comes from the
 * dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.GroupItem;

import java.util.ArrayList;

/**
 * Renders rows for GroupSelectDialog2. The checkbox state comes from dialog.checkedStates, not from
 * the GroupItem.
 */
class GroupListAdapter3 extends ArrayAdapter {
	
	final GroupSelectDialog2 dialog;
	
	private LayoutInflater inflater;
	
	

	public GroupListAdapter3(
		  GroupSelectDialog2 dialog,
		  Context context,
		  ArrayList values)
	{
		super(context, 0, values);
		
		this.dialog = dialog;
		
		inflater = (LayoutInflater)context.getSystemService(
			  Context.LAYOUT_INFLATER_SERVICE);
	}
	

	
	@Override
	public View getView(
		  int position,
		  View contentView,
		  ViewGroup parent)
	{
		// A recycled row is reused as it is, so every field below is set again to remove what an
		// earlier position left behind.
		if (contentView == null) {
			contentView = (View)inflater.inflate(
				  R.layout.dialog_shared_group_list_row,
				  null);
		}
		
		GroupItem data = (GroupItem)getItem(position);
		
		TextView textView = (TextView)contentView.findViewById(R.id.textView1);
		String text = data.getName();
		textView.setText(text);
		// currentGroupId must be set through setCurrentGroupId before the list renders, since
		// equals is called on it.
		if (dialog.currentGroupId.equals(data.getId())) {
			contentView.setBackgroundDrawable(
				  dialog.context.getResources().getDrawable(
				  R.drawable.group_list_current_row_background));
		} else {
			contentView.setBackgroundDrawable(
				  dialog.context.getResources().getDrawable(
				  android.R.drawable.list_selector_background));
		}
				 
		CheckBox checkBox = (CheckBox)contentView.findViewById(R.id.checkBox1);

		// Row 0 holds the group that setGroups moved to the top, and it cannot be changed.
		checkBox.setEnabled(position != 0);
		// The listener for this position is attached before setChecked. The change that setChecked
		// fires then writes the same value into this row's slot instead of a recycled row's old
		// slot.
		checkBox.setOnCheckedChangeListener(new GroupCheckedListener(this, position));

		checkBox.setChecked(dialog.checkedStates[position]);

		return contentView;
	}
}

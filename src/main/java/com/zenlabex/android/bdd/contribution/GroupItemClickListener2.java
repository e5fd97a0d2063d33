/*
 * Toggles a group's checked state when its row is tapped, ignoring row 0. It then redraws the list
 * so the checkbox shows the new value from checkedStates, and updates the OK button.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener2 implements AdapterView.OnItemClickListener {
	
	final GroupSelectDialog2 dialog;
	
	
	
	GroupItemClickListener2(GroupSelectDialog2 dialog)
	{
		this.dialog = dialog;
	}
	

	
	@Override
	public void onItemClick(
		  AdapterView parent,
		  View view,
		  int position,
		  long id)
	{
		// The first row cannot be toggled
		if (position != 0) {
			dialog.checkedStates[position] = !dialog.checkedStates[position];
			
			dialog.groupAdapter.notifyDataSetChanged();
			dialog.listView.invalidateViews();
			
			dialog.updateOkButton();
		}
	}
}

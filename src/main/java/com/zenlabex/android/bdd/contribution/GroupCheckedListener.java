/*
 * Copies a row checkbox's new state into the dialog's checkedStates at the position fixed when the
 * listener was built, then refreshes the OK button, so the array stays the source of truth for the
 * adapter.
 */
package com.zenlabex.android.bdd.contribution;

import android.widget.CompoundButton;

class GroupCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final GroupListAdapter3 adapter;
	
	private final int position;

	
	
	GroupCheckedListener(GroupListAdapter3 adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		adapter.dialog.checkedStates[position] = isChecked;
		
		adapter.dialog.updateOkButton();
	}
}

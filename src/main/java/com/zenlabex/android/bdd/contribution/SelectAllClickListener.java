/*
 * Checks every row of the group dialog, row 0 included, then redraws the list and recomputes the
 * OK button, which ends up enabled whenever the list is non-empty.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {

	final GroupSelectDialog2 dialog;
	
	
	
	SelectAllClickListener(GroupSelectDialog2 dialog)
	{
		this.dialog = dialog;
	}
	

	
	@Override
	public void onClick(View view)
	{
		for (int i = 0; i < dialog.groupAdapter.getCount(); i++) {
			dialog.checkedStates[i] = true;
		}
		
		dialog.groupAdapter.notifyDataSetChanged();
		dialog.listView.invalidateViews();
		
		
		dialog.updateOkButton();
	}
}

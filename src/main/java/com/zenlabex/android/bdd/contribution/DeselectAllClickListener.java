/*
 * Unchecks every row of the group dialog except row 0, the group setGroups keeps at the top, then
 * redraws the list and recomputes whether OK is enabled.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class DeselectAllClickListener implements View.OnClickListener {
	
	final GroupSelectDialog2 dialog;

	
	
	DeselectAllClickListener(GroupSelectDialog2 dialog)
	{
		this.dialog = dialog;
	}
	

	
	@Override
	public void onClick(View view)
	{
		for (int i = 0; i < dialog.groupAdapter.getCount(); i++) {
			if (i != 0) {
				dialog.checkedStates[i] = false;
			}
		}
		
		dialog.groupAdapter.notifyDataSetChanged();
		dialog.listView.invalidateViews();
		
		
		dialog.updateOkButton();
	}
}

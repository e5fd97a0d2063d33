/*
 * Builds an alert dialog listing groups with checkboxes. Each row's state lives in checkedStates
 * until applyCheckedStates writes it back into the GroupItems. setGroups and setCurrentGroupId
 * must be called before create(), which inflates the list and binds the adapter. The listeners
 * then edit checkedStates and call updateOkButton, which needs the dialog made by create().
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zenlabex.android.bdd.zon.data.GroupItem;

import java.util.ArrayList;

public class GroupSelectDialog2 extends AlertDialog.Builder
{
	Context context;
	
	
	
	private AlertDialog dialog;
	
	GroupListAdapter3 groupAdapter;
	
	ListView listView;
	
	
	
	/**
	 * Runs parallel to the adapter's rows, index for index, and is sized by setGroups.
	 */
	boolean[] checkedStates;
	
	String currentGroupId;
	
	
	
	public void applyCheckedStates()
	{
		for (int i = 0; i < groupAdapter.getCount(); i++) {
			GroupItem data = (GroupItem)groupAdapter.getItem(i);
			data.setChecked(checkedStates[i]);
		}
	}
	
	
	
	public void setCurrentGroupId(String groupId)
	{
		currentGroupId = groupId;
	}
	
	
	
	public void setGroups(ArrayList groups, String selectedId)
	{
		// Move the selected group to the top of the list
		for (int i = 0; i < groups.size(); i++) {
			GroupItem group = (GroupItem)groups.get(i);
			if (group.getId().equals(selectedId)) {
				// Example: groups A, B, C with selectedId equal to C's id become C, A, B. With no
				// match the order stays, and the first group is still row 0.
				groups.remove(i);
				groups.add(0, group);
				break;
			}
		}
		
		groupAdapter = new GroupListAdapter3(
			  this,
			  context,
			  groups);
		checkedStates = new boolean[groupAdapter.getCount()];
		for (int i = 0; i < groupAdapter.getCount(); i++) {
			GroupItem data = (GroupItem)groupAdapter.getItem(i);
			checkedStates[i] = data.isSelected();
		}
	}
	

	
	public GroupSelectDialog2(Context context)
	{
		super(context);
		
		this.context = context;
	}
	
	
	
	@Override
	public AlertDialog create()
	{
		dialog = super.create();
		View contentView = buildContentView();
		// Zero padding lets the inflated layout fill the dialog.
		dialog.setView(contentView, 0, 0, 0, 0);
		return dialog;
	}
	
	

	private View buildContentView()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			  Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_shared_group, null);
		
		listView = (ListView)view.findViewById(R.id.group_list_view);
		listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener(
			  new GroupItemClickListener2(this));
		
		view.findViewById(R.id.all_select_button).setOnClickListener(
			  new SelectAllClickListener(this));
		
		view.findViewById(R.id.all_deselect_button).setOnClickListener(
			  new DeselectAllClickListener(this));
		
		return view;
	}
	

	
	final void updateOkButton()
	{
		int count = groupAdapter.getCount();
		boolean enabled = false;
		int selectCount = 0;
		for (int i = 0; i < count; i++) {
			if (checkedStates[i]) {
				selectCount++;
			}
		}
		// OK is enabled while at least one row is checked. Deselect-all keeps row 0's state, so OK
		// then stays enabled only if row 0 was checked.
		enabled = selectCount > 0;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
	}
}

/*
 * Holds one row of the notification effect list. A row is either a section header with only a
 * title, or an option with a title, a value and a changeable checked state.
 */
package com.zenlabex.android.bdd.contribution;

public class NotificationEffectItem {

	final SettingNotificationEffectActivity activity;
	
	private boolean section;
	
	private String title;
	
	private String value; 
	
	private boolean checked;
	
	
	
	public NotificationEffectItem(SettingNotificationEffectActivity activity, String title)
	{
		this.activity = activity;
		// Header constructor: value stays null and checked stays false.
		section = true;
		this.title = title;
	}


	
	public NotificationEffectItem(SettingNotificationEffectActivity activity, String title, String value, boolean checked)
	{
		this.activity = activity;
		section = false;
		this.title = title;
		this.value = value;
		this.checked = checked;
	}
	
	
	
	void setChecked(boolean checked)
	{
		this.checked = checked;
	}



	boolean isSection()
	{
		return section;
	}
	
	
	
	String getTitle()
	{
		return title;
	}
	
	
	
	boolean isChecked()
	{
		return checked;
	}


	String getValue()
	{
		return value;
	}
	
}

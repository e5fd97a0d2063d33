/*
 * Opens the dispatch screen with the launch details the splash activity collected, packed as
 * intent extras, then closes the splash activity. The flags clear activities above an existing
 * dispatch instance and allow it to start as a new task.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;

class LaunchDispatchRunnable implements Runnable {
	
	final SplashActivity activity;
	
	
	
	LaunchDispatchRunnable(SplashActivity activity)
	{
		this.activity = activity;
	}
	

	
	@Override
	public void run()
	{
		Intent intent = new Intent(activity, DispatchActivity.class);
		intent.putExtra("join_group_id", activity.groupId);
		intent.putExtra("scheme_execution", activity.hasDeepLink);
		intent.putExtra("notification_execution", activity.fromGcm);
		intent.putExtra("notification_type", activity.notificationType);
		intent.putExtra("change_group_id", activity.changeGroupId);
		intent.putExtra("posted_parent_id", activity.postedParentId);
		intent.putExtra("commented_parent_id", activity.commentedParentId);
		intent.setFlags(
			  Intent.FLAG_ACTIVITY_CLEAR_TOP |
			  Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		
		activity.finish();
	}
}

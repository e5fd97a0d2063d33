/*
 * Receives GCM push messages and turns each one into local effects. A direct message is stored and
 * its sender's summary row updated, a system notification is posted or cancelled per message type,
 * and the event is broadcast under EXECUTION_TYPE_GCM for listeners in the app. onMessage does
 * none of this unless a current group is stored in default shared preferences. Registration
 * outcomes are reported by broadcasting "gcm_reg", which carries the registration id only on
 * success. The database helper is created on the first message and closed after each write, and
 * the next getWritableDatabase call opens it again.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.zenlabex.android.bdd.zon.data.ZonDatabaseHelper;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Broadcast action sent at the end of onMessage, carrying the type and member_id extras.
	 */
	public static final String EXECUTION_TYPE_GCM = "gcm";

	/**
	 * Values of the push "type" extra. DispatchActivity also compares its notification type
	 * against TYPE_MESSAGE and TYPE_INFORMATION.
	 */
	public static final String TYPE_STATUS = "1";
	public static final String TYPE_STAMP = "2";
	public static final String TYPE_MESSAGE = "3";
	public static final String TYPE_SUBCOMMENT = "4";
	public static final String TYPE_INFORMATION = "5";
	public static final String TYPE_REFER_USER = "6";

	/**
	 * Notification ids per kind of push. Status, stamp and sub-comment pushes share
	 * NOTIFICATION_STATUS, so a newer one replaces the one on screen. Each id also serves as the
	 * PendingIntent request code.
	 */
	private static final int NOTIFICATION_STATUS = 1;
	private static final int NOTIFICATION_MESSAGE = 2;
	private static final int NOTIFICATION_INFORMATION = 3;
	private static final int NOTIFICATION_REFER_USER = 4;

	/**
	 * Created on the first onMessage call and reused afterwards; both database methods close it
	 * when they finish.
	 */
	private ZonDatabaseHelper databaseHelper;
	
	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Handles one push. The app counts as foreground when this package is found among the running
	 * processes with foreground importance. A notification is shown when notifications are enabled
	 * and the app is in the background, or the push is a newly stored direct message, or it is
	 * information. Otherwise any posted notification of that kind is cancelled. An unknown type
	 * returns before the broadcast.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		if (databaseHelper == null) {
			databaseHelper = new ZonDatabaseHelper(context);
		}
		String type = intent.getStringExtra("type");
		String memberId = intent.getStringExtra("member_id");
		String memberName = intent.getStringExtra("member_name");
		String message = intent.getStringExtra("message");
		String messageId = intent.getStringExtra("message_id");
		String dateStd = intent.getStringExtra("date_std");
		String imageId = intent.getStringExtra("image_id");
		String groupId = intent.getStringExtra("group_id");
		String parentMemberName = intent.getStringExtra("parent_member_name");
		String companyName = intent.getStringExtra("company_name");
		String parentId = intent.getStringExtra("parent_id");

		ZonLogger.logError("GCMIntentService", "type:" + type + ",memberId:" + memberId + ",memberName:" + memberName);

		boolean foreground = false;
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
			if (info.processName.equals(getPackageName()) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				foreground = true;
				ZonLogger.logError("GCMIntentService", "app is FOREGROUND");
				break;
			}
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean enableNotification = pref.getBoolean("enable_notification", true);
		String currentGroupId = pref.getString("current_group_id", null);
		
		// With no current group stored, nothing is saved, shown or broadcast.
		if (currentGroupId != null) {
			boolean showPopup = false;
			if (type.equals(TYPE_MESSAGE)) {
				// showPopup is true only when this message id was not yet stored for the sender,
				// so a repeated delivery does not pop up again while the app is in the foreground.
				showPopup = addDirectMessageInfo(messageId, message, imageId, memberId, dateStd);
				// The last message type is 1 when the push has no image id and 0 when it has one.
				updateDirectMessageMemberInfo(memberId, message, messageId, imageId == null ? 1 : 0, dateStd);
			}

			if (enableNotification && (!foreground || showPopup || type.equals(TYPE_INFORMATION))) {
				NotificationManager manager2 = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				int notificationId = 0;
				String title = null;
				String content= null;
				String ticker = null;
				if (type.equals(TYPE_STATUS)) {
					notificationId = NOTIFICATION_STATUS;
					title = getString(R.string.app_name);
					content = memberName + "のステータスが変更されました";
					ticker = "更新がありました";
				} else if (type.equals(TYPE_STAMP)) {
					notificationId = NOTIFICATION_STATUS;
					title = getString(R.string.app_name);
					content = memberName + "がコメントしました";
					ticker = "コメントがありました";
				} else if (type.equals(TYPE_MESSAGE)) {
					notificationId = NOTIFICATION_MESSAGE;
					title = getString(R.string.app_name) + "メッセージ";
					if (message == null) {
						if (imageId != null && imageId.equals("-1")) {
							content = memberName + ":画像が送信されました";
						} else {
							content = memberName + ":スタンプが送信されました";
						}
					} else {
						content = memberName + ":" + message;
					}
					ticker = "メッセージがありました";
				} else if (type.equals(TYPE_SUBCOMMENT)) {
					notificationId = NOTIFICATION_STATUS;
					title = getString(R.string.app_name);
					content = parentMemberName + "のステータスに" + memberName + "がコメントしました";
					ticker = "コメントがありました";
				} else if (type.equals(TYPE_INFORMATION)) {
					notificationId = NOTIFICATION_INFORMATION;
					title = getString(R.string.app_name);
					content = "事務局からのお知らせが届きました";
					ticker = "お知らせがありました";

					// In the foreground the notification is still posted, and
					// require_information_popup is also set for the running app to read.
					if (foreground) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("require_information_popup", true);
						editor.commit();
					}
				} else if (type.equals(TYPE_REFER_USER)) {
					notificationId = NOTIFICATION_REFER_USER;
					title = getString(R.string.app_name);
					content = companyName + "からのお知らせが投稿されました";
					ticker = "投稿がありました";
				} else {
					return;
				}

				// A tap opens SplashActivity with the push details. Status pushes pass parent_id
				// as posted_parent_id, and every other type passes it as commented_parent_id.
				Intent intent2 = new Intent(this, SplashActivity.class);
				intent2.putExtra("from_gcm", true);
				intent2.putExtra("type", type);
				intent2.putExtra("change_group_id", groupId);
				if (type.equals(TYPE_STATUS)) {
					intent2.putExtra("posted_parent_id", parentId);
				} else {
					intent2.putExtra("commented_parent_id", parentId);
				}

				// FLAG_UPDATE_CURRENT with the per-kind request code replaces the extras of an
				// earlier pending intent with the same code, so a tap opens the latest push of
				// that kind.
				PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ico_notification)
				.setContentTitle(title)
				.setTicker(ticker)
				.setContentText(content)
				.setContentIntent(contentIntent);

				// Per-type alert settings. Status vibration and sound default to off, while
				// comment, message and information alerts default to on. The LED defaults to on,
				// blinking 300 ms on and 1000 ms off. Refer-user pushes get none of these
				// settings.
				if (type.equals(TYPE_STATUS)) {
					if (pref.getBoolean("use_notification_status_vibration", false)) {
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					}
					if (pref.getBoolean("use_notification_status_sound", false)) {
						Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pippi);
						builder.setSound(uri);
					}
					if (pref.getBoolean("use_notification_status_led", true)) {
						builder.setLights(0xFFFFA500, 300, 1000);
					}
				} else if (type.equals(TYPE_STAMP) || type.equals(TYPE_SUBCOMMENT)) {
					if (pref.getBoolean("use_notification_comment_vibration", true)) {
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					}
					if (pref.getBoolean("use_notification_comment_sound", true)) {
						Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pippi);
						builder.setSound(uri);
					}
					if (pref.getBoolean("use_notification_comment_led", true)) {
						builder.setLights(0xFFFFA500, 300, 1000);
					}
				} else if (type.equals(TYPE_MESSAGE)) {
					if (pref.getBoolean("use_notification_message_vibration", true)) {
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					}
					if (pref.getBoolean("use_notification_message_sound", true)) {
						Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pippi);
						builder.setSound(uri);
					}
					if (pref.getBoolean("use_notification_message_led", true)) {
						builder.setLights(0xFFFFA500, 300, 1000);
					}
				} else if (type.equals(TYPE_INFORMATION)) {
					if (pref.getBoolean("use_notification_information_vibration", true)) {
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					}
					if (pref.getBoolean("use_notification_information_sound", true)) {
						Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pippi);
						builder.setSound(uri);
					}
					if (pref.getBoolean("use_notification_information_led", true)) {
						builder.setLights(0xFFFFA500, 300, 1000);
					}
				}
				Notification notification = builder.build();
				manager2.notify(notificationId, notification);
			} else {
				// A suppressed push clears any notification already posted for its kind.
				int notificationId = 0;
				if (type.equals(TYPE_STATUS)) {
					notificationId = NOTIFICATION_STATUS;
				} else if (type.equals(TYPE_STAMP)) {
					notificationId = NOTIFICATION_STATUS;
				} else if (type.equals(TYPE_MESSAGE)) {
					notificationId = NOTIFICATION_MESSAGE;
				} else if (type.equals(TYPE_SUBCOMMENT)) {
					notificationId = NOTIFICATION_STATUS;
				} else if (type.equals(TYPE_INFORMATION)) {
					notificationId = NOTIFICATION_INFORMATION;
				} else if (type.equals(TYPE_REFER_USER)) {
					notificationId = NOTIFICATION_REFER_USER;
				} else {
					return;
				}
				NotificationManager manager2 = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				manager2.cancel(notificationId);
			}

			Intent intent2 = new Intent(EXECUTION_TYPE_GCM);
			intent2.putExtra("type", type);
			intent2.putExtra("member_id", memberId);
			context.sendBroadcast(intent2);
		}
	}

	/**
	 * Logs the error, then broadcasts "gcm_reg" without a registration id, so listeners see it the
	 * same way as onError, and returns false.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// 復旧可能なエラーが発生したキャンセル処理
		ZonLogger.logError("GCMIntentService", "recoverable error id:" + errorId);
		Intent intent = new Intent("gcm_reg");
		context.sendBroadcast(intent);
		return false;
	}

	/**
	 * Inserts a pushed direct message unless a row with the same member_id and message_id already
	 * exists. Returns false for an existing row and true otherwise, whether or not the insert then
	 * succeeds, because an SQLException from insertOrThrow is caught. New rows get is_self 0 and
	 * from_gcm 1.
	 */
	public boolean addDirectMessageInfo(String messageId, String message, String imageId, String memberId, String updateDate) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ZonLogger.logError("GCMIntentService", "addDirectMessageInfo:" + messageId);
		Cursor cursor = db.query(
				"t_message",
				null,
				"member_id=? AND message_id=?",
				new String[] {memberId, messageId},
				null,
				null, "CAST(message_id AS INTEGER)");
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		if (exists) {
			databaseHelper.close();
			return false;
		} else {
			ContentValues values = new ContentValues();
			values.put("message", message);
			values.put("message_id", messageId);
			values.put("image_id", imageId);
			values.put("member_id", memberId);
			values.put("update_date", updateDate);
			values.put("is_self", 0);
			values.put("from_gcm", 1);
			try {
				db.insertOrThrow("t_message", null, values);
			} catch (SQLException e) {
			}
			databaseHelper.close();
		}
		return true;
	}

	/**
	 * Writes the latest message details into the sender's existing t_message_member row and sets
	 * is_last_message to 0. If no row exists for that member, nothing is created. SQL errors are
	 * caught, and the helper is closed afterwards.
	 */
	private void updateDirectMessageMemberInfo(String memberId, String lastMessage, String lastMessageId, int lastMessageType, String lastMessageDate) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ZonLogger.logDebug("GCMIntentService", "updateDirectMessageMemberInfo:" + memberId + "," + lastMessageId);
		ContentValues values = new ContentValues();
		values.put("last_message", lastMessage);
		values.put("last_message_id", lastMessageId);
		values.put("last_message_type", lastMessageType);
		values.put("last_message_date", lastMessageDate);
		values.put("is_last_message", 0);
		try {
			String whereClause = "member_id=?";
			db.update(
					"t_message_member",
					values,
					whereClause,
					new String[] {memberId}
			);
		} catch (SQLException e) {
		}
		databaseHelper.close();
	}

	@Override
	protected void onError(Context context, String errorId) {
		ZonLogger.logError("GCMIntentService", "error id:" + errorId);
		Intent intent = new Intent("gcm_reg");
		context.sendBroadcast(intent);
	}

	/**
	 * A successful registration is broadcast on "gcm_reg" with the id under registration_id.
	 */
	@Override
	protected void onRegistered(Context context, String registratedId) {
		ZonLogger.logError("GCMIntentService", "registration id:" + registratedId);
		Intent intent = new Intent("gcm_reg");
		intent.putExtra("registration_id", registratedId);
		context.sendBroadcast(intent);
	}

	/**
	 * Only logs the id; nothing is broadcast.
	 */
	@Override
	protected void onUnregistered(Context context, String registratedId) {
		ZonLogger.logError("GCMIntentService", "unregistration id:" + registratedId);
	}
}

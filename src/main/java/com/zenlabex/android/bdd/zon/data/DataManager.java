/*
 * Wraps a SQLite database, reached through ZonDatabaseHelper, with one method per query or write
 * for groups, members, timeline rows, comments, direct messages, statuses, stamps and cached
 * images. Reads run a query, let the owning Activity manage the cursor while rows are mapped into
 * model objects, then stop managing it and close it before returning a list, map or single item.
 * Writes use ContentValues or bound SQL and swallow SQLException, so a failed write leaves the
 * table as it was and the caller sees no error. Comments and outgoing direct messages are first
 * stored with a temporary id and a lowercased unique code, then found by that code and rewritten
 * once the server id arrives. The temporary id counters live in the Activity's default
 * SharedPreferences.
 */
package com.zenlabex.android.bdd.zon.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DataManager {

	/**
	 * Every method asks this helper for the database on each call and never keeps the
	 * SQLiteDatabase, so the helper alone owns the connection and close() releases it.
	 */
	private ZonDatabaseHelper dbHelper;
	/**
	 * Used in two ways: it manages cursors while their rows are read, and it is the Context for
	 * the default SharedPreferences that hold the temporary comment and message id counters.
	 */
	private Activity activity;

	/**
	 * Only builds the helper; SQLiteOpenHelper opens the database lazily, so the first query or
	 * write creates or upgrades it.
	 */
	public DataManager(Activity activity) {
		dbHelper = new ZonDatabaseHelper(activity);
		this.activity = activity;
	}

	/**
	 * Returns the first matching t_group row as a UserAccount, or null when nothing matches. A
	 * null groupId drops the filter entirely, so the first row of the whole table is returned,
	 * whichever that is.
	 */
	public UserAccount getGroup(String groupId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = null;
		String[] selectionArgs = null;
		if (groupId != null) {
			selection = "group_id=?";
			selectionArgs = new String[] { groupId };
		}
		Cursor cursor = db.query("t_group", null,
				selection, selectionArgs, null, null, null);
		// The Activity tracks the cursor only while rows are read; stopping management before
		// close() keeps the Activity's lifecycle handling from reaching a cursor that is already
		// closed. Every reader below repeats this start, read, stop, close sequence.
		activity.startManagingCursor(cursor);

		UserAccount item = null;
		
		if (cursor.moveToFirst()) {	// Get Group item.			
			
			item = new UserAccount(
					cursor.getString(cursor
							.getColumnIndex("group_id")),
					cursor.getString(cursor
							.getColumnIndex("name")),
					cursor.getString(cursor
							.getColumnIndex("owner_id")),
					cursor.getString(cursor
							.getColumnIndex("owner_name")),
					cursor.getInt(cursor
							.getColumnIndex("allow_join")) == 1,
														cursor.getString(cursor
							.getColumnIndex("image_id")),
					ZonUtils.parseDateWithFormats(cursor.getString(cursor
							.getColumnIndex("image_update"))));

			// Only a stored 1 makes the group active; 0 or any other number clears the flag.
			if (cursor.getInt(cursor
					.getColumnIndex("display_old_status")) == 1) {
				item.setActive(true);
			} else {
				item.setActive(false);
			}
		} else {
			item = null;
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return item;
	}

	/**
	 * Lists m_status rows as StatusItem objects. With filter true only rows whose enable column
	 * equals 1 are returned; with false every row is returned, and the enable flag is still copied
	 * into each item.
	 */
	public ArrayList getStatusList(boolean filter) {
		ArrayList items = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = null;
		String selectionArgs[] = null;

		if (filter) {
			selection = "enable=?";
			selectionArgs = new String[] { String.valueOf(1) };
		}

		// Casting category_id to INTEGER sorts categories by number, so "10" follows "2"; plain
		// text order would put "10" first.
		Cursor cursor = db.query("m_status", null,
				selection, selectionArgs, null, null,
				"CAST(category_id AS INTEGER)");
		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) { // Loop Status items.
			
			StatusItem item = new StatusItem(
					cursor
							.getString(cursor
									.getColumnIndex("status_id")),
					cursor.getString(cursor
							.getColumnIndex("name")),
					cursor.getString(cursor
							.getColumnIndex("file")),
					cursor.getString(cursor
							.getColumnIndex("category_id")),
					cursor.getInt(cursor
							.getColumnIndex("enable")) == 1);

			items.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Closes the helper's database. A later call to any method reopens it through
	 * getReadableDatabase or getWritableDatabase, so the object stays usable after this call.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Sets enable to 1 on the m_status row with this id, which makes it appear in
	 * getStatusList(true). The int is bound as text; an id with no row updates nothing and raises
	 * no error.
	 */
	public void enableStatus(int statusId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put("enable", 1);

		String whereClause = "status_id=?";
		String whereArgs[] = { String.valueOf(statusId) };

		try {
			db.update("m_status", contentValues,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Writes the stamp into m_stamp and its category into m_stamp_category as two independent
	 * inserts, each with its own try. A failure of the first, such as a constraint violation, does
	 * not stop the second.
	 */
	public void insertStamp(int stampId, String name, String image_kind,
			int categoryId, String categoryName, String groupImageKind) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("stamp_id", stampId);
		values.put("name", name);
		// The image_kind argument goes into the file column, which getStampFilename and the
		// StampImage built by getStamps read back.
		values.put("file", image_kind);
		values.put("category_id", categoryId);

		try {
			db.insertOrThrow("m_stamp", null, values);
		} catch (SQLException ex) {
		}

		// Clearing lets the same ContentValues be reused; without it stamp_id would be carried
		// into the category insert as an extra column.
		values.clear();
		values.put("category_id", categoryId);
		values.put("name", categoryName);
		values.put("file", groupImageKind);

		// Every stamp of the same category repeats this insert; whether a repeat adds another row
		// or fails depends on the table's constraints, and a failure is swallowed.
		try {
			db.insertOrThrow("m_stamp_category", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Same two-insert pattern as insertStamp, for m_status and m_status_category. The category row
	 * also stores selected_file, which getStatusCategories exposes as the second extra of each
	 * StringPair.
	 */
	public void insertStatus(int statusId, String name, String image_kind,
			int categoryId, String categoryName, String categoryFile,
			String categorySelectedFile) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("status_id", statusId);
		values.put("name", name);
		values.put("file", image_kind);
		values.put("category_id", categoryId);

		try {
			db.insertOrThrow("m_status", null, values);
		} catch (SQLException ex) {
		}

		// Cleared so status_id and the status file do not leak into the category row.
		values.clear();
		values.put("category_id",
				categoryId);
		values.put("name", categoryName);
		values.put("file", categoryFile);
		values.put(
				"selected_file",
				categorySelectedFile);

		try {
			db.insertOrThrow("m_status_category",
					null, values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Writes the given comment count and clears unread_comment on every row with this parent_id in
	 * both t_member and t_timeline_member, so the member list and the timeline show the same
	 * count.
	 */
	public void updateCommentCount(String parentId, int commentCount) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("num_of_comments",
				commentCount);
		// Passed as a Boolean, while most flags in this class are stored as 1 or 0 integers.
		values.put("unread_comment",
				false);

		// A second ContentValues with the same contents serves the timeline table. Both updates
		// share one try, so if the t_member update throws, the timeline update is skipped.
		ContentValues values2 = new ContentValues();
		values2.put("num_of_comments",
				commentCount);
		values2.put("unread_comment",
				false);

		String whereClause = "parent_id=?";
		String whereArgs[] = { parentId };

		try {
			db.update("t_member", values,
					whereClause, whereArgs);
			db.update("t_timeline_member", values2,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Rewrites image_type and update_date of the t_chatty_image row found by imageId; image_id is
	 * set to its own value, so the key does not move. A missing row is not created here, so
	 * insertChattyImage has to run first for this to take effect.
	 */
	public void updateChattyImage(String imageId, int imageType,
			String updateDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "updateChattyImage:" + imageId);

		ContentValues values = new ContentValues();

		values.put("image_id", imageId);
		values.put("image_type", imageType);
		values.put("update_date",
				updateDate);

		String whereClause = "image_id=?";
		String whereArgs[] = { imageId };

		try {
			db.update("t_chatty_image", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Removes one membership link from t_group_member; the member's own row in t_member is kept.
	 */
	public void deleteGroupMember(String groupId, String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteGroupMember:" + groupId + ","
				+ userId);

		String whereClause = "group_id=? AND member_id=?";
		String whereArgs[] = { groupId, userId };

		try {
			db.delete("t_group_member", whereClause,
					whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts a t_member row. -1 for profileType and null for the strings mean "not given", and
	 * those columns keep the table default. If the insert violates a constraint, the exception is
	 * swallowed and nothing changes, so this never overwrites an existing row; updateMemberProfile
	 * and updateMemberFull do that.
	 */
	public void insertMember(String userId, String userName, int profileType,
			String profileId, String profileImageUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("member_id", userId);
		values.put("name", userName);

		if (profileType != -1) {
			values.put("profile_type",
					profileType);
		}

		if (profileId != null) {
			values.put("profile_id", profileId);
		}

		if (profileImageUpdate != null) {
			values.put("profile_image_update",
					profileImageUpdate);
		}

		try {
			db.insertOrThrow("t_member", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts one t_message_member row. null for lastMessage and -1 for lastMessageType or
	 * isLastMessage leave those columns out, while lastMessageId and lastMessageDate are always
	 * put, even when they are null.
	 */
	public void insertDirectMessageMember(String userId, String lastMessage,
			String lastMessageId, int lastMessageType, String lastMessageDate,
			int isLastMessage) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "addDirectMessageMemberInfo:"
				+ userId);

		ContentValues values = new ContentValues();

		values.put("member_id", userId);

		if (lastMessage != null) {
			values.put("last_message",
					lastMessage);
		}

		values.put("last_message_id",
				lastMessageId);

		if (lastMessageType != -1) {
			values.put(
					"last_message_type",
					lastMessageType);
		}

		values.put("last_message_date",
				lastMessageDate);

		// When left out, is_last_message keeps the table default; getMessageMembers reports an
		// unread count of -1 for a row whose value is NULL.
		if (isLastMessage != -1) {
			values.put(
					"is_last_message",
					isLastMessage);
		}

		try {
			db.insertOrThrow("t_message_member",
					null, values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Updates on the member's t_member row only the profile columns that are given: non-null
	 * strings and ints other than -1. At least one must be given, because SQLiteDatabase.update
	 * rejects empty ContentValues with IllegalArgumentException, which the SQLException catch
	 * below does not cover.
	 */
	public void updateMemberProfile(String userId, String userName,
			String displayText, int profileType, String profileId,
			int profileImageFlag, String profileImageUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		if (userName != null) {
			values.put("name", userName);
		}

		if (displayText != null) {
			values.put("greeting", displayText);
		}

		if (profileType != -1) {
			values.put("profile_type",
					profileType);
		}

		if (profileId != null) {
			values.put("profile_id", profileId);
		}

		// profileImageFlag is stored in profile_org_img_exists, which the member readers pass to
		// setVisible as true only when it equals 1.
		if (profileImageFlag != -1) {
			values.put("profile_org_img_exists",
					profileImageFlag);
		}

		if (profileImageUpdate != null) {
			values.put("profile_image_update",
					profileImageUpdate);
		}

		String whereClause = "member_id=?";
		String whereArgs[] = { userId };

		try {
			db.update("t_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Overwrites all five last-message columns of the member's t_message_member row, nulls
	 * included. Unlike insertDirectMessageMember nothing is skipped, and the boolean is stored as
	 * 1 or 0.
	 */
	public void updateDirectMessageMemberInfo(String userId,
			String lastMessage, String lastMessageId, int lastMessageType,
			String lastMessageDate, boolean isLastMessage) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "updateDirectMessageMemberInfo:"
				+ userId + "," + lastMessageId);

		ContentValues values = new ContentValues();

		values.put("last_message",
				lastMessage);
		values.put("last_message_id",
				lastMessageId);
		values.put("last_message_type",
				lastMessageType);
		values.put("last_message_date",
				lastMessageDate);
		values.put("is_last_message",
				isLastMessage ? 1 : 0);

		String whereClause = "member_id=?";
		String whereArgs[] = { userId };

		try {
			db.update("t_message_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Sets state, and update_date only when shownDate is given, on the t_comment_member row keyed
	 * by group, parent and member. getCommentMembersByState later selects rows by this state
	 * value.
	 */
	public void updateReadMemberShown(String groupId, String parentId,
			String userId, String shownDate, int type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "updateReadMemberShown:" + groupId
				+ "," + parentId + "," + userId);

		ContentValues values = new ContentValues();

		if (shownDate != null) {
			values.put("update_date",
					shownDate);
		}

		values.put("state", type);

		String whereClause = "group_id=? AND parent_id=? AND member_id=?";
		String whereArgs[] = { groupId, parentId, userId };

		try {
			db.update("t_comment_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Partial update of one t_member row: each String is written only when non-null and each int
	 * only when it differs from its sentinel, while unread_comment and company_user are always
	 * written, so the values passed to update are never empty.
	 */
	public void updateMemberFull(String userId, String userName,
			String displayText, String statusId, int profileType,
			String profileId, int profileImageFlag, String profileImageUpdate,
			String statusUpdate, String message, String parentId,
			String imageId, String imageKind, int readCode, int commentCount,
			boolean unreadComment, boolean isCompanyUser) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		if (userName != null) {
			values.put("name", userName);
		}

		if (displayText != null) {
			values.put("greeting", displayText);
		}

		if (statusId != null) {
			values.put("status_id", statusId);
		}

		if (statusUpdate != null) {
			values.put("status_update",
					statusUpdate);
		}

		if (message != null) {
			values.put("message", message);
		}

		if (imageId != null) {
			values.put("image_id", imageId);
		}

		if (imageKind != null) {
			values.put("image_kind", imageKind);
		}

		if (parentId != null) {
			values.put("parent_id", parentId);
		}

		if (profileType != -1) {
			values.put("profile_type",
					profileType);
		}

		if (profileId != null) {
			values.put("profile_id", profileId);
		}

		if (profileImageFlag != -1) {
			values.put("profile_org_img_exists",
					profileImageFlag);
		}

		if (profileImageUpdate != null) {
			values.put("profile_image_update",
					profileImageUpdate);
		}

		values.put("unread_comment",
				unreadComment);
		values.put("company_user",
				isCompanyUser);

		// -2 leaves the read flag unchanged, -1 marks it unread.
		if (readCode != -2) {
			// Any other code, for example 0 or 7, stores read as 1.
			values.put("read",
					readCode == -1 ? 0 : 1);
		}

		// -1 keeps the stored count; 0 is a real count and resets it.
		if (commentCount != -1) {
			values.put("num_of_comments",
					commentCount);
		}

		String whereClause = "member_id=?";
		String whereArgs[] = { userId };

		try {
			db.update("t_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Turns the placeholder from addTemporaryTimelineMember into a real entry: it matches this
	 * member's row whose parent_id is "temporary" and replaces that parent_id with the real one,
	 * together with the status time and image fields. Without such a placeholder nothing is
	 * updated.
	 */
	public void updateTimelineMember(String userId, String parentId,
			String imageId, String imageKind, String statusUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("parent_id",
				parentId);
		values.put("status_update",
				statusUpdate);
		// Null image fields are stored as empty strings, as addTemporaryTimelineMember and
		// addTimelineMember also store them.
		values.put("image_id",
				imageId == null ? "" : imageId);
		values.put("image_kind",
				imageKind == null ? "" : imageKind);

		String whereClause = "member_id=? AND parent_id=?";
		final String whereArgs[] = { userId, "temporary" };

		try {
			db.update("t_timeline_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Replaces the member's status on t_member and resets the thread it points to: parent_id
	 * becomes "" and num_of_comments 0, so the comment count of the previous status is not carried
	 * over. Null message and image fields are stored as "".
	 */
	public void updateMemberStatus(String userId, String statusId,
			String message, String imageId, String imageKind, String statusUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("status_id", statusId);
		values.put("message",
				message == null ? "" : message);
		values.put("image_id",
				imageId == null ? "" : imageId);
		values.put("image_kind",
				imageKind == null ? "" : imageKind);
		values.put("parent_id", "");
		values.put("status_update", statusUpdate);
		values.put("num_of_comments", 0);

		String whereClause = "member_id=?";
		final String whereArgs[] = { userId };

		try {
			db.update("t_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Stores a comment that has no server id yet. Its comment_id is Integer.MAX_VALUE plus a
	 * counter kept in SharedPreferences, and its unique_code is the lowercased uniqueCode, which
	 * addCommentInfo and updateCommentDate later use to find and rewrite the row. uniqueCode must
	 * not be null, since toLowerCase is called on it.
	 */
	public void addTemporaryCommentInfo(String uniqueCode, String message,
			String groupId, String parentId, String imageId, String userId,
			String commentDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "addTemporaryCommentInfo:"
				+ uniqueCode);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = pref.edit();

		// Defaults to 0 when the preference has never been written, so the first temporary id is
		// Integer.MAX_VALUE itself.
		int SHARED_PRE_COMMENT_ID = pref.getInt(
				"comment_temporary_id", 0);
		// Temporary ids are counted upward from Integer.MAX_VALUE.
		Long commentId = Long.parseLong(String
				.valueOf(Integer.MAX_VALUE))
				+ Long.parseLong(String.valueOf(SHARED_PRE_COMMENT_ID));

		ContentValues values = new ContentValues();

		values.put("group_id", groupId);
		// The sum is taken as Long, so it cannot overflow int: counter 0 gives "2147483647",
		// counter 3 gives "2147483650". The id is stored as text, and readers cast it to a number
		// when ordering.
		values.put("comment_id",
				String.valueOf(commentId));
		values.put("member_id", userId);
		values.put("parent_id", parentId);
		values.put("message", message);
		values.put("image_id", imageId);
		values.put("update_date", commentDate);
		// Lowercasing with Locale.ENGLISH keeps the stored code independent of the device locale,
		// so the lookups that lowercase the same way find it.
		values.put("unique_code",
				uniqueCode.toLowerCase(Locale.ENGLISH));

		try {
			db.insertOrThrow("t_comment", null,
					values);

			// The counter advances only after the insert succeeds, so a failed insert reuses the
			// same temporary id next time; commit() writes the preference synchronously before
			// returning.
			editor.putInt("comment_temporary_id",
					(SHARED_PRE_COMMENT_ID + 1));
			editor.commit();
		} catch (SQLException ex) {
		}
	}

	/**
	 * Records a comment with its server id. When uniqueCode names a pending row stored by
	 * addTemporaryCommentInfo, that row gets the real comment_id and date and its unique_code is
	 * cleared; otherwise a new row is inserted. A null or empty uniqueCode always inserts.
	 */
	public void addCommentInfo(String commentId, String uniqueCode,
			String message, String groupId, String parentId, String imageId,
			String userId, String commentDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger
				.logError("DataManager", "addCommentInfo:" + commentId);

		if (uniqueCode != null && uniqueCode.length() != 0) {
			// This lookup cursor is only tested for a row, so it is closed directly and never
			// handed to the Activity.
			Cursor temporaryCursor = db.query(
					"t_comment", null,
					"unique_code=?",
					new String[] { uniqueCode.toLowerCase(Locale.ENGLISH) },
					null, null, null);
			boolean hasTemporary = temporaryCursor.moveToFirst()
					&& temporaryCursor.getCount() != 0;
			temporaryCursor.close();
			if (hasTemporary) {	// Update comment.

				ContentValues values1 = new ContentValues();

				values1.put("comment_id",
						commentId);
				values1.put("update_date",
						commentDate);
				// An empty unique_code marks the comment as confirmed: getUniqueComment no longer
				// returns it, and deleteCommentsByParent may now delete it.
				values1.put("unique_code", "");

				String whereClause1 = "unique_code=?";
				String whereArgs1[] = { uniqueCode.toLowerCase(Locale.ENGLISH) };

				try {
					db.update("t_comment", values1,
							whereClause1, whereArgs1);
				} catch (SQLException ex) {
				}
			} else {	// Insert new comment.

				// The inserted row gets no unique_code value, so that column keeps its table
				// default.
				ContentValues values = new ContentValues();

				values.put("group_id", groupId);
				values.put("comment_id",
						commentId);
				values.put("member_id", userId);
				values.put("parent_id",
						parentId);
				values.put("message", message);
				values.put("image_id", imageId);
				values.put("update_date",
						commentDate);

				try {
					db.insertOrThrow("t_comment",
							null, values);
				} catch (SQLException ex) {
				}
			}
		} else {	// Insert new comment.

			ContentValues values = new ContentValues();

			values.put("group_id", groupId);
			values.put("comment_id", commentId);
			values.put("member_id", userId);
			values.put("parent_id", parentId);
			values.put("message", message);
			values.put("image_id", imageId);
			values.put("update_date",
					commentDate);

			try {
				db.insertOrThrow("t_comment", null,
						values);
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Stores a timeline row with CONFLICT_REPLACE: a row that clashes with it on a uniqueness
	 * constraint is deleted and this one inserted, so columns not set here take their defaults
	 * instead of keeping old values.
	 */
	public void addTimelineMember(String parentId, String userId,
			String statusId, String statusUpdate, String message,
			String imageId, String imageKind, boolean status, int commentCount,
			boolean unreadComment, int readMemberCount) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("parent_id",
				parentId);
		values.put("member_id", userId);
		values.put("status_id",
				statusId);
		values.put("status_update",
				statusUpdate);
		values.put("message",
				message == null ? "" : message);
		values.put("image_id",
				imageId == null ? "" : imageId);
		values.put("image_kind",
				imageKind == null ? "" : imageKind);
		// status true stores read as 1, which the timeline readers pass to setEnabled.
		values.put("read", status ? 1
				: 0);
		values.put("num_of_comments",
				commentCount);
		values.put("unread_comment",
				unreadComment ? 1 : 0);
		values.put("num_of_read_members",
				readMemberCount);

		try {
			db.insertWithOnConflict(
					"t_timeline_member", null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Direct-message counterpart of addCommentInfo on t_message: a pending row found by the
	 * lowercased uniqueCode gets the server message_id and date and an empty unique_code;
	 * otherwise a new row is inserted.
	 */
	public void addDirectMessageInfo(String messageId, String uniqueCode,
			String message, String imageId, String userId, boolean isSelf,
			String messageDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "addDirectMessageInfo:"
				+ messageId);

		if (uniqueCode != null && uniqueCode.length() != 0) {
			Cursor temporaryCursor = db.query(
					"t_message", null,
					"unique_code=?",
					new String[] { uniqueCode.toLowerCase(Locale.ENGLISH) },
					null, null, null);
			boolean hasTemporary = temporaryCursor.moveToFirst()
					&& temporaryCursor.getCount() != 0;
			temporaryCursor.close();
			if (hasTemporary) {	// Update message.
				ContentValues values1 = new ContentValues();

				values1.put("message_id",
						messageId);
				values1.put("update_date",
						messageDate);
				values1.put("unique_code", "");

				String whereClause1 = "unique_code=?";
				String whereArgs1[] = { uniqueCode.toLowerCase(Locale.ENGLISH) };

				try {
					db.update("t_message", values1,
							whereClause1, whereArgs1);
				} catch (SQLException ex) {
				}
			} else {	// Insert new message.

				ContentValues values = new ContentValues();

				values.put("message", message);
				values.put("message_id",
						messageId);
				values.put("image_id", imageId);
				values.put("member_id", userId);
				values.put("update_date",
						messageDate);
				values.put("is_self",
						isSelf ? 1 : 0);
				// A message the user sent starts as read; one from the other member starts unread.
				values.put("read", isSelf ? 1
						: 0);

				try {
					db.insertOrThrow("t_message",
							null, values);
				} catch (SQLException ex) {
				}
			}
		} else {	// Insert new message.

			ContentValues values = new ContentValues();

			values.put("message", message);
			values.put("message_id", messageId);
			values.put("image_id", imageId);
			values.put("member_id", userId);
			values.put("update_date",
					messageDate);
			values.put("is_self",
					isSelf ? 1 : 0);
			values.put("read", isSelf ? 1 : 0);

			try {
				db.insertOrThrow("t_message", null,
						values);
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Stores an outgoing direct message before the server assigns its id. The messageId argument
	 * becomes the lowercased unique_code, while the stored message_id is Integer.MAX_VALUE plus
	 * the message_temporary_id counter, for example "2147483647" for counter 0.
	 * addDirectMessageInfo and updateDirectMessageById later match the unique code.
	 */
	public void addTemporaryDirectMessageInfo(String messageId,
			String message, String imageId, String userId, boolean isSelf,
			String messageDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager",
				"addTemporaryDirectMessageInfo:" + messageId);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = pref.edit();

		int SHARED_PRE_MESSAGE_ID = pref.getInt(
				"message_temporary_id", 0);
		// Temporary ids are counted upward from Integer.MAX_VALUE.
		Long messageId1 = Long.parseLong(String
				.valueOf(Integer.MAX_VALUE))
				+ Long.parseLong(String.valueOf(SHARED_PRE_MESSAGE_ID));

		ContentValues values = new ContentValues();

		values.put("message", message);
		values.put("message_id",
				String.valueOf(messageId1));
		values.put("image_id", imageId);
		values.put("member_id", userId);
		values.put("update_date", messageDate);
		values.put("is_self", isSelf ? 1 : 0);
		values.put("read", isSelf ? 1 : 0);
		values.put("unique_code",
				messageId.toLowerCase(Locale.ENGLISH));

		try {
			db.insertOrThrow("t_message", null,
					values);

			// This counter is separate from comment_temporary_id and, like it, advances only after
			// the insert succeeds.
			editor.putInt("message_temporary_id",
					(SHARED_PRE_MESSAGE_ID + 1));
			editor.commit();
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts one t_read_member row with shown and company_user stored as 1 or 0.
	 * updateCompanyReadMemberShown later sets shown to 1, and deleteUnavailableReadMembers prunes
	 * rows whose member is no longer listed.
	 */
	public void addReadMember(String groupId, String parentId, String userId,
			String shownDate, boolean shown, boolean isCompanyUser) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "addReadMember:" + groupId + ","
				+ parentId + "," + userId);

		ContentValues values = new ContentValues();

		values.put("group_id", groupId);
		values.put("parent_id", parentId);
		values.put("member_id", userId);
		values.put("shown", shown ? 1 : 0);
		values.put("company_user", isCompanyUser ? 1 : 0);
		values.put("update_date",
				shownDate);

		try {
			db.insertOrThrow("t_read_member", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts a t_group row. hasStatus is stored as display_old_status, which getGroup and
	 * getGroups read back into setActive.
	 */
	public void addGroup(String groupId, String name, String ownerId,
			String ownerName, boolean allowJoin, boolean hasStatus,
			String imageId, String imageUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "addGroup:" + groupId + "," + name
				+ "," + ownerId + "," + ownerName + "," + allowJoin);

		ContentValues values = new ContentValues();

		values.put("group_id", groupId);
		values.put("name", name);
		values.put("owner_id", ownerId);
		values.put("owner_name", ownerName);
		values.put("allow_join", allowJoin ? 1
				: 0);
		values.put("display_old_status",
				hasStatus ? 1 : 0);
		values.put("image_id", imageId);
		values.put("image_update", imageUpdate);

		try {
			db.insertOrThrow("t_group", null, values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts a t_read_info row. isReadInfoExists can check for it, but that check does not look
	 * at company_user, while deleteReadInfo does.
	 */
	public void addReadInfo(String parentId, String groupId, String userId,
			boolean isCompanyUser) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("parent_id", parentId);
		values.put("group_id", groupId);
		values.put("member_id", userId);
		values.put("company_user", isCompanyUser ? 1 : 0);

		try {
			db.insertOrThrow("t_read_info", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Removes t_comment_member rows of one group and parent whose member id is not in memberIds. A
	 * null list skips the delete; an empty list builds NOT IN(), which SQLite accepts as always
	 * true, so every member of that group and parent is removed.
	 */
	public void deleteUnavailableCommentMembers(String groupId,
			String parentId, ArrayList memberIds) {
		if (memberIds != null) {
			ZonLogger.logError("DataManager",
					"deleteUnavailableUserCommentMemberInfo parent:" + parentId);

			StringBuffer strBuffer = new StringBuffer();
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			Iterator it = memberIds.iterator();

			while (it.hasNext()) {
				String id = (String) it.next();
				ZonLogger.logError("DataManager", "user:" + id);

				// Builds one placeholder per id, such as "?,?,?" for three ids, so every id is
				// bound rather than spliced into the SQL text.
				if (strBuffer.length() > 0) {
					strBuffer.append(",");
				}

				strBuffer.append("?");
				// String.valueOf on a null element yields the text "null", so it is bound as that
				// string rather than as SQL NULL.
				bindArgs.add(String.valueOf(id));
			}

			String sqlString = "DELETE FROM t_comment_member WHERE member_id NOT IN("
					+ strBuffer.toString()
					+ ") AND group_id=? AND parent_id=?;";
			// Bind order must follow the SQL text: the member ids fill the IN list first, then
			// group_id and parent_id. For ids [a, b] the arguments are [a, b, groupId, parentId].
			bindArgs.add(String.valueOf(groupId));
			bindArgs.add(String.valueOf(parentId));

			ZonLogger.logError("DataManager", "sql:" + sqlString);

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			try {
				db.execSQL(sqlString, bindArgs.toArray());
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Same pruning as deleteUnavailableCommentMembers, applied to t_read_member and limited to
	 * rows whose company_user matches isCompanyUser, so company and non-company readers are pruned
	 * separately.
	 */
	public void deleteUnavailableReadMembers(String groupId, String parentId,
			ArrayList memberIds, boolean isCompanyUser) {
		if (memberIds != null) {
			ZonLogger.logError("DataManager",
					"deleteUnavailableUserReadMemberInfo parent:" + parentId);

			StringBuffer strBuffer = new StringBuffer();
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			Iterator it = memberIds.iterator();

			while (it.hasNext()) {
				String id = (String) it.next();
				ZonLogger.logError("DataManager", "user:" + id);

				if (strBuffer.length() > 0) {
					strBuffer.append(",");
				}

				strBuffer.append("?");
				bindArgs.add(String.valueOf(id));
			}

			// The company flag is written into the SQL text as "1" or "0" rather than bound, so
			// only groupId and parentId follow the ids in bindArgs.
			String sqlString = "DELETE FROM t_read_member WHERE member_id NOT IN("
					+ strBuffer.toString()
					+ ") AND group_id=? AND parent_id=? AND company_user=\""
					+ (isCompanyUser ? "1" : "0") + "\";";
			bindArgs.add(String.valueOf(groupId));
			bindArgs.add(String.valueOf(parentId));

			ZonLogger.logError("DataManager", "sql:" + sqlString);

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			try {
				db.execSQL(sqlString, bindArgs.toArray());
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Updates the name only when it is given, but always overwrites allow_join, image_id and
	 * image_update, so passing null for the image fields clears them. display_old_status is left
	 * as it is; updateGroupWithStatus writes that too.
	 */
	public void updateGroup(String groupId, String name, boolean allowJoin,
			String imageId, String imageUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		if (name != null) {
			values.put("name", name);
		}

		values.put("allow_join",
				allowJoin ? 1 : 0);
		values.put("image_id", imageId);
		values.put("image_update", imageUpdate);

		String whereClause = "group_id=?";
		String whereArgs[] = { groupId };

		try {
			db.update("t_group", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Same as updateGroup, plus display_old_status stored as 1 or 0 from status.
	 */
	public void updateGroupWithStatus(String groupId, String name, boolean join,
			boolean status, String imageId, String imageUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		if (name != null) {
			values.put("name", name);
		}

		values.put("allow_join", join ? 1 : 0);
		values.put("image_id", imageId);
		values.put("image_update", imageUpdate);
		values.put("display_old_status",
				status ? 1 : 0);

		String whereClause = "group_id=?";
		String whereArgs[] = { groupId };

		try {
			db.update("t_group", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Deletes a group's comments whose parent_id is not listed, keeping only the listed threads. A
	 * null list skips the delete; an empty list gives NOT IN(), which deletes every comment of the
	 * group.
	 */
	public void deleteOldComments(String groupId, ArrayList parentIds) {
		if (parentIds != null) {
			ZonLogger.logError("DataManager", "deleteOldCommentInfo");

			StringBuffer strBuffer = new StringBuffer();
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			// groupId is bound first because group_id=? comes before the IN list in the SQL text.
			bindArgs.add(String.valueOf(groupId));
			Iterator it = parentIds.iterator();

			while (it.hasNext()) {
				String id = (String) it.next();
				ZonLogger.logError("DataManager", "user:" + id);

				if (strBuffer.length() > 0) {
					strBuffer.append(",");
				}

				strBuffer.append("?");
				bindArgs.add(String.valueOf(id));
			}

			// For parents [a, b] this becomes "... group_id=? AND parent_id NOT IN(?,?);" with
			// arguments [groupId, a, b].
			String sqlString = "DELETE FROM t_comment WHERE group_id=? AND parent_id NOT IN("
					+ strBuffer.toString() + ");";

			ZonLogger.logError("DataManager", "sql:" + sqlString);

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			try {
				db.execSQL(sqlString, bindArgs.toArray());
			} catch (SQLException ex) {
			}

		}
	}

	/**
	 * Marks a notice as read by inserting its id with the notice's own date and the current time
	 * as read_date, both formatted by ZonUtils.formatDate. getNoticeReadMap only reports which ids
	 * exist, not these dates.
	 */
	public void addNoticeRead(String noticeId, Date noticetDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "addNoticeRead:" + noticeId);
		ContentValues values = new ContentValues();

		values.put("notice_id", noticeId);
		values.put("update_date",
				ZonUtils.formatDate(noticetDate));
		values.put("read_date",
				ZonUtils.formatDate(new Date()));

		try {
			db.insertOrThrow("t_notice_read", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Writes only display_old_status, leaving name, join flag and image fields as they are.
	 */
	public void updateGroupDisplayOldStatus(String groupId, boolean displayTag) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("display_old_status",
				displayTag ? 1 : 0);

		String whereClause = "group_id=?";
		String whereArgs[] = { groupId };

		try {
			db.update("t_group", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Deletes the t_cache_picture rows whose pict_id is in the list. A null list skips the delete;
	 * an empty list builds IN(), which matches no row.
	 */
	public void deleteCachePictures(ArrayList pictIds) {
		if (pictIds != null) {
			ZonLogger.logError("DataManager", "deleteCachePicture");

			StringBuffer strBuffer = new StringBuffer();
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			Iterator it = pictIds.iterator();

			while (it.hasNext()) {
				String id = (String) it.next();
				ZonLogger.logError("DataManager", "pict:" + id);

				if (strBuffer.length() > 0) {
					strBuffer.append(",");
				}

				strBuffer.append("?");
				bindArgs.add(String.valueOf(id));
			}

			String sqlString = "DELETE FROM t_cache_picture WHERE pict_id IN("
					+ strBuffer.toString() + ");";

			ZonLogger.logError("DataManager", "sql:" + sqlString);

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			try {
				db.execSQL(sqlString, bindArgs.toArray());
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Returns true in two cases. When the group and parent have fewer stored comments than
	 * logicalNumOfComments, or none, it returns true at once. Otherwise it returns true only if
	 * some comment of that parent has read equal to 1. Example: 3 stored with logical 5 gives
	 * true; 5 stored with logical 5 and no read row gives false.
	 */
	public boolean hasEnoughComments(String groupId, String parentId,
			int logicalNumOfComments) {
		boolean hasEnough = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_comment", null,
				"group_id=? AND parent_id=?",
				new String[] { groupId, parentId }, null, null, null);
		if (cursor.moveToFirst() && cursor.getCount() >= logicalNumOfComments) {
			// This second query filters by parent_id and read only, so a read comment of the same
			// parent in another group also counts.
			Cursor cursor1 = db.query("t_comment",
					null, "parent_id=? AND read=?",
					new String[] { parentId, "1" }, null, null,
					null);
			if (cursor1.moveToFirst()) {
				ZonLogger.logError("DataManager",
						"comment:" + cursor1.getCount());
				hasEnough = true;
			}
			cursor1.close();
		} else {
			ZonLogger.logError("DataManager", "comment:" + cursor.getCount()
					+ ",logical:" + logicalNumOfComments);
			hasEnough = true;
		}
		cursor.close();
		return hasEnough;
	}

	/**
	 * Maps each t_comment_member row of the group with the given state, as written by
	 * updateReadMemberShown, into a NoticeItem, parsing update_date with
	 * ZonUtils.parseDateWithFormats.
	 */
	public ArrayList getCommentMembersByState(String groupId, int state) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_comment_member",
				null, "group_id=? AND state=?",
				new String[] { groupId, String.valueOf(state) }, null, null, null);
		ArrayList items = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			NoticeItem item = new NoticeItem(
					cursor.getString(cursor
							.getColumnIndex("group_id")),
					cursor.getString(cursor
							.getColumnIndex("parent_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					ZonUtils.parseDateWithFormats(cursor
							.getString(cursor
									.getColumnIndex("update_date"))),
					cursor.getInt(cursor
							.getColumnIndex("state")));
			items.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Joins t_group_member to t_member to list a group's members as DocumentRecord objects. With
	 * isDisplayCompanyUser false, only rows whose company_user is 0 are returned.
	 */
	public ArrayList getTimelineMembersByGroup(String groupId,
			boolean isDisplayCompanyUser) {
		ArrayList users = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sqlString = "";
		if (isDisplayCompanyUser) {
			// Sorting on company_user first puts members with 0 ahead of those with 1, and each
			// block is ordered by the status_update text, newest first when that text sorts by
			// time.
			sqlString = "SELECT t_member.* FROM t_group_member INNER JOIN t_member ON t_group_member.member_id=t_member.member_id WHERE group_id=? ORDER BY t_member.company_user, t_member.status_update DESC;";
		} else {
			sqlString = "SELECT t_member.* FROM t_group_member INNER JOIN t_member ON t_group_member.member_id=t_member.member_id WHERE group_id=? AND company_user=0 ORDER BY t_member.company_user, t_member.status_update DESC;";
		}

		Cursor cursor = db.rawQuery(sqlString,
				new String[] { String.valueOf(groupId) });

		ZonLogger.logDebug("DataManager", sqlString);

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			// The setters receive t_member columns in a fixed mapping, for example message into
			// setName, status_id into setCode and image_id into setPhone. getMember,
			// getMemberByParent and getMemberMap repeat this exact mapping, so a column change has
			// to be made in all four.
			DocumentRecord user = new DocumentRecord(
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getString(cursor
							.getColumnIndex("name")));
			user.setName(cursor
					.getString(cursor
							.getColumnIndex("message")));
			user.setCode(cursor
					.getString(cursor
							.getColumnIndex("status_id")));
			user.setCount(cursor
					.getInt(cursor
							.getColumnIndex("profile_type")));
			user.setLabel(cursor
					.getString(cursor
							.getColumnIndex("profile_id")));
			user.setVisible(cursor
					.getInt(cursor
							.getColumnIndex("profile_org_img_exists")) == 1);
			user.setUrl(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
			user.setPhone(cursor
					.getString(cursor
							.getColumnIndex("image_id")));
			user.setAddress(cursor
					.getString(cursor
							.getColumnIndex("image_kind")));
			user.setEnabled(cursor
					.getInt(cursor
							.getColumnIndex("read")) == 1);
			user.setSize(cursor
					.getInt(cursor
							.getColumnIndex("num_of_comments")));
			user.setLocked(cursor
					.getInt(cursor
							.getColumnIndex("unread_comment")) == 1);
			user.setActive(cursor
					.getInt(cursor
							.getColumnIndex("company_user")) == 1);
			user.setNote(cursor
					.getString(cursor
							.getColumnIndex("greeting")));

			// A date that ZonUtils.parseDateWithFormats returns as null leaves the record's
			// existing value in place instead of setting null.
			Date updatedAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("status_update")));
			if (updatedAt != null)
				user.setUpdatedAt(updatedAt);

			Date createdAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("profile_image_update")));
			if (createdAt != null)
				user.setCreatedAt(createdAt);

			users.add(user);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return users;
	}

	/**
	 * Stamp counterpart of getStatusList with the same enable filter, but with no ORDER BY, so
	 * rows come in whatever order SQLite returns them.
	 */
	public ArrayList getStamps(boolean filter) {
		ArrayList items = new ArrayList();

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = null;
		String selectionArgs[] = null;
		if (filter) {
			selection = "enable=?";
			selectionArgs = new String[] { String.valueOf(1) };
		}

		Cursor cursor = db.query("m_stamp", null,
				selection, selectionArgs, null, null, null);

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) { // Loop stamp items.

			StampImage item = new StampImage(
					cursor.getString(cursor
							.getColumnIndex("stamp_id")),
					cursor.getString(cursor
							.getColumnIndex("name")),
					cursor.getString(cursor
							.getColumnIndex("file")),
					cursor.getString(cursor
							.getColumnIndex("category_id")),
					cursor.getInt(cursor
							.getColumnIndex("enable")) == 1);

			items.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Empties the group, member, timeline, download-image and direct-message tables but keeps the
	 * m_ master tables, comments, read data and current statuses, which clearAllTables also wipes.
	 * All deletes share one try, so a failure stops the remaining ones.
	 */
	public void clearTables() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.execSQL("DELETE from t_group;");
			db.execSQL("DELETE from t_member;");
			db.execSQL("DELETE from t_group_member;");
			db.execSQL("DELETE from t_timeline_member;");
			db.execSQL("DELETE from t_download_image;");
			db.execSQL("DELETE from t_message_member;");
			db.execSQL("DELETE from t_message;");
		} catch (SQLException e) {
		}
	}

	/**
	 * Stamp counterpart of enableStatus: sets enable to 1 so getStamps(true) includes the stamp.
	 */
	public void enableStamp(int stampId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put("enable", 1);

		String whereClause = "stamp_id=?";
		String whereArgs[] = { String.valueOf(stampId) };

		try {
			db.update("m_stamp", contentValues,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Sets read to 1 only on the member's timeline row for this parent; setMemberRead does the
	 * same on t_member.
	 */
	public void updateTimelineMemberRead(String userId, String parentId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "updateTimelineMemberRead:" + userId
				+ "," + parentId);

		ContentValues values = new ContentValues();

		values.put("read", 1);

		String whereClause = "member_id=? AND parent_id=?";
		String whereArgs[] = { userId, parentId };

		try {
			db.update("t_timeline_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts the member row and the group link as two separate inserts; if the member insert
	 * fails, for example on a constraint, the link is still inserted.
	 */
	public void insertMemberAndGroupMember(String userId, String userName,
			String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("member_id", userId);
		values.put("name", userName);

		try {
			db.insertOrThrow("t_member", null,
					values);
		} catch (SQLException ex) {
		}

		// Insert group member.
		values.clear();

		values.put("member_id", userId);
		values.put("group_id", groupId);

		try {
			db.insertOrThrow("t_group_member", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Stores the row with CONFLICT_REPLACE, so a clash on a uniqueness constraint replaces the old
	 * row. getDownloadImages reads these rows back and deleteDownloadImage removes one by
	 * image_id.
	 */
	public void addDownloadImage(String imageId, String userId,
			String imageUpdate, String groupId, String groupImageUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "addDownloadImage:" + imageId + ","
				+ userId + "," + imageUpdate);

		ContentValues values = new ContentValues();

		values.put("image_id", imageId);
		values.put("member_id", userId);
		values.put("image_update",
				imageUpdate);
		values.put("group_id", groupId);
		values.put(
				"group_image_update",
				groupImageUpdate);

		try {
			db.insertWithOnConflict(
					"t_download_image", null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts a placeholder timeline row whose parent_id is the literal "temporary", unread and
	 * with no comments. updateTimelineMember later gives it the real parent id, or
	 * deleteTemporaryTimelineMembers removes it.
	 */
	public void addTemporaryTimelineMember(String userId, String statusId,
			String message, String imageId, String imageKind, String updateDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("parent_id",
				"temporary");
		values.put("member_id", userId);
		values.put("status_id",
				statusId);
		values.put("status_update",
				updateDate);
		values.put("message",
				message == null ? "" : message);
		values.put("image_id",
				imageId == null ? "" : imageId);
		values.put("image_kind",
				imageKind == null ? "" : imageKind);
		values.put("read", 0);
		values.put("num_of_comments",
				0);

		try {
			db.insertOrThrow("t_timeline_member",
					null, values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts into t_company_comment, which is kept apart from t_comment; there is no temporary id
	 * or unique code step for these comments.
	 */
	public void addCompanyCommentInfo(String commentId, String message,
			String groupId, String parentId, String imageId, String userId,
			String commentDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "addCompanyCommentInfo:"
				+ commentId);

		ContentValues values = new ContentValues();

		values.put("group_id", groupId);
		values.put("comment_id", commentId);
		values.put("member_id", userId);
		values.put("parent_id", parentId);
		values.put("message", message);
		values.put("image_id", imageId);
		values.put("update_date", commentDate);

		try {
			db.insertOrThrow("t_company_comment", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Sets shown to 1 on the t_read_member row matching group, parent, member and company flag;
	 * the flag is bound as "1" or "0" to match how addReadMember stored it.
	 */
	public void updateCompanyReadMemberShown(String groupId, String parentId,
			String userId, boolean isCompanyUser) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "updateReadMemberShown:" + groupId
				+ "," + parentId + "," + userId);

		ContentValues values = new ContentValues();

		values.put("shown", 1);

		String whereClause = "group_id=? AND parent_id=? AND member_id=? AND company_user=?";
		String whereArgs[] = { groupId, parentId, userId, isCompanyUser ? "1" : "0" };

		try {
			db.update("t_read_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Same pruning as deleteOldComments, applied to t_company_comment, with the same null and
	 * empty list behaviour.
	 */
	public void deleteOldCompanyComments(String groupId, ArrayList parentIds) {
		if (parentIds != null) {
			ZonLogger
					.logError("DataManager", "deleteOldCompanyCommentInfo");

			StringBuffer strBuffer = new StringBuffer();
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			bindArgs.add(String.valueOf(groupId));
			Iterator it = parentIds.iterator();

			while (it.hasNext()) {
				String id = (String) it.next();
				ZonLogger.logError("DataManager", "user:" + id);

				if (strBuffer.length() > 0) {
					strBuffer.append(",");
				}

				strBuffer.append("?");
				bindArgs.add(String.valueOf(id));
			}

			String sqlString = "DELETE FROM t_company_comment WHERE group_id=? AND parent_id NOT IN("
					+ strBuffer.toString() + ");";

			ZonLogger.logError("DataManager", "sql:" + sqlString);

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			try {
				db.execSQL(sqlString, bindArgs.toArray());
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Records a cached picture with its date formatted by ZonUtils.formatDate; getCachePictureIds
	 * sorts on this text to decide which ids lie beyond the kept count.
	 */
	public void addCachePicture(String pictId, Date metaDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "updateCachePicture:" + pictId);
		ContentValues values = new ContentValues();

		values.put("pict_id", pictId);
		values.put("date",
				ZonUtils.formatDate(metaDate));

		try {
			db.insertOrThrow("t_cache_picture",
					null, values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * A null groupId skips the query and returns false, and so does a group with no row; otherwise
	 * the result comes from the isNull check on display_old_status.
	 */
	public boolean isGroupDisplayOldStatus(String groupId) {
		boolean isShow = false;

		if (groupId != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("t_group",
					null, "group_id=?",
					new String[] { groupId }, null, null, null);

			activity.startManagingCursor(cursor);

			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex("display_old_status");
				isShow = !cursor.isNull(columnIndex);
			} else {
				isShow = false;
			}

			activity.stopManagingCursor(cursor);
			cursor.close();
		}
		return isShow;
	}

	/**
	 * Same two-step test as hasEnoughComments, run on t_company_comment, including the second
	 * query that filters by parent and read only.
	 */
	public boolean hasEnoughCompanyComments(String groupId, String parentId, int logicalNumOfComments) {
		boolean hasEnough = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_company_comment", null,
				"group_id=? AND parent_id=?",
				new String[] { groupId, parentId }, null, null, null);
		if (cursor.moveToFirst() && cursor.getCount() >= logicalNumOfComments) {
			Cursor cursor1 = db.query("t_company_comment",
					null, "parent_id=? AND read=?",
					new String[] { parentId, "1" }, null, null, null);
			if (cursor1.moveToFirst()) {
				ZonLogger.logError("DataManager", "comment:" + cursor1.getCount());
				hasEnough = true;
			}
			cursor1.close();
		} else {
			ZonLogger.logError("DataManager", "comment:" + cursor.getCount() + ",logical:" + logicalNumOfComments);
			hasEnough = true;
		}
		cursor.close();
		return hasEnough;
	}

	/**
	 * Returns status_id of the first t_current_status row for this member and group, or null when
	 * there is none. insertCurrentStatus writes these rows.
	 */
	public String getCurrentStatusId(String userId, String groupId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				"t_current_status", null,
				"member_id=? AND group_id=?", new String[] { userId, groupId }, null, null,
				null);
		String statusId = null;

		activity.startManagingCursor(cursor);

		if (cursor.moveToNext()) {
			statusId = cursor
					.getString(cursor
							.getColumnIndex("status_id"));
		}
		activity.stopManagingCursor(cursor);
		cursor.close();

		return statusId;
	}

	/**
	 * The count is spliced into the SQL as an int. LIMIT -1 means no upper bound in SQLite, so
	 * every row past the offset is returned: with 5 cached pictures and remainpict 2, the 3 oldest
	 * by date text come back. remainpict 0 returns all of them.
	 */
	public ArrayList getCachePictureIds(int remainpict) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Skips the newest remainpict entries and returns the rest.
		Cursor cursor = db.rawQuery("SELECT * FROM t_cache_picture ORDER BY date"
				+ " DESC LIMIT -1 OFFSET " + remainpict, null);
		ArrayList cacheIds = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			cacheIds.add(cursor
					.getString(cursor
							.getColumnIndex("pict_id")));
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return cacheIds;
	}

	/**
	 * Empties every table this class writes to except t_company_comment, t_cache_picture and
	 * t_download_picture. The deletes run in this order inside one try, so if one throws, the
	 * tables after it keep their rows.
	 */
	public void clearAllTables() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.execSQL("DELETE from t_group;");
			db.execSQL("DELETE from t_member;");
			db.execSQL("DELETE from t_group_member;");
			db.execSQL("DELETE from t_timeline_member;");
			db.execSQL("DELETE from t_current_status;");
			db.execSQL("DELETE from m_status;");
			db.execSQL("DELETE from m_stamp;");
			db.execSQL("DELETE from m_status_category;");
			db.execSQL("DELETE from m_stamp_category;");
			db.execSQL("DELETE from m_all_read_image;");
			db.execSQL("DELETE from t_download_image;");
			db.execSQL("DELETE from t_read_info;");
			db.execSQL("DELETE from t_read_member;");
			db.execSQL("DELETE from t_comment_member;");
			db.execSQL("DELETE from t_message_member;");
			db.execSQL("DELETE from t_message;");
			db.execSQL("DELETE from t_comment;");
			db.execSQL("DELETE from t_chatty_image;");
			db.execSQL("DELETE from t_notice_read;");
		} catch (SQLException e) {
		}
	}

	/**
	 * Deletes the group row and then all of its membership links, using the same bound id for
	 * both. Member rows, comments and timeline rows are kept. If the first delete throws, the
	 * second is skipped.
	 */
	public void deleteGroup(String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ZonLogger.logDebug("DataManager", "deleteGroup:" + groupId);
		String whereClause = "group_id=?";
		String[] whereArgs = new String[] { groupId };

		try {
			db.delete("t_group", whereClause,
					whereArgs);

			// Delete all members of the group.
			whereClause = "group_id=?";
			db.delete("t_group_member", whereClause,
					whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Example: member messages with ids 1 to 10 and lastMessageId 3 delete ids 1 to 7. The count
	 * is spliced into the SQL as an int, while userId is bound twice, once for the outer delete
	 * and once for the inner select.
	 */
	public void deleteOldDirectMessages(String userId, int lastMessageId) {
		// Keeps the newest lastMessageId messages of the member.
		String sqlString = "DELETE FROM t_message WHERE member_id=? AND message_id IN (SELECT message_id FROM t_message WHERE member_id=? ORDER BY CAST(message_id AS INTEGER) DESC LIMIT -1 OFFSET "
				+ lastMessageId + ");";

		ZonLogger.logError("DataManager", "sql:" + sqlString);

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.execSQL(sqlString, new Object[] { String.valueOf(userId),
					String.valueOf(userId) });
		} catch (SQLException ex) {
		}
	}

	/**
	 * Writes with CONFLICT_REPLACE, so a row that clashes on a uniqueness constraint of
	 * t_current_status is replaced; without such a clash a further row is added and
	 * getCurrentStatusId reads the first match.
	 */
	public void insertCurrentStatus(String statusId, String userId,
			String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("status_id", statusId);
		values.put("member_id", userId);
		values.put("group_id", groupId);

		try {
			db.insertWithOnConflict(
					"t_current_status", null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Deletes every t_read_info row of this parent that has the given company flag, across all
	 * groups and members.
	 */
	public void deleteReadInfo(String parentId, boolean isCompanyUser) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String whereClause = "parent_id=? AND company_user=?";
		String[] whereArgs = new String[] { parentId, isCompanyUser ? "1" : "0" };

		try {
			db.delete("t_read_info", whereClause,
					whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Looks up one member by member_id and maps it like getTimelineMembersByGroup, or returns null
	 * when no row exists.
	 */
	public DocumentRecord getMember(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_member", null,
				"member_id=?",
				new String[] { userId }, null, null, null);
		DocumentRecord user = null;

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			user = new DocumentRecord(
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getString(cursor
							.getColumnIndex("name")));
			user.setName(cursor
					.getString(cursor
							.getColumnIndex("message")));
			user.setCode(cursor
					.getString(cursor
							.getColumnIndex("status_id")));
			user.setCount(cursor
					.getInt(cursor
							.getColumnIndex("profile_type")));
			user.setLabel(cursor
					.getString(cursor
							.getColumnIndex("profile_id")));
			user.setVisible(cursor
					.getInt(cursor
							.getColumnIndex("profile_org_img_exists")) == 1);
			user.setUrl(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
			user.setPhone(cursor
					.getString(cursor
							.getColumnIndex("image_id")));
			user.setAddress(cursor
					.getString(cursor
							.getColumnIndex("image_kind")));
			user.setEnabled(cursor
					.getInt(cursor
							.getColumnIndex("read")) == 1);
			user.setSize(cursor
					.getInt(cursor
							.getColumnIndex("num_of_comments")));
			user.setLocked(cursor
					.getInt(cursor
							.getColumnIndex("unread_comment")) == 1);
			user.setActive(cursor
					.getInt(cursor
							.getColumnIndex("company_user")) == 1);
			user.setNote(cursor
					.getString(cursor
							.getColumnIndex("greeting")));

			Date updatedAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("status_update")));
			if (updatedAt != null)
				user.setUpdatedAt(updatedAt);

			Date createdAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("profile_image_update")));
			if (createdAt != null)
				user.setCreatedAt(createdAt);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return user;
	}

	/**
	 * Returns up to limit distinct parent ids from the group's comments, ordered by comment_id as
	 * a number, highest first. The REAL cast puts "10" above "9", and temporary ids from
	 * Integer.MAX_VALUE up rank above any smaller server id.
	 */
	public ArrayList getCommentParentIds(String groupId, int limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] columns = { "parent_id" };
		String selection = "group_id=?";
		String[] selectionArgs = { groupId };
		Cursor cursor = db.query(true, "t_comment",
				columns, selection, selectionArgs, null, null,
				"CAST(comment_id AS REAL) DESC", String.valueOf(limit));

		ArrayList items = new ArrayList();
		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			items.add(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Lists the group's t_read_member rows with the given shown flag as PendingMessage objects,
	 * ordered by the update_date text, with company_user copied in a separate step.
	 */
	public ArrayList getReadMembers(String groupId, boolean shown) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_read_member",
				null, "group_id=? AND shown=?",
				new String[] { groupId, shown ? "1" : "0" }, null, null,
				"update_date");
		ArrayList messages = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			
			PendingMessage item = new PendingMessage(
					cursor.getString(cursor
							.getColumnIndex("group_id")),
					cursor.getString(cursor
							.getColumnIndex("parent_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getInt(cursor
							.getColumnIndex("shown")) == 1);
			item.setCompanyUser(cursor.getInt(cursor.getColumnIndex("company_user")) == 1);
			messages.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return messages;
	}

	/**
	 * Rewrites stored date text in seven tables into the form ZonUtils.formatDate produces: each
	 * value is parsed with ZonUtils.parseDateTime and written back to the same row. Rows are found
	 * by rowid, which is requested next to "*" because SELECT * does not return it for an ordinary
	 * table.
	 */
	public void convertDateFields() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		final String[] columns = new String[] { "rowid", "*" };

		// Handling Group table.
		Cursor cursor = db.query("t_group", columns,
				"image_update IS NOT NULL",
				null, null, null, null);
		activity.startManagingCursor(cursor);

		// Each update runs while this cursor is still open and touches one row only.
		while (cursor.moveToNext()) {
			Date date = ZonUtils.parseDateTime(cursor.getString(cursor
					.getColumnIndex("image_update")));

			ContentValues values = new ContentValues();
			values.put("image_update",
					ZonUtils.formatDate(date));

			// Matching on rowid hits exactly one row, even when other rows hold the same date
			// text.
			String whereClause = "rowid = ?";
			String whereArgs[] = { cursor.getString(cursor
					.getColumnIndex("rowid")) };

			try {
				db.update("t_group", values,
						whereClause, whereArgs);
			} catch (SQLException ex) {
			}
		}

		activity.stopManagingCursor(cursor);
		cursor.close();

		// Handling Member table.
		cursor = db.query("t_member", columns,
				"profile_image_update IS NOT NULL OR status_update IS NOT NULL",
				null, null, null, null);
		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			// Both columns are rewritten whenever either is non-null, so the NULL one of the pair
			// is also passed through parseDateTime and formatDate.
			ContentValues values = new ContentValues();
			values.put(
					"profile_image_update",
					ZonUtils.formatDate(ZonUtils.parseDateTime(cursor.getString(cursor
							.getColumnIndex("profile_image_update")))));
			values.put(
					"status_update",
					ZonUtils.formatDate(ZonUtils.parseDateTime(cursor.getString(cursor
							.getColumnIndex("status_update")))));

			String whereClause = "rowid = ?";
			String whereArgs[] = { cursor.getString(cursor
					.getColumnIndex("rowid")) };

			try {
				db.update("t_member", values,
						whereClause, whereArgs);
			} catch (SQLException ex) {
			}
		}

		activity.stopManagingCursor(cursor);
		cursor.close();

		// Handling download image table.
		cursor = db.query("t_download_image",
				columns, "image_update IS NOT NULL OR group_image_update IS NOT NULL",
				null, null, null, null);
		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			// Same two-column handling as for t_member, here for image_update and
			// group_image_update.
			ContentValues values = new ContentValues();
			values.put(
					"image_update",
					ZonUtils.formatDate(ZonUtils.parseDateTime(cursor.getString(cursor
							.getColumnIndex("image_update")))));
			values.put(
					"group_image_update",
					ZonUtils.formatDate(ZonUtils.parseDateTime(cursor.getString(cursor
							.getColumnIndex("group_image_update")))));

			String whereClause = "rowid = ?";
			String whereArgs[] = { cursor.getString(cursor
					.getColumnIndex("rowid")) };

			try {
				db.update("t_download_image",
						values, whereClause, whereArgs);
			} catch (SQLException ex) {
			}
		}

		activity.stopManagingCursor(cursor);
		cursor.close();

		// Handling comment member table.
		cursor = db.query("t_comment_member",
				columns, "update_date IS NOT NULL", null, null, null, null);
		activity.startManagingCursor(cursor);

		// Comment members, messages, message members, comments and chatty images each carry one
		// date column and go through the same single-column rewrite.
		while (cursor.moveToNext()) {
			Date date = ZonUtils.parseDateTime(cursor.getString(cursor
					.getColumnIndex("update_date")));

			ContentValues values = new ContentValues();
			values.put("update_date",
					ZonUtils.formatDate(date));

			String whereClause = "rowid = ?";
			String whereArgs[] = { cursor.getString(cursor
					.getColumnIndex("rowid")) };

			try {
				db.update("t_comment_member",
						values, whereClause, whereArgs);
			} catch (SQLException ex) {
			}
		}

		activity.stopManagingCursor(cursor);
		cursor.close();

		// Handling message member table.
		cursor = db.query("t_message_member",
				columns, "last_message_date IS NOT NULL", null, null, null, null);
		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			Date date = ZonUtils.parseDateTime(cursor.getString(cursor
					.getColumnIndex("last_message_date")));

			ContentValues values = new ContentValues();
			values.put(
					"last_message_date",
					ZonUtils.formatDate(date));

			String whereClause = "rowid = ?";
			String whereArgs[] = { cursor.getString(cursor
					.getColumnIndex("rowid")) };

			try {
				db.update("t_message_member", values,
						whereClause, whereArgs);
			} catch (SQLException ex) {
			}
		}

		activity.stopManagingCursor(cursor);
		cursor.close();

		// Handling message table.
		cursor = db.query("t_message", columns,
				"update_date IS NOT NULL", null, null, null, null);
		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			Date date = ZonUtils.parseDateTime(cursor.getString(cursor
					.getColumnIndex("update_date")));

			ContentValues values = new ContentValues();
			values.put("update_date",
					ZonUtils.formatDate(date));

			String whereClause = "rowid = ?";
			String whereArgs[] = { cursor.getString(cursor
					.getColumnIndex("rowid")) };

			try {
				db.update("t_message", values,
						whereClause, whereArgs);
			} catch (SQLException ex) {
			}
		}

		activity.stopManagingCursor(cursor);
		cursor.close();

		// Handling comment table.
		cursor = db.query("t_comment", columns,
				"update_date IS NOT NULL", null, null, null, null);
		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			Date date = ZonUtils.parseDateTime(cursor.getString(cursor
					.getColumnIndex("update_date")));

			ContentValues values = new ContentValues();
			values.put("update_date",
					ZonUtils.formatDate(date));

			String whereClause = "rowid = ?";
			String whereArgs[] = { cursor.getString(cursor
					.getColumnIndex("rowid")) };

			try {
				db.update("t_comment", values,
						whereClause, whereArgs);
			} catch (SQLException ex) {
			}
		}

		activity.stopManagingCursor(cursor);
		cursor.close();

		// Handling chatty image table.
		cursor = db.query("t_chatty_image", columns,
				"update_date IS NOT NULL", null, null, null, null);
		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			Date date = ZonUtils.parseDateTime(cursor.getString(cursor
					.getColumnIndex("update_date")));

			ContentValues values = new ContentValues();
			values.put("update_date",
					ZonUtils.formatDate(date));

			String whereClause = "rowid = ?";
			String whereArgs[] = { cursor.getString(cursor
					.getColumnIndex("rowid")) };

			try {
				db.update("t_chatty_image", values,
						whereClause, whereArgs);
			} catch (SQLException ex) {
			}
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
	}

	/**
	 * Adds an image file to m_all_read_image; getFirstReadImageFile picks one of these rows.
	 */
	public void insertAllReadImage(String imageId, String imageFile) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("image_id", imageId);
		values.put("file", imageFile);

		try {
			db.insertOrThrow("m_all_read_image",
					null, values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * True when at least one t_read_info row matches parent, group and member, whatever its
	 * company_user value.
	 */
	public boolean isReadInfoExists(String parentId, String groupId,
			String userId) {
		boolean isExist = false;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_read_info",
				null, "parent_id=? AND group_id=? AND member_id=?",
				new String[] { parentId, groupId, userId },
				null, null, null);

		activity.startManagingCursor(cursor);

		if (cursor.moveToNext()) {
			isExist = true;
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return isExist;
	}

	/**
	 * Returns the direct message with this member and message id as a MemberProfile, or null when
	 * messageId is null or no row matches.
	 */
	public MemberProfile getMessage(String userId, String messageId) {
		MemberProfile item = null;

		if (messageId != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("t_message",
					null, "member_id=? AND message_id=?",
					new String[] { userId, messageId }, null,
					null, null);

			activity.startManagingCursor(cursor);

			if (cursor.moveToFirst()) {
				item = new MemberProfile(
						cursor.getString(cursor
								.getColumnIndex("message_id")),
						cursor.getString(cursor
								.getColumnIndex("message")),
						cursor.getString(cursor
								.getColumnIndex("image_id")),
						cursor.getString(cursor
								.getColumnIndex("pict_id")),
						cursor.getString(cursor
								.getColumnIndex("member_id")),
						cursor.getInt(cursor
								.getColumnIndex("is_self")) == 1,
						ZonUtils.parseDateWithFormats(cursor
								.getString(cursor
										.getColumnIndex("update_date"))));
				// setBlocked gets true whenever read is not 1, so unread messages are flagged;
				// from_gcm equal to 1 sets muted.
				item.setBlocked(cursor
						.getInt(cursor
								.getColumnIndex("read")) != 1);
				item.setMuted(cursor
						.getInt(cursor
								.getColumnIndex("from_gcm")) == 1);
			}

			activity.stopManagingCursor(cursor);
			cursor.close();
		}
		return item;
	}

	/**
	 * Finds a member whose parent_id column equals parentId and maps it like getMember; if several
	 * rows match, the first one SQLite returns is used, and none gives null.
	 */
	public DocumentRecord getMemberByParent(String parentId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_member", null,
				"parent_id=?",
				new String[] { parentId }, null, null, null);
		DocumentRecord user = null;

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			user = new DocumentRecord(
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getString(cursor
							.getColumnIndex("name")));
			user.setName(cursor
					.getString(cursor
							.getColumnIndex("message")));
			user.setCode(cursor
					.getString(cursor
							.getColumnIndex("status_id")));
			user.setCount(cursor
					.getInt(cursor
							.getColumnIndex("profile_type")));
			user.setLabel(cursor
					.getString(cursor
							.getColumnIndex("profile_id")));
			user.setVisible(cursor
					.getInt(cursor
							.getColumnIndex("profile_org_img_exists")) == 1);
			user.setUrl(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
			user.setPhone(cursor
					.getString(cursor
							.getColumnIndex("image_id")));
			user.setAddress(cursor
					.getString(cursor
							.getColumnIndex("image_kind")));
			user.setEnabled(cursor
					.getInt(cursor
							.getColumnIndex("read")) == 1);
			user.setSize(cursor
					.getInt(cursor
							.getColumnIndex("num_of_comments")));
			user.setLocked(cursor
					.getInt(cursor
							.getColumnIndex("unread_comment")) == 1);
			user.setActive(cursor
					.getInt(cursor
							.getColumnIndex("company_user")) == 1);
			user.setNote(cursor
					.getString(cursor
							.getColumnIndex("greeting")));

			Date updatedAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("status_update")));
			if (updatedAt != null)
				user.setUpdatedAt(updatedAt);

			Date createdAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("profile_image_update")));
			if (createdAt != null)
				user.setCreatedAt(createdAt);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return user;
	}

	/**
	 * Returns the raw update_date text without parsing it, or null when no row matches or the
	 * column is NULL.
	 */
	public String getCommentMemberUpdateDate(String groupId, String parentId,
			String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_comment_member",
				null, "group_id=? AND parent_id=? AND member_id=?",
				new String[] { groupId, parentId, userId },
				null, null, null);
		String updateDate = null;

		activity.startManagingCursor(cursor);

		if (cursor.moveToNext()) {
			updateDate = cursor
					.getString(cursor
							.getColumnIndex("update_date"));
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return updateDate;
	}

	/**
	 * Lists every group as a UserAccount in table order, mapped like getGroup, with
	 * display_old_status equal to 1 setting active.
	 */
	public ArrayList getGroups() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_group", null,
				null, null, null, null, null);
		ArrayList groups = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			UserAccount group = new UserAccount(
					cursor.getString(cursor
							.getColumnIndex("group_id")),
					cursor.getString(cursor
							.getColumnIndex("name")),
					cursor.getString(cursor
							.getColumnIndex("owner_id")),
					cursor.getString(cursor
							.getColumnIndex("owner_name")),
					cursor.getInt(cursor
							.getColumnIndex("allow_join")) == 1,
					cursor.getString(cursor
							.getColumnIndex("image_id")),
					ZonUtils.parseDateWithFormats(cursor.getString(cursor
							.getColumnIndex("image_update"))));
			group.setActive(cursor
					.getInt(cursor
							.getColumnIndex("display_old_status")) == 1);
			groups.add(group);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return groups;
	}

	/**
	 * Company-comment counterpart of getCommentParentIds, with the same distinct selection,
	 * numeric ordering and limit.
	 */
	public ArrayList getCompanyCommentParentIds(String groupId, int limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] columns = { "parent_id" };
		String selection = "group_id=?";
		String[] selectionArgs = { groupId };
		Cursor cursor = db.query(true,
				"t_company_comment", columns, selection,
				selectionArgs, null, null, "CAST(comment_id AS REAL) DESC",
				String.valueOf(limit));

		ArrayList items = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			items.add(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Deletes only t_group; links in t_group_member are left in place.
	 */
	public void clearGroups() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.execSQL("DELETE from t_group;");
		} catch (SQLException e) {
		}
	}

	/**
	 * Sets read to 1 on the member's t_member row, which the member readers report through
	 * setEnabled.
	 */
	public void setMemberRead(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "updateMemberRead:" + userId);

		ContentValues values = new ContentValues();

		values.put("read", 1);

		String whereClause = "member_id=?";
		String whereArgs[] = { userId };

		try {
			db.update("t_member", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Stores imageId in the pict_id column of every t_message row with this message_id, across all
	 * members; image_id is not touched.
	 */
	public void updateDirectMessagePict(String messageId, String imageId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "updateDirectMessage:" + messageId
				+ "," + imageId);

		ContentValues values = new ContentValues();

		values.put("pict_id", imageId);

		String whereClause = "message_id=?";
		String whereArgs[] = { messageId };

		try {
			db.update("t_message", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Inserts a t_comment_member row holding only its three keys; state and update_date are filled
	 * later by updateReadMemberShown.
	 */
	public void insertCommentMember(String groupId, String parentId,
			String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "addCommentMember:" + groupId
				+ "," + parentId + "," + userId);

		ContentValues values = new ContentValues();

		values.put("group_id", groupId);
		values.put("parent_id", parentId);
		values.put("member_id", userId);

		try {
			db.insertOrThrow("t_comment_member",
					null, values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Lists a thread's comments in ascending numeric comment_id order, so temporary comments,
	 * whose ids start at Integer.MAX_VALUE, come after any server comment with a smaller id.
	 */
	public ArrayList getComments(String groupId, String parentId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_comment", null,
				"group_id=? AND parent_id=?",
				new String[] { groupId, parentId }, null, null,
				"CAST(comment_id AS REAL)");
		ArrayList messages = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {

			StatusRecord item = new StatusRecord(cursor
					.getString(cursor
							.getColumnIndex("comment_id")),
					cursor.getString(cursor
							.getColumnIndex("message")),
					cursor.getString(cursor
							.getColumnIndex("image_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					ZonUtils.parseDateWithFormats(cursor
							.getString(cursor
									.getColumnIndex("update_date"))));
			// setShown gets true when read is not 1; from_gcm sets hidden, pict_id goes to setTag
			// and the pending unique_code to setThumbnail.
			item.setShown(cursor
					.getInt(cursor
							.getColumnIndex("read")) != 1);
			item.setHidden(cursor
					.getInt(cursor
							.getColumnIndex("from_gcm")) == 1);
			item.setTag(cursor
					.getString(cursor
							.getColumnIndex("pict_id")));

			item.setThumbnail(cursor
					.getString(cursor
							.getColumnIndex("unique_code")));

			messages.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return messages;
	}

	/**
	 * Keys every member by member_id with the same mapping as getMember; if an id occurred twice,
	 * the last row read would win.
	 */
	public Map getMemberMap() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_member", null,
				null, null, null, null, null);
		Map items = new HashMap();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			DocumentRecord user = new DocumentRecord(
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getString(cursor
							.getColumnIndex("name")));
			user.setName(cursor
					.getString(cursor
							.getColumnIndex("message")));
			user.setCode(cursor
					.getString(cursor
							.getColumnIndex("status_id")));
			user.setCount(cursor
					.getInt(cursor
							.getColumnIndex("profile_type")));
			user.setLabel(cursor
					.getString(cursor
							.getColumnIndex("profile_id")));
			user.setVisible(cursor
					.getInt(cursor
							.getColumnIndex("profile_org_img_exists")) == 1);
			user.setUrl(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
			user.setPhone(cursor
					.getString(cursor
							.getColumnIndex("image_id")));
			user.setAddress(cursor
					.getString(cursor
							.getColumnIndex("image_kind")));
			user.setEnabled(cursor
					.getInt(cursor
							.getColumnIndex("read")) == 1);
			user.setSize(cursor
					.getInt(cursor
							.getColumnIndex("num_of_comments")));
			user.setLocked(cursor
					.getInt(cursor
							.getColumnIndex("unread_comment")) == 1);
			user.setActive(cursor
					.getInt(cursor
							.getColumnIndex("company_user")) == 1);
			user.setNote(cursor
					.getString(cursor
							.getColumnIndex("greeting")));

			Date updatedAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("status_update")));
			if (updatedAt != null) {
				user.setUpdatedAt(updatedAt);
			}

			Date createdAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("profile_image_update")));
			if (createdAt != null) {
				user.setCreatedAt(createdAt);
			}

			items.put(
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					user);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Removes all membership links of the group but keeps the group row; deleteGroup removes both.
	 */
	public void deleteGroupMembers(String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteGroupAllMembers:" + groupId);

		String whereClause = "group_id=?";
		String whereArgs[] = { groupId };

		try {
			db.delete("t_group_member", whereClause,
					whereArgs);
		} catch (SQLException e) {
		}
	}

	/**
	 * Confirms a pending direct message: the row whose unique_code equals the lowercased unique
	 * gets the server id and date and an empty unique_code. unique must not be null, since
	 * toLowerCase is called on it.
	 */
	public void updateDirectMessageById(String unique, String messageId,
			String messageDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "updateDirectMessage:" + messageId
				+ "," + unique);

		ContentValues values = new ContentValues();

		values.put("message_id", messageId);
		values.put("update_date", messageDate);
		values.put("unique_code", "");

		String whereClause = "unique_code=?";
		String whereArgs[] = { unique.toLowerCase(Locale.ENGLISH) };

		try {
			db.update("t_message", values,
					whereClause, whereArgs);
		} catch (SQLException e) {
		}
	}

	public DocumentRecord getTimelineMemberByParent(String parentId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Takes every timeline column and only the name and profile columns from t_member; the
		// inner join returns no row when the member is missing from t_member.
		String sqlString = "SELECT t_timeline_member.*, name, profile_type, profile_id, profile_org_img_exists, profile_image_update FROM t_timeline_member INNER JOIN t_member ON t_timeline_member.member_id=t_member.member_id WHERE t_timeline_member.parent_id=?;";
		Cursor cursor = db.rawQuery(sqlString,
				new String[] { String.valueOf(parentId) });
		DocumentRecord user = null;

		ZonLogger.logDebug("DataManager", sqlString);

		activity.startManagingCursor(cursor);

		if (cursor.moveToNext()) {
			user = new DocumentRecord(
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getString(cursor
							.getColumnIndex("name")));
			user.setName(cursor
					.getString(cursor
							.getColumnIndex("message")));
			user.setCode(cursor
					.getString(cursor
							.getColumnIndex("status_id")));
			user.setCount(cursor
					.getInt(cursor
							.getColumnIndex("profile_type")));
			user.setLabel(cursor
					.getString(cursor
							.getColumnIndex("profile_id")));
			user.setVisible(cursor
					.getInt(cursor
							.getColumnIndex("profile_org_img_exists")) == 1);
			user.setUrl(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
			user.setPhone(cursor
					.getString(cursor
							.getColumnIndex("image_id")));
			user.setAddress(cursor
					.getString(cursor
							.getColumnIndex("image_kind")));
			user.setEnabled(cursor
					.getInt(cursor
							.getColumnIndex("read")) == 1);
			user.setSize(cursor
					.getInt(cursor
							.getColumnIndex("num_of_comments")));
			user.setLocked(cursor
					.getInt(cursor
							.getColumnIndex("unread_comment")) == 1);
			// Unlike the t_member readers, this sets the read member count and does not set active
			// or note.
			user.setReadMemberCount(cursor
					.getInt(cursor
							.getColumnIndex("num_of_read_members")));

			Date updatedAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("status_update")));
			if (updatedAt != null)
				user.setUpdatedAt(updatedAt);

			Date createdAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("profile_image_update")));
			if (createdAt != null)
				user.setCreatedAt(createdAt);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return user;
	}

	public ArrayList getAllTimelineMembers() {
		ArrayList users = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Same join and mapping as getTimelineMemberByParent over all timeline rows, ordered by
		// the timeline status_update text, highest first.
		String sqlString = "SELECT t_timeline_member.*, name, profile_type, profile_id, profile_org_img_exists, profile_image_update FROM t_timeline_member INNER JOIN t_member ON t_timeline_member.member_id=t_member.member_id ORDER BY t_timeline_member.status_update DESC;";
		Cursor cursor = db.rawQuery(sqlString, null);
		DocumentRecord user = null;

		ZonLogger.logDebug("DataManager", sqlString);

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			user = new DocumentRecord(
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getString(cursor
							.getColumnIndex("name")));
			user.setName(cursor
					.getString(cursor
							.getColumnIndex("message")));
			user.setCode(cursor
					.getString(cursor
							.getColumnIndex("status_id")));
			user.setCount(cursor
					.getInt(cursor
							.getColumnIndex("profile_type")));
			user.setLabel(cursor
					.getString(cursor
							.getColumnIndex("profile_id")));
			user.setVisible(cursor
					.getInt(cursor
							.getColumnIndex("profile_org_img_exists")) == 1);
			user.setUrl(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
			user.setPhone(cursor
					.getString(cursor
							.getColumnIndex("image_id")));
			user.setAddress(cursor
					.getString(cursor
							.getColumnIndex("image_kind")));
			user.setEnabled(cursor
					.getInt(cursor
							.getColumnIndex("read")) == 1);
			user.setSize(cursor
					.getInt(cursor
							.getColumnIndex("num_of_comments")));
			user.setLocked(cursor
					.getInt(cursor
							.getColumnIndex("unread_comment")) == 1);
			user.setReadMemberCount(cursor
					.getInt(cursor
							.getColumnIndex("num_of_read_members")));

			Date updatedAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("status_update")));
			if (updatedAt != null)
				user.setUpdatedAt(updatedAt);

			Date createdAt = ZonUtils.parseDateWithFormats(cursor
					.getString(cursor
							.getColumnIndex("profile_image_update")));
			if (createdAt != null)
				user.setCreatedAt(createdAt);
			users.add(user);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return users;
	}

	/**
	 * Stores imageKind in pict_id of the comment with this id and clears its unique_code;
	 * comment_id is rewritten with its own value.
	 */
	public void updateCommentPict(String commentId, String imageKind) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "updateCommentInfo:" + commentId
				+ "," + imageKind);

		ContentValues values = new ContentValues();

		values.put("comment_id", commentId);
		values.put("pict_id", imageKind);
		values.put("unique_code", "");

		String whereClause = "comment_id=?";
		String whereArgs[] = { commentId };

		try {
			db.update("t_comment", values,
					whereClause, whereArgs);
		} catch (SQLException e) {
		}
	}

	/**
	 * Comment counterpart of updateDirectMessageById: matches the lowercased unique code, writes
	 * the server id and date and clears the code. unique must not be null.
	 */
	public void updateCommentDate(String unique, String commentId, String commentDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "updateCommentInfo:" + unique
				+ "," + commentId);

		ContentValues values = new ContentValues();

		values.put("comment_id", commentId);
		values.put("update_date", commentDate);
		values.put("unique_code", "");

		String whereClause = "unique_code=?";
		String whereArgs[] = { unique.toLowerCase(Locale.ENGLISH) };

		try {
			db.update("t_comment", values,
					whereClause, whereArgs);
		} catch (SQLException e) {
		}

	}

	/**
	 * Drops every placeholder row made by addTemporaryTimelineMember that updateTimelineMember has
	 * not yet given a real parent id.
	 */
	public void deleteTemporaryTimelineMembers() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteTemporaryTimelineMember");

		String whereClause = "parent_id=?";
		String[] whereArgs = new String[] { "temporary" };

		try {
			db.delete("t_timeline_member",
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Deletes every timeline row of this parent, whichever member it belongs to.
	 */
	public void deleteTimelineMembers(String parentId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteTimelineMember:" + parentId);

		String whereClause = "parent_id=?";
		String[] whereArgs = new String[] { parentId };

		try {
			db.delete("t_timeline_member",
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Deletes the comment with this id in this group only; the same id in another group stays.
	 */
	public void deleteComment(String groupId, String commentId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteCommentInfo:" + groupId
				+ "," + commentId);

		String whereClause = "group_id=? AND comment_id=?";
		String whereArgs[] = { groupId, commentId };

		try {
			db.delete("t_comment", whereClause,
					whereArgs);
		} catch (SQLException ex) {
		}
	}

	public void clearTimelineMembers() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("DELETE from t_timeline_member;");
		} catch (SQLException e) {
		}
	}

	/**
	 * Returns one StatusItem by id regardless of its enable flag, or null when there is no such
	 * row.
	 */
	public StatusItem getStatus(String statusId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("m_status", null,
				"status_id=?",
				new String[] { statusId }, null, null, null);
		StatusItem item = null;

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			item = new StatusItem(
					cursor.getString(cursor
							.getColumnIndex("status_id")),
					cursor.getString(cursor
							.getColumnIndex("name")),
					cursor.getString(cursor
							.getColumnIndex("file")),
					cursor.getString(cursor
							.getColumnIndex("category_id")),
					cursor.getInt(cursor
							.getColumnIndex("enable")) == 1);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return item;
	}

	public void deleteCommentsByParent(String groupId, String parentid) {
		ZonLogger.logError("DataManager", "deleteCommentInfoWithParentId:"
				+ groupId + "," + parentid);

		// Only rows whose unique_code equals the empty string match, so pending comments keep
		// their rows; a NULL unique_code is not equal to "" in SQL, so those rows stay too.
		String sqlString = "DELETE FROM t_comment WHERE group_id=? AND parent_id =? AND unique_code =\"\";";

		ZonLogger.logError("DataManager", "sql:" + sqlString);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(sqlString, new Object[] { String.valueOf(groupId),
					String.valueOf(parentid) });
		} catch (SQLException e) {
		}
	}

	/**
	 * Empties both status tables; a failure on the first skips the second.
	 */
	public void clearStatuses() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("DELETE from m_status;");
			db.execSQL("DELETE from m_status_category;");
		} catch (SQLException e) {
		}
	}

	/**
	 * Returns the file column of the stamp, or null when the id has no row.
	 */
	public String getStampFilename(String stampId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String imageKind = null;
		ZonLogger.logDebug("DataManager", "getStampImageFilename:" + stampId);
		Cursor cursor = db.query("m_stamp", null,
				"stamp_id=?",
				new String[] { stampId }, null, null, null);

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			imageKind = cursor
					.getString(cursor
							.getColumnIndex("file"));
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return imageKind;
	}

	/**
	 * Same mapping as getComments on t_company_comment, except that pict_id is not read into
	 * setTag.
	 */
	public ArrayList getCompanyComments(String groupId, String parentId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.query("t_company_comment",
						null,
						"group_id=? AND parent_id=?", new String[] { groupId, parentId },
						null, null, "CAST(comment_id AS REAL)");
		ArrayList messages = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			StatusRecord item = new StatusRecord(
					cursor.getString(cursor
							.getColumnIndex("comment_id")),
					cursor.getString(cursor
							.getColumnIndex("message")),
					cursor.getString(cursor
							.getColumnIndex("image_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					ZonUtils.parseDateWithFormats(cursor
							.getString(cursor
									.getColumnIndex("update_date"))));
			item.setShown(cursor
					.getInt(cursor
							.getColumnIndex("read")) != 1);
			item.setHidden(cursor
					.getInt(cursor
							.getColumnIndex("from_gcm")) == 1);
			item.setThumbnail(cursor
					.getString(cursor
							.getColumnIndex("unique_code")));
			messages.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return messages;
	}

	public void clearStamps() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("DELETE from m_stamp;");
			db.execSQL("DELETE from m_stamp_category;");
		} catch (SQLException e) {
		}
	}

	public void deleteDownloadImage(String imageId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteDownloadImage:" + imageId);

		String whereClause = "image_id=?";
		String[] whereArgs = new String[] { imageId };

		try {
			db.delete("t_download_image",
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Unlike deleteCommentsByParent, deletes every row of the thread with no unique_code
	 * condition.
	 */
	public void deleteCompanyCommentsByParent(String groupId, String parentId) {
		ZonLogger.logError("DataManager",
				"deleteCompanyCommentInfoWithParentId:" + groupId + ","
						+ parentId);

		String sqlString = "DELETE FROM t_company_comment WHERE group_id=? AND parent_id=?;";

		ZonLogger.logError("DataManager", "sql:" + sqlString);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(sqlString, new Object[] { String.valueOf(groupId),
					String.valueOf(parentId) });
		} catch (SQLException e) {
		}
	}

	/**
	 * Maps each m_status_category row to a StringPair of category_id and name, with file as the
	 * first extra and selected_file as the second.
	 */
	public ArrayList getStatusCategories() {
		ArrayList images = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("m_status_category", null,
				null, null, null, null, null);

		activity.startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			
			StringPair pair = new StringPair(
					cursor.getString(cursor
							.getColumnIndex("category_id")),
					cursor.getString(cursor
							.getColumnIndex("name")));
			pair.setFirstExtra(cursor
					.getString(cursor
							.getColumnIndex("file")));
			pair.setSecondExtra(cursor
					.getString(cursor
							.getColumnIndex("selected_file")));
			images.add(pair);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return images;
	}

	/**
	 * The argument is matched against member_id, and rows come in ascending numeric message_id
	 * order, so temporary messages follow server messages with smaller ids.
	 */
	public ArrayList getMessages(String group_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_message", null,
				"member_id=?",
				new String[] { group_id }, null, null, "CAST(message_id AS REAL)");
		ArrayList messages = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			
			MemberProfile item = new MemberProfile(
					cursor.getString(cursor
							.getColumnIndex("message_id")),
					cursor.getString(cursor
							.getColumnIndex("message")),
					cursor.getString(cursor
							.getColumnIndex("image_id")),
					cursor.getString(cursor
							.getColumnIndex("pict_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getInt(cursor
							.getColumnIndex("is_self")) == 1,
					ZonUtils.parseDateWithFormats(cursor.getString(cursor
							.getColumnIndex("update_date"))));
			item.setBlocked(cursor
					.getInt(cursor
							.getColumnIndex("read")) != 1);
			item.setMuted(cursor
					.getInt(cursor.getColumnIndex("from_gcm")) == 1);
			// The pending unique_code is exposed through setGreeting; it is "" once
			// addDirectMessageInfo or updateDirectMessageById has confirmed the message.
			item.setGreeting(cursor.getString(cursor.getColumnIndex("unique_code")));
			messages.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return messages;
	}

	/**
	 * The position argument is stored in the parent_id column and comes back as the second value
	 * of each StringPair2 from getDownloadPictures.
	 */
	public void insertDownloadPicture(String pictId, String position) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ZonLogger.logError("DataManager", "addDownloadPicture:" + pictId);
		ContentValues values = new ContentValues();

		values.put("pict_id", pictId);
		values.put("parent_id", position);

		try {
			db.insertOrThrow("t_download_picture", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Orders the member's messages by integer message_id and takes the last row, so the highest id
	 * wins; temporary ids from Integer.MAX_VALUE up outrank smaller server ids. Returns null when
	 * the member has no messages.
	 */
	public MemberProfile getLastMessage(String ownerId) {
		MemberProfile message = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_message", null,
				"member_id=?",
				new String[] { ownerId }, null, null, "CAST(message_id AS INTEGER)");

		activity.startManagingCursor(cursor);

		if (cursor.moveToLast()) {
			message = new MemberProfile(
					cursor.getString(cursor
							.getColumnIndex("message_id")),
					cursor.getString(cursor
							.getColumnIndex("message")),
					cursor.getString(cursor
							.getColumnIndex("image_id")),
					cursor.getString(cursor
							.getColumnIndex("pict_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getInt(cursor
							.getColumnIndex("is_self")) == 1,
					ZonUtils.parseDateWithFormats(cursor.getString(cursor
							.getColumnIndex("update_date"))));
			message.setBlocked(cursor
					.getInt(cursor
							.getColumnIndex("read")) != 1);
			message.setMuted(cursor
					.getInt(cursor
							.getColumnIndex("from_gcm")) == 1);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return message;
	}

	/**
	 * Maps each m_stamp_category row to a StringPair of category_id and name with file as its only
	 * extra.
	 */
	public ArrayList getStampCategories() {
		ArrayList images = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				"m_stamp_category", null, null,
				null, null, null, null);

		activity.startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			
			StringPair pair = new StringPair(
					cursor.getString(cursor
							.getColumnIndex("category_id")),
					cursor.getString(cursor
							.getColumnIndex("name")));
			pair.setFirstExtra(cursor
					.getString(cursor
							.getColumnIndex("file")));
			images.add(pair);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return images;
	}

	public String getFirstStampCategoryId() {
		String categoryId = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				"m_stamp_category", null, null,
				null, null, null, null);

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			// Moves forward from the first row by a random offset.
			int value = ZonUtils.randomInt(cursor.getCount());

			// move counts from the first row, so 0 keeps the first category; the chosen row is
			// valid only while ZonUtils.randomInt returns a value below the row count.
			cursor.move(value);

			categoryId = cursor
					.getString(cursor
							.getColumnIndex("category_id"));
		}
		activity.stopManagingCursor(cursor);
		cursor.close();

		return categoryId;
	}

	/**
	 * Returns the highest numeric message_id among messages from the other member (is_self 0)
	 * whose from_gcm is 0, or null when none qualify.
	 */
	public String getLastMessageId(String id) {
		String messageId = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_message", null,
				"member_id=? AND is_self=0 AND from_gcm=0", new String[] { id }, null, null,
				"CAST(message_id AS INTEGER)");

		activity.startManagingCursor(cursor);

		if (cursor.moveToLast()) {
			messageId = cursor.getString(cursor
					.getColumnIndex("message_id"));
		}

		activity.stopManagingCursor(cursor);
		cursor.close();

		return messageId;
	}

	public String getFirstReadImageFile() {
		String imageFile = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.query("m_all_read_image",
						null, null, null, null, null, null);

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			// Moves forward from the first row by a random offset.
			int value = ZonUtils.randomInt(cursor.getCount());

			// Same random pick as getFirstStampCategoryId: 0 keeps the first row, and the result
			// must stay below the row count.
			cursor.move(value);

			imageFile = cursor
					.getString(cursor
							.getColumnIndex("file"));
		}
		activity.stopManagingCursor(cursor);
		cursor.close();

		return imageFile;
	}

	/**
	 * Marks every message with this member as read, so getMessages and getMessage then report them
	 * as not blocked.
	 */
	public void updateDirectMessageRead(String ownerId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "updateDirectMessageRead:" + ownerId);

		ContentValues values = new ContentValues();

		values.put("read", 1);

		String whereClause = "member_id=?";
		String whereArgs[] = { ownerId };

		try {
			db.update("t_message", values,
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Maps every t_download_image row to a DownloadImageInfo, parsing both dates with
	 * ZonUtils.parseDateWithFormats.
	 */
	public ArrayList getDownloadImages() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_download_image",
				null, null, null, null, null, null);
		ArrayList items = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			
			DownloadImageInfo item = new DownloadImageInfo(
					cursor.getString(cursor
							.getColumnIndex("image_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					ZonUtils.parseDateWithFormats(cursor.getString(cursor
							.getColumnIndex("image_update"))),
					cursor.getString(cursor
							.getColumnIndex("group_id")),
					ZonUtils.parseDateWithFormats(cursor
							.getString(cursor
									.getColumnIndex("group_image_update"))));
			items.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Deletes by message_id alone, across all members.
	 */
	public void deleteDirectMessage(String messageId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteDirectMessageInfo:"
				+ messageId);

		String whereClause = "message_id=?";
		String whereArgs[] = { messageId };

		try {
			db.delete("t_message", whereClause,
					whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Maps every t_read_info row to a ReadInfo of parent, group and member, with company_user
	 * copied separately.
	 */
	public ArrayList getReadInfos() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_read_info",
				null, null, null, null, null, null);
		ArrayList items = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			ReadInfo item = new ReadInfo(
					cursor.getString(cursor
							.getColumnIndex("parent_id")),
					cursor.getString(cursor
							.getColumnIndex("group_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")));
			item.setCompanyUser(cursor
					.getInt(cursor
							.getColumnIndex("company_user")) == 1);
			items.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Deletes the whole conversation with this member from t_message; the member's
	 * t_message_member summary row stays.
	 */
	public void deleteMessagesByMember(String memberId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String whereClause = "member_id=?";
		String[] whereArgs = new String[] { memberId };

		try {
			db.delete("t_message", whereClause,
					whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Lists conversations as TimelineItem objects, ordered by the last_message_date text, highest
	 * first.
	 */
	public ArrayList getMessageMembers() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.query("t_message_member",
						null, null, null, null, null,
						"last_message_date DESC");
		ArrayList items = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			TimelineItem item = new TimelineItem(
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getString(cursor
							.getColumnIndex("last_message_id")),
					cursor.getString(cursor
							.getColumnIndex("last_message")),
					cursor.getInt(cursor
							.getColumnIndex("last_message_type")),
					ZonUtils.parseDateWithFormats(cursor.getString(cursor
							.getColumnIndex("last_message_date"))));

			// Example: a stored 1 gives read count 2 and unread count 1; a stored 0 gives 0 and 0;
			// NULL gives read count 0, since getInt returns 0 for it, and unread count -1 through
			// the isNull check below.
			if (cursor
					.getInt(cursor
							.getColumnIndex("is_last_message")) == 0) {
				item.setReadCount(0);
			} else {
				item.setReadCount(2);
			}

			if (cursor
					.isNull(cursor
							.getColumnIndex("is_last_message"))) {
				item.setUnreadCount(-1);
			} else {
				item.setUnreadCount(cursor
						.getInt(cursor
								.getColumnIndex("is_last_message")) == 0 ? 0
						: 1);
			}
			items.add(item);
		}
		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Matches unique exactly as passed, with no lowercasing; codes are stored lowercased, so only
	 * a lowercase code finds the row.
	 */
	public void deleteMessageByUniqueCode(String unique) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String whereClause = "unique_code=?";
		String whereArgs[] = { unique };

		try {
			db.delete("t_message", whereClause,
					whereArgs);
		} catch (SQLException e) {
		}
	}

	/**
	 * Returns one pending message, the first row whose unique_code is neither empty nor NULL, or
	 * null when every message is confirmed.
	 */
	public MemberProfile getUniqueMessage() {
		MemberProfile message = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_message", null,
				"unique_code<>''", null, null,
				null, null);

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			message = new MemberProfile(
					cursor.getString(cursor
							.getColumnIndex("message_id")),
					cursor.getString(cursor
							.getColumnIndex("message")),
					cursor.getString(cursor
							.getColumnIndex("image_id")),
					cursor.getString(cursor
							.getColumnIndex("pict_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					cursor.getInt(cursor
							.getColumnIndex("is_self")) == 1,
					ZonUtils.parseDateWithFormats(cursor.getString(cursor
							.getColumnIndex("update_date"))));
			message.setBlocked(cursor
					.getInt(cursor
							.getColumnIndex("read")) != 1);
			message.setMuted(cursor
					.getInt(cursor.getColumnIndex("from_gcm")) == 1);
			message.setGreeting(cursor.getString(cursor
					.getColumnIndex("unique_code")));
		}
		activity.stopManagingCursor(cursor);
		cursor.close();
		return message;
	}

	/**
	 * Matches unique exactly as passed; since temporary codes are stored lowercased, the caller
	 * has to pass the lowercase form.
	 */
	public void deleteTemporaryComment(String unique) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteTemporaryCommentInfo");

		String whereClause = "unique_code=?";
		String whereArgs[] = { unique };

		try {
			db.delete("t_comment", whereClause,
					whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Returns the raw update_date text of the chatty image, or null when there is no row or the
	 * date is not yet set.
	 */
	public String getChattyImageDate(String imageId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.query("t_chatty_image",
						null,
						"image_id=?",
						new String[] { imageId }, null, null, null);
		String updateDate = null;

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			updateDate = cursor
					.getString(cursor
							.getColumnIndex("update_date"));
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return updateDate;
	}

	/**
	 * Passing null as the where clause deletes every row of the table.
	 */
	public void clearMessageMembers() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.delete("t_message_member", null,
					null);
		} catch (SQLException e) {
		}
	}

	/**
	 * Pending-comment counterpart of getUniqueMessage; it also copies parent_id into setIcon,
	 * group_id into setBadge and pict_id into setTag, so the record carries its thread keys.
	 */
	public StatusRecord getUniqueComment() {
		StatusRecord item = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_comment", null,
				"unique_code<>''", null, null,
				null, null);

		activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			item = new StatusRecord(
					cursor.getString(cursor
							.getColumnIndex("comment_id")),
					cursor.getString(cursor
							.getColumnIndex("message")),
					cursor.getString(cursor
							.getColumnIndex("image_id")),
					cursor.getString(cursor
							.getColumnIndex("member_id")),
					ZonUtils.parseDateWithFormats(cursor
							.getString(cursor
									.getColumnIndex("update_date"))));
			item.setShown(cursor
					.getInt(cursor
							.getColumnIndex("read")) != 1);
			item.setHidden(cursor
					.getInt(cursor
							.getColumnIndex("from_gcm")) == 1);

			item.setThumbnail(cursor
					.getString(cursor
							.getColumnIndex("unique_code")));
			item.setIcon(cursor
					.getString(cursor
							.getColumnIndex("parent_id")));
			item.setBadge(cursor
					.getString(cursor
							.getColumnIndex("group_id")));
			item.setTag(cursor
					.getString(cursor
							.getColumnIndex("pict_id")));
		}
		activity.stopManagingCursor(cursor);
		cursor.close();
		return item;
	}

	/**
	 * Creates the key row that updateChattyImage later fills; only image_id is set.
	 */
	public void insertChattyImage(String imageId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logError("DataManager", "addChattyImage:" + imageId);

		ContentValues values = new ContentValues();

		values.put("image_id", imageId);

		try {
			db.insertOrThrow("t_chatty_image", null,
					values);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Every value is Boolean true, so only the presence of a notice_id key carries meaning.
	 */
	public Map getNoticeReadMap() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_notice_read",
				null, null, null, null, null, null);
		Map items = new HashMap();

		activity.startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			items.put(
					cursor.getString(cursor
							.getColumnIndex("notice_id")),
					true);
		}
		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Deletes the t_download_picture rows with this pict_id.
	 */
	public void deleteDownloadPicture(String pict_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ZonLogger.logDebug("DataManager", "deleteDownloaPicture:" + pict_id);

		String whereClause = "pict_id=?";
		String[] whereArgs = new String[] { pict_id };

		try {
			db.delete("t_download_picture",
					whereClause, whereArgs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Returns each row as a StringPair2 of pict_id and the value stored in parent_id.
	 */
	public ArrayList getDownloadPictures() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				"t_download_picture", null, null,
				null, null, null, null);
		ArrayList items = new ArrayList();

		activity.startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			
			StringPair2 item = new StringPair2(
					cursor.getString(cursor
							.getColumnIndex("pict_id")),
					cursor.getString(cursor
							.getColumnIndex("parent_id")));
			items.add(item);
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		return items;
	}

	/**
	 * Deletes every t_download_picture row; clearAllTables leaves this table alone, so this is the
	 * call that empties it.
	 */
	public void clearDownloadPictures() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.delete("t_download_picture", null,
					null);
		} catch (SQLException e) {
		}
	}
}

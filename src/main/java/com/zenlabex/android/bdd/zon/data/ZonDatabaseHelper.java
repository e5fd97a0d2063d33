/*
 * Defines the app's SQLite schema and migrates it. SQLiteOpenHelper calls onCreate when no
 * database exists, which builds every table at the current layout. It calls onUpgrade when the
 * stored version is older, which applies a chain of steps keyed on that old version. The private
 * create methods are shared by both paths, so a table created during an upgrade matches a fresh
 * install. Most ALTER statements ignore SQLException, so a column that already exists does not
 * abort the migration.
 */
package com.zenlabex.android.bdd.zon.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * アプリケーションデータベースのヘルパー
 */
public class ZonDatabaseHelper extends SQLiteOpenHelper {
    public ZonDatabaseHelper(Context context) {
        // Version 11 is stored in the database file. Raising it makes existing installs run
        // onUpgrade with their old value, so any schema change needs both an onCreate edit and a
        // new oldVersion block. Passing null selects the default cursor factory.
        super(context, "zon.db", null, 11);
    }

    /**
     * メッセージメンバーテーブルの作成
     *
     * @param database データベース
     */
    private void createMessageTables(SQLiteDatabase database) {
        // メッセージメンバーテーブル
        String createMessageMemberTable = "CREATE TABLE t_message_member ("
                + "member_id TEXT PRIMARY KEY,"
                + "last_message TEXT,"
                + "last_message_id TEXT,"
                + "last_message_type INTEGER,"
                + "last_message_date TEXT,"
                + "is_last_message INTEGER"
                + ");";
        // member_id is the primary key, so t_message_member holds at most one row per member. In
        // t_message below, from_gcm and read default to 0 when an insert leaves them out.
        database.execSQL(createMessageMemberTable);

        // メッセージ
        String createMessageTable = "CREATE TABLE t_message ("
                + "message_id TEXT PRIMARY KEY,"
                + "member_id TEXT NOT NULL,"
                + "message TEXT,"
                + "image_id TEXT,"
                + "update_date TEXT,"
                + "is_self INTEGER,"
                + "from_gcm INTEGER DEFAULT 0,"
                + "read INTEGER DEFAULT 0,"
                + "unique_code TEXT,"
                + "pict_id TEXT"
                + ");";
        database.execSQL(createMessageTable);
    }

    /**
     * コメントテーブルの作成
     *
     * @param database データベース
     */
    private void createCommentTable(SQLiteDatabase database) {
        // comment_id alone is the primary key, so it must be unique across all groups, unlike
        // t_company_comment.
        String createCommentTable = "CREATE TABLE t_comment ("
                + "comment_id TEXT PRIMARY KEY,"
                + "group_id TEXT NOT NULL,"
                + "member_id TEXT NOT NULL,"
                + "parent_id TEXT NOT NULL,"
                + "message TEXT,"
                + "image_id TEXT,"
                + "update_date TEXT,"
                + "from_gcm INTEGER DEFAULT 0,"
                + "read INTEGER DEFAULT 0,"
                + "unique_code TEXT,"
                + "pict_id TEXT"
                + ");";
        database.execSQL(createCommentTable);
    }

    /**
     * 会社コメントテーブルの作成
     *
     * @param database データベース
     */
    private void createCompanyCommentTable(SQLiteDatabase database) {
        // This table has no primary key. The UNIQUE(comment_id,group_id) pair lets the same
        // comment_id appear once in each group, and unlike t_comment there is no pict_id column.
        String createCompanyCommentTable = "CREATE TABLE t_company_comment ("
                + "comment_id TEXT NOT NULL,"
                + "group_id TEXT NOT NULL,"
                + "member_id TEXT NOT NULL,"
                + "parent_id TEXT NOT NULL,"
                + "message TEXT,"
                + "image_id TEXT,"
                + "update_date TEXT,"
                + "from_gcm INTEGER DEFAULT 0,"
                + "read INTEGER DEFAULT 0,"
                + "unique_code TEXT,"
                + "UNIQUE(comment_id,group_id)"
                + ");";
        database.execSQL(createCompanyCommentTable);
    }

    /**
     * タイムライン関連テーブルの作成
     *
     * @param database データベース
     */
    private void createTimelineTable(SQLiteDatabase database) {
        // parent_id is the key, so there is one row per parent. The counters default to 0, so a
        // row inserted with only ids starts at zero. Later upgrade steps also try to add
        // unread_comment, num_of_read_members and image_kind, and those attempts fail harmlessly
        // when this method has just created the table.
        String createTimelineMemberTable = "CREATE TABLE t_timeline_member ("
                + "parent_id TEXT PRIMARY KEY,"
                + "member_id TEXT NOT NULL,"
                + "status_id TEXT,"
                + "status_update TEXT,"
                + "message TEXT,"
                + "image_id TEXT,"
                + "read INTEGER DEFAULT 0,"
                + "num_of_comments INTEGER DEFAULT 0,"
                + "last_comment TEXT,"
                + "unread_comment INTEGER DEFAULT 0,"
                + "num_of_read_members INTEGER DEFAULT 0,"
                + "image_kind TEXT"
                + ");";
        database.execSQL(createTimelineMemberTable);
    }

    /**
     * 既読画像テーブルの作成
     *
     * @param database データベース
     */
    private void createReadImageTable(SQLiteDatabase database) {
        String createReadImageTable = "CREATE TABLE m_all_read_image ("
                + "image_id TEXT PRIMARY KEY,"
                + "file TEXT NOT NULL"
                + ");";
        database.execSQL(createReadImageTable);
    }

    /**
     * チャッティ画像テーブルの作成
     *
     * @param database データベース
     */
    private void createChattyImageTable(SQLiteDatabase database) {
        String createChattyImageTable = "CREATE TABLE t_chatty_image ("
                + "image_id TEXT PRIMARY KEY,"
                + "image_type INTEGER,"
                + "update_date TEXT"
                + ");";
        database.execSQL(createChattyImageTable);
    }

    /**
     * ダウンロード画像テーブルの作成
     *
     * @param database データベース
     */
    private void createDownloadImageTable(SQLiteDatabase database) {
        // The oldVersion <= 3 step calls this right after dropping the old t_download_image, so
        // upgraded and fresh databases share this layout.
        String createDownloadImageTable = "CREATE TABLE t_download_image ("
                + "image_id TEXT PRIMARY KEY,"
                + "member_id TEXT,"
                + "image_update TEXT,"
                + "group_id TEXT,"
                + "group_image_update TEXT"
                + ");";
        database.execSQL(createDownloadImageTable);
    }

    /**
     * 既読メンバーテーブルの作成
     *
     * @param database データベース
     */
    private void createReadMemberTable(SQLiteDatabase database) {
        // The UNIQUE key includes company_user, so one group, parent and member may have two rows,
        // one with company_user 0 and one with 1. The oldVersion <= 6 step rebuilds the table into
        // this layout.
        String createReadMemberTable = "CREATE TABLE t_read_member ("
                + "group_id TEXT NOT NULL,"
                + "parent_id TEXT NOT NULL,"
                + "member_id TEXT NOT NULL,"
                + "shown INTEGER DEFAULT 0,"
                + "company_user INTEGER DEFAULT 0,"
                + "update_date TEXT,"
                + "UNIQUE(group_id,parent_id,member_id,company_user)"
                + ");";
        database.execSQL(createReadMemberTable);
    }

    /**
     * お知らせ既読テーブルの作成
     *
     * @param database データベース
     */
    private void createNoticeReadTable(SQLiteDatabase database) {
        // notice_id is the key and both dates are NOT NULL, so an insert that omits either date
        // fails.
        String createNoticeReadTable = "CREATE TABLE t_notice_read ("
                + "notice_id TEXT PRIMARY KEY,"
                + "update_date TEXT NOT NULL,"
                + "read_date TEXT NOT NULL"
                + ");";
        database.execSQL(createNoticeReadTable);
    }

    /**
     * 写真ダウンロード関連テーブルの作成
     *
     * @param database データベース
     */
    private void createPictureTables(SQLiteDatabase database) {
        // Creates two tables keyed by pict_id: t_download_picture links a picture to a required
        // parent_id, and t_cache_picture stores a required date for it.
        String downloadReadMemberTable = "CREATE TABLE t_download_picture ("
                + "pict_id TEXT PRIMARY KEY,"
                + "parent_id TEXT NOT NULL"
                + ");";
        database.execSQL(downloadReadMemberTable);

        String cacheReadMemberTable = "CREATE TABLE t_cache_picture ("
                + "pict_id TEXT PRIMARY KEY,"
                + "date TEXT NOT NULL"
                + ");";
        database.execSQL(cacheReadMemberTable);
    }

    /**
     * 現在ステータステーブルの作成
     *
     * @param database データベース
     */
    private void createCurrentStatusTable(SQLiteDatabase database) {
        // UNIQUE(member_id,group_id) allows at most one status_id per member in each group.
        String createStatusTable = "CREATE TABLE t_current_status ("
                + "member_id TEXT NOT NULL,"
                + "group_id TEXT NOT NULL,"
                + "status_id TEXT NOT NULL,"
                + "UNIQUE(member_id,group_id)"
                + ");";
        database.execSQL(createStatusTable);
    }

    /**
     * Builds the full version-11 schema in one pass. Apart from t_comment_member, which the
     * version-1 step recreates, the tables defined inline here are never created in onUpgrade, so
     * they must already exist in any database being upgraded. Changing a column here without a
     * matching upgrade step leaves older installs with a different layout.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // グループ
        String createGroupTable = "CREATE TABLE t_group ("
                + "group_id TEXT PRIMARY KEY,"
                + "name TEXT NOT NULL,"
                + "owner_id TEXT NOT NULL,"
                + "owner_name TEXT NOT NULL,"
                + "allow_join INTEGER NOT NULL,"
                + "image_type INTEGER,"
                + "image_id TEXT,"
                + "image_update TEXT,"
                + "display_old_status INTEGER NOT NULL"
                + ");";
        // display_old_status is NOT NULL here, so inserts into t_group must supply it. On upgraded
        // databases the oldVersion <= 4 step adds the same column without that constraint.
        database.execSQL(createGroupTable);

        // メンバー
        String createMemberTable = "CREATE TABLE t_member ("
                + "member_id TEXT PRIMARY KEY,"
                + "name TEXT NOT NULL,"
                + "status_id TEXT,"
                + "profile_type INTEGER,"
                + "profile_id TEXT,"
                + "profile_image_update TEXT,"
                + "status_update TEXT,"
                + "message TEXT,"
                + "parent_id TEXT,"
                + "image_id TEXT,"
                + "read INTEGER DEFAULT 0,"
                + "num_of_comments INTEGER DEFAULT 0,"
                + "unread_comment INTEGER,"
                + "company_user INTEGER DEFAULT 0,"
                + "greeting TEXT,"
                + "profile_org_img_exists INTEGER DEFAULT 0,"
                + "image_kind TEXT"
                + ");";
        // read, num_of_comments, company_user and profile_org_img_exists default to 0.
        // unread_comment has no default and stays null unless set.
        database.execSQL(createMemberTable);

        // The UNIQUE pair keeps one row per group and member combination.
        String createGroupMemberTable = "CREATE TABLE t_group_member ("
                + "group_id TEXT NOT NULL,"
                + "member_id TEXT NOT NULL,"
                + "UNIQUE(group_id,member_id)"
                + ");";
        database.execSQL(createGroupMemberTable);

        // タイムライン
        createTimelineTable(database);

        // m_status and m_stamp below share the same layout: enable defaults to 0 and category_id
        // is required.
        String createStatusTable = "CREATE TABLE m_status ("
                + "status_id TEXT PRIMARY KEY,"
                + "name TEXT NOT NULL,"
                + "file TEXT NOT NULL,"
                + "enable INTEGER DEFAULT 0,"
                + "category_id TEXT NOT NULL"
                + ");";
        database.execSQL(createStatusTable);

        // スタンプ
        String createStampTable = "CREATE TABLE m_stamp ("
                + "stamp_id TEXT PRIMARY KEY,"
                + "name TEXT NOT NULL,"
                + "file TEXT NOT NULL,"
                + "enable INTEGER DEFAULT 0,"
                + "category_id TEXT NOT NULL"
                + ");";
        database.execSQL(createStampTable);

        // ステータスカテゴリ
        String createStatusCategoryTable = "CREATE TABLE m_status_category ("
                + "category_id TEXT PRIMARY KEY,"
                + "name TEXT NOT NULL,"
                + "file TEXT,"
                + "selected_file TEXT"
                + ");";
        database.execSQL(createStatusCategoryTable);

        // スタンプカテゴリ
        String createStampCategoryTable = "CREATE TABLE m_stamp_category ("
                + "category_id TEXT PRIMARY KEY,"
                + "name TEXT NOT NULL,"
                + "file TEXT"
                + ");";
        database.execSQL(createStampCategoryTable);

        // 既読情報
        String createReadInfoTable = "CREATE TABLE t_read_info ("
                + "parent_id TEXT PRIMARY KEY,"
                + "group_id TEXT NOT NULL,"
                + "member_id TEXT NOT NULL,"
                + "company_user INTEGER DEFAULT 0"
                + ");";
        // parent_id is the primary key, so only one group, member and company_user entry is stored
        // per parent.
        database.execSQL(createReadInfoTable);

        createReadMemberTable(database);

        // state defaults to -1, not 0, when an insert leaves it out.
        String createCommentMemberTable = "CREATE TABLE t_comment_member ("
                + "group_id TEXT NOT NULL,"
                + "parent_id TEXT NOT NULL,"
                + "member_id TEXT NOT NULL,"
                + "update_date TEXT,"
                + "state INTEGER DEFAULT -1,"
                + "UNIQUE(group_id,parent_id,member_id)"
                + ");";
        database.execSQL(createCommentMemberTable);

        // These helpers run in a fixed order, but none of the created tables declares a foreign
        // key, so the order carries no dependency.
        createMessageTables(database);
        createCommentTable(database);
        createCompanyCommentTable(database);
        createReadImageTable(database);
        createChattyImageTable(database);
        createDownloadImageTable(database);
        createNoticeReadTable(database);
        createPictureTables(database);
        createCurrentStatusTable(database);
    }

    /**
     * The steps are cumulative: each block tests oldVersion against its own threshold, so a
     * database runs every block from its version onward. For example, upgrading from 5 skips the
     * ==1 through <=4 blocks and runs the <=5 through <=10 blocks in order, while upgrading from 1
     * runs every block. newVersion is not read, so a new step must be appended as another
     * oldVersion <= N block after the last one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // t_read_memberとt_comment_memberの変更
        if (oldVersion == 1) {
            // 一度削除
            database.execSQL("DROP TABLE t_read_member");
            // Only version-1 databases reach this step, and both tables lose their rows when
            // dropped. The recreated t_read_member has no company_user or update_date; the <=6
            // step rebuilds it with both.
            database.execSQL("DROP TABLE t_comment_member");

            // 再作成
            String createReadMemberTable = "CREATE TABLE t_read_member ("
                    + "group_id TEXT NOT NULL,"
                    + "parent_id TEXT NOT NULL,"
                    + "member_id TEXT NOT NULL,"
                    + "shown INTEGER DEFAULT 0,"
                    + "UNIQUE(group_id,parent_id,member_id)"
                    + ");";
            database.execSQL(createReadMemberTable);

            String createCommentMemberTable = "CREATE TABLE t_comment_member ("
                    + "group_id TEXT NOT NULL,"
                    + "parent_id TEXT NOT NULL,"
                    + "member_id TEXT NOT NULL,"
                    + "update_date TEXT,"
                    + "state INTEGER DEFAULT -1,"
                    + "UNIQUE(group_id,parent_id,member_id)"
                    + ");";
            database.execSQL(createCommentMemberTable);
        }

        // t_member、num_of_commentsカラムの追加
        if (oldVersion <= 2) {
            // A t_member table from version 1 or 2 gets num_of_comments here. The empty catch lets
            // the migration continue if the column is already present.
            try {
                String addNumOfCommentsColumn = "ALTER TABLE t_member ADD COLUMN num_of_comments INTEGER DEFAULT 0;";
                database.execSQL(addNumOfCommentsColumn);
            } catch (SQLException e) {
            }
        }

        // t_download_imageの再作成、メッセージ・コメント・画像関連テーブルの作成、カラム追加
        if (oldVersion <= 3) {
            // The old download records are discarded, and createDownloadImageTable below rebuilds
            // the table empty. The message, comment and image tables are created without IF NOT
            // EXISTS, so this step expects them to be absent.
            database.execSQL("DROP TABLE t_download_image");

            // メッセージ関連テーブル
            createMessageTables(database);

            // コメントテーブル
            createCommentTable(database);

            createReadImageTable(database);
            createChattyImageTable(database);
            createDownloadImageTable(database);

            // メンバーテーブル
            try {
                String addNumOfCommentsColumn = "ALTER TABLE t_member ADD COLUMN unread_comment INTEGER;";
                database.execSQL(addNumOfCommentsColumn);
            } catch (SQLException e) {
            }

            // グループテーブル
            try {
                // The three t_group columns share one try, so if the first ALTER throws, the two
                // after it are not run.
                String addGroupImageType = "ALTER TABLE t_group ADD COLUMN image_type INTEGER;";
                database.execSQL(addGroupImageType);

                String addGroupImage = "ALTER TABLE t_group ADD COLUMN image_id TEXT;";
                database.execSQL(addGroupImage);

                String addUpdate = "ALTER TABLE t_group ADD COLUMN image_update TEXT;";
                database.execSQL(addUpdate);
            } catch (SQLException e) {
            }

            // スタンプカテゴリテーブル
            try {
                String addImageColumn = "ALTER TABLE m_stamp_category ADD COLUMN file TEXT;";
                database.execSQL(addImageColumn);
            } catch (SQLException e) {
            }
        }

        // ステータスカテゴリテーブルとグループテーブルのカラム追加
        if (oldVersion <= 4) {
            // カラム追加
            try {
                // These share one try as well: a failure adding file also skips selected_file.
                String addFileColumn = "ALTER TABLE m_status_category ADD COLUMN file TEXT;";
                database.execSQL(addFileColumn);

                String addSelectedFileColumn = "ALTER TABLE m_status_category ADD COLUMN selected_file TEXT;";
                database.execSQL(addSelectedFileColumn);
            } catch (SQLException e) {
            }

            // グループテーブル
            try {
                // Here the column is nullable, while onCreate declares it NOT NULL; SQLite does
                // not allow ADD COLUMN with NOT NULL and no non-null default.
                String addGroupType = "ALTER TABLE t_group ADD COLUMN display_old_status INTEGER;";
                database.execSQL(addGroupType);
            } catch (SQLException e) {
            }
        }

        // unique_codeカラムの追加
        if (oldVersion <= 5) {
            // Each table has its own try, so a failure on t_message still lets t_comment get
            // unique_code.
            try {
                String addUniqueToMessageTable = "ALTER TABLE t_message ADD COLUMN unique_code TEXT;";
                database.execSQL(addUniqueToMessageTable);
            } catch (SQLException e) {
            }
            try {
                String addUniqueToCommentTable = "ALTER TABLE t_comment ADD COLUMN unique_code TEXT;";
                database.execSQL(addUniqueToCommentTable);
            } catch (SQLException e) {
            }
        }

        // カラム追加、会社コメントテーブル追加、お知らせ既読テーブル追加、既読メンバーテーブルの再作成
        if (oldVersion <= 6) {
            // These two tables are new at this step and are created outside any try, so an
            // SQLException from either one propagates out of onUpgrade.
            createCompanyCommentTable(database);
            createNoticeReadTable(database);

            // Everything from here through the restore shares one try. If adding company_user to
            // t_member throws, t_read_info is not altered and t_read_member is not rebuilt.
            try {
                String addCompanyUserColumn = "ALTER TABLE t_member ADD COLUMN company_user INTEGER DEFAULT 0;";
                database.execSQL(addCompanyUserColumn);

                String addCompanyUserToReadTable = "ALTER TABLE t_read_info ADD COLUMN company_user INTEGER DEFAULT 0;";
                database.execSQL(addCompanyUserToReadTable);

                // データの一時保存
                Cursor cursor = database.query("t_read_member", null, null, null, null, null, null);
                // The rows of t_read_member are copied into memory before the drop, because SQLite
                // cannot change an existing UNIQUE constraint through ALTER. The rebuilt table
                // adds company_user to the key and adds update_date.
                ArrayList<PendingMessage> messageList = new ArrayList<PendingMessage>();
                while (cursor.moveToNext()) {
                    // shown is read as an int and becomes true only for the value 1; any other
                    // value becomes false.
                    PendingMessage pendingMessage = new PendingMessage(
                            cursor.getString(cursor.getColumnIndex("group_id")),
                            cursor.getString(cursor.getColumnIndex("parent_id")),
                            cursor.getString(cursor.getColumnIndex("member_id")),
                            cursor.getInt(cursor.getColumnIndex("shown")) == 1);
                    messageList.add(pendingMessage);
                }
                cursor.close();
                database.execSQL("DROP TABLE t_read_member;");
                createReadMemberTable(database);
                // データの復元
                ContentValues cv;
                for (PendingMessage pendingMessage : messageList) {
                    cv = new ContentValues();
                    cv.put("group_id", pendingMessage.getGroupId());
                    cv.put("parent_id", pendingMessage.getParentId());
                    cv.put("member_id", pendingMessage.getMemberId());
                    cv.put("shown", pendingMessage.isShown());
                    // Restored rows omit company_user and update_date, so they take 0 and null. If
                    // an insert throws, the catch ends the step; rows inserted before it remain,
                    // and the remaining copies are lost.
                    database.insertOrThrow("t_read_member", null, cv);
                }
            } catch (SQLException e) {
            }
        }

        // カラム追加、タイムライン・写真関連テーブルの作成
        if (oldVersion <= 7) {
            try {
                String addPictIdColumn = "ALTER TABLE t_comment ADD COLUMN pict_id TEXT;";
                database.execSQL(addPictIdColumn);
            } catch (SQLException e) {
            }

            // The t_read_member rebuilt by the <=6 step already has update_date, so on that path
            // this ALTER throws and the catch lets the step continue.
            try {
                String addDateColumn = "ALTER TABLE t_read_member ADD COLUMN update_date TEXT;";
                database.execSQL(addDateColumn);
            } catch (SQLException e) {
            }

            // Both are created without IF NOT EXISTS, so this step expects t_timeline_member and
            // the picture tables to be absent in databases older than version 8.
            createTimelineTable(database);
            createPictureTables(database);
        }

        // カラム追加
        if (oldVersion <= 8) {
            try {
                String addGreetingColumn = "ALTER TABLE t_member ADD COLUMN greeting TEXT;";
                database.execSQL(addGreetingColumn);
            } catch (SQLException e) {
            }
            try {
                String addPictIdColumn = "ALTER TABLE t_message ADD COLUMN pict_id TEXT;";
                database.execSQL(addPictIdColumn);
            } catch (SQLException e) {
            }
            try {
                // If the <=7 step has just created t_timeline_member, the table already has
                // unread_comment and this ALTER's SQLException is ignored.
                String addUnreadCommentColumn = "ALTER TABLE t_timeline_member ADD COLUMN unread_comment INTEGER DEFAULT 0;";
                database.execSQL(addUnreadCommentColumn);
            } catch (SQLException e) {
            }
        }

        // カラム追加、現在ステータステーブルの作成
        if (oldVersion <= 9) {
            try {
                // Likewise, num_of_read_members already exists when t_timeline_member was created
                // earlier in the same upgrade.
                String addColumn = "ALTER TABLE t_timeline_member ADD COLUMN num_of_read_members INTEGER DEFAULT 0;";
                database.execSQL(addColumn);
            } catch (SQLException e) {
            }
            try {
                String addEmailColum = "ALTER TABLE t_member ADD COLUMN profile_org_img_exists INTEGER DEFAULT 0;";
                database.execSQL(addEmailColum);
            } catch (SQLException e) {
            }

            // It is created outside any try, so this step expects t_current_status to be absent
            // before version 10.
            createCurrentStatusTable(database);
        }

        // image_kindカラムの追加
        if (oldVersion <= 10) {
            // This final step reaches version 11. Each image_kind column is added in its own try,
            // so t_timeline_member still gets its column even if the t_member ALTER fails.
            try {
                String addEmailColum = "ALTER TABLE t_member ADD COLUMN image_kind TEXT;";
                database.execSQL(addEmailColum);
            } catch (SQLException e) {
            }

            try {
                String addEmailColum = "ALTER TABLE t_timeline_member ADD COLUMN image_kind TEXT;";
                database.execSQL(addEmailColum);
            } catch (SQLException e) {
            }
        }
    }
}

/*
 * Shows one member's status history page by page from the server and lets the user open comments,
 * view attached media or remove a status. onCreate reads the member, group and profile data from
 * the intent, skips the custom title when hosted in a tab, sets up the API client and adapter,
 * then calls loadStatuses. appendStatuses turns each history response into rows and adds a
 * trailing "more" row, marked by a null parent id, after a full page. The page counter, the
 * adapter and the local statuses list are shared with the listener and callback classes that
 * receive this activity. Comment counts changed on the comment screen come back through
 * onActivityResult.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.StatusItem;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;
import com.zenlabex.android.bdd.zon.view.GifView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberStatusActivity extends BaseActivity {
	/**
	 * 企業ユーザか否か
	 */
	private boolean companyUser = false;

	/**
	 * 1ページに読み込むステータス数
	 */
	final static int PAGE_LIMIT = 20;

	/**
	 * 進捗ダイアログ
	 */
	ProgressDialog progressDialog = null;

	/**
	 * 表示中のメンバーID
	 */
	String memberId;

	/**
	 * 表示中のグループID
	 */
	String groupId;

	/**
	 * 表示中のメンバー名
	 */
	private String memberName;

	/**
	 * プロフィール画像の種別
	 */
	int profileImageType;

	/**
	 * プロフィール画像のファイル名
	 */
	String profileImageId;

	/**
	 * 自ユーザID
	 */
	String userId;

	/**
	 * 次に読み込むページ
	 */
	int page = 1;

	/**
	 * タブから開いたか否か
	 */
	private boolean fromTab = false;

	/**
	 * APIクライアント
	 */
	ZonCommunicator apiClient;

	/**
	 * 表示されているステータスリスト
	 */
	private ArrayList statuses;

	/**
	 * ListViewのインスタンス
	 */
	ListView statusListView;

	/**
	 * メンバーステータス用Adapter
	 */
	MemberStatusAdapter statusAdapter;

	/**
	 * ステータスの画像パスを取得（画像がなければnull)
	 *
	 * @param statusId
	 *            ステータスID
	 */
	private String findStatusImagePath(String statusId) {
		String imagePath = null;

		FileManager fileManager = new FileManager(this);
		// Linear search of the locally stored status list for the first item with this id; when
		// none matches, or its file name is null, the result stays null.
		Iterator iter = statuses.iterator();

		while (iter.hasNext()) {
			StatusItem status = (StatusItem) iter.next();
			if (!statusId.equals(status.getStatusId())) {
				continue;
			}

			imagePath = status.getFileName();
			break;
		}

		if (imagePath != null) {
			// The bare file name becomes a path under the status directory through FileManager.
			imagePath = fileManager.ensureParentDir("status" + File.separator
					+ imagePath);
		}

		return imagePath;
	}

	/**
	 * もっと見るボタンクリック時の動作
	 */
	final void loadNextPage() {
		// The counter grows by PAGE_LIMIT on each click, so requests start at 1, 21, 41 and so on,
		// each asking for 20 rows.
		page += PAGE_LIMIT;
		loadStatuses();
	}

	/**
	 * コメント画面を開く
	 *
	 * @param position
	 *            位置
	 */
	void openComments(int position) {
		MemberStatusItem row = (MemberStatusItem) statusListView.getItemAtPosition(position);
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("parent_id", row.getParentId());
		intent.putExtra("member_id", memberId);
		intent.putExtra("group_id", groupId);
		intent.putExtra("name", memberName);
		intent.putExtra("status_id", row.getStatusId());
		intent.putExtra("message", row.getMessage());
		intent.putExtra("image_id", row.getImageId());
		intent.putExtra("date", row.getDate());
		intent.putExtra("from_member_status", true);
		intent.putExtra("company_user", companyUser);
		// Request code 0 is what onActivityResult checks to pick up the updated comment count.
		startActivityForResult(intent, 0);
	}

	/**
	 * ステータス画像のバインド
	 *
	 * @param rowView
	 *            行ごとのView
	 * @param statusId
	 *            ステータスID
	 */
	final void bindStatusImage(View rowView, String statusId) {
		// Looks up the local image path first, then lets the shared static helper choose which
		// view to show.
		showStatusImage(rowView, statusId, findStatusImagePath(statusId));
	}

	/**
	 * Shows the status image found at imagePath in the row's status slot; the main list's rows
	 * share it.
	 */
	static void showStatusImage(View rowView, String statusId, String imagePath) {
		GifView gifView = (GifView) rowView
				.findViewById(R.id.status_gif_image_view);
		ImageView imageView = (ImageView) rowView
				.findViewById(R.id.status_image_view);

		// Three cases: no status id shows the generic status icon; an id with no local file shows
		// the no-image picture; otherwise a path ending in ".gif" goes to the GifView and any
		// other file is decoded as a bitmap. Exactly one of the two views is left visible in each
		// case.
		if (statusId != null && !statusId.isEmpty()) {
			if (imagePath == null) {
				gifView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.no_image);
			} else if (imagePath != null) {
				if (imagePath.endsWith(".gif")) {
					gifView.setImagePath(imagePath);
					gifView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.INVISIBLE);
				} else {
					imageView.setImageBitmap(BitmapFactory
							.decodeFile(imagePath));
					gifView.setVisibility(View.INVISIBLE);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			gifView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.ic_status);
		}
	}

	/**
	 * プロフィール画像を読み込み
	 *
	 * @param iconView
	 *            アイコン画像のView
	 * @param type
	 *            プロフィール画像の種別
	 * @param name
	 *            デフォルト画像のID
	 * @param imageId
	 *            ZONサーバから取得したIDが設定されたファイル名
	 */
	final void loadProfileImage(ImageView iconView, int type, String name,
			String imageId) {
		FileManager fileManager = new FileManager(this);

		// Type 0 means a bundled icon chosen by name; any other type means a file under the
		// profile directory, with the default icon when that file is not on disk.
		if (type == 0) {
			iconView.setImageResource(ZonUtils.getUserIconResId(name));
		} else {
			String relativePath = "profile" + File.separator + imageId;
			String path = fileManager.ensureParentDir(relativePath);
			File file = new File(path);

			if (file.exists()) {
				iconView.setImageBitmap(BitmapFactory.decodeFile(path));
			} else {
				iconView.setImageResource(R.drawable.ic_user_default);
			}
		}
	}

	/**
	 * 追加された画像/動画を表示
	 *
	 * @param postion
	 *            ポジション
	 */
	void openStatusMedia(int postion) {
		MemberStatusItem row = (MemberStatusItem) statusListView.getItemAtPosition(postion);
		// Only the kind "audio" opens the audio viewer; every other kind goes to the image viewer,
		// both with the same image id.
		if (row.getImageKind().equals("audio")) {
			Intent intent = new Intent(this, AudioViewActivity.class);
			intent.putExtra("image_id", row.getImageId());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ImageViewActivity.class);
			intent.putExtra("image_id", row.getImageId());
			startActivity(intent);
		}
	}

	/**
	 * 取得したステータス履歴をリストに追加
	 *
	 * @param response
	 *            APIのレスポンス
	 */
	@SuppressWarnings("unchecked")
	void appendStatuses(final JSONObject response) {
		Date lastUpdate = null;
		// 末尾の「もっと見る」行を除き、最終行の日付を取得
		if (statusAdapter.getCount() > 0) {
			MemberStatusItem lastRow = (MemberStatusItem) statusAdapter
					.getItem(statusAdapter.getCount() - 1);
			if (lastRow.getParentId() == null) {
				statusAdapter.remove(lastRow);
			}
			lastRow = (MemberStatusItem) statusAdapter.getItem(statusAdapter
					.getCount() - 1);

			lastUpdate = lastRow.getDate();
			ZonLogger.logError("MemberStatusActivity", "lastUpdate:"
					+ lastUpdate.toString());
		}

		int count = 0;

		try {
			// Rows are read from the history array inside the response's data object.
			JSONArray array = response.getJSONObject("data")
					.getJSONArray("history");

			count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject object = array.getJSONObject(i);
				Date update = ZonUtils.parseDateWithFormats(object
						.getString("update_date"));
				ZonLogger.logError("MemberStatusActivity", "lastUpdate:" + i
						+ "," + update.toString());

				// 表示済みの日付以降のデータが含まれていれば再読み込みを促す
				if (lastUpdate != null && update.compareTo(lastUpdate) >= 0) {
					statusAdapter.clear();
					statusAdapter.notifyDataSetChanged();
					statusListView.invalidateViews();
					showReloadDialog();
					return;
				}

				// Each optional field stays null, or 0 for the comment count, when it is absent or
				// JSON null.
				String message = null;
				if (!object.isNull("message")) {
					message = object.getString("message");
				}

				String statusId = null;
				if (!object.isNull("status_id")) {
					statusId = object.getString("status_id");
				}

				String imageId = null;
				if (!object.isNull("image_id")) {
					imageId = object.getString("image_id");
				}

				String imageKind = null;
				if (!object.isNull("image_kind")) {
					imageKind = object.getString("image_kind");
				}

				String parentId = null;
				if (!object.isNull("parent_id")) {
					parentId = object.getString("parent_id");
				}

				int commentCount = 0;
				if (!object.isNull("comment_cnt")) {
					commentCount = object.getInt("comment_cnt");
				}

				// The message is converted from HTML to plain text before it is stored in the row.
				MemberStatusItem item = new MemberStatusItem(this, parentId, statusId,
						ZonUtils.htmlToText(message), imageId, imageKind,
						commentCount, update);
				statusAdapter.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty page adds nothing and returns before the list is refreshed.
		if (count == 0) {
			return;
		}

		// A full page of 20 rows adds the all-null "more" placeholder, which the next call removes
		// again; a shorter page is treated as the end of the history and gets no placeholder.
		if (count == PAGE_LIMIT) {
			MemberStatusItem item = new MemberStatusItem(this, null, null, null, null, null,
					0, null);
			statusAdapter.add(item);
		}

		statusAdapter.notifyDataSetChanged();
		statusListView.invalidateViews();
	}

	/**
	 * ステータス削除メニューを表示
	 *
	 * @param statusId
	 *            ステータスID
	 */
	void showRemoveStatusMenu(final String statusId) {
		final CharSequence[] items = { getResources().getString(
				R.string.menu_remove_status) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_title_remove_status);
		builder.setItems(items, new MemberStatusDeleteConfirmListener(this, statusId));

		AlertDialog dialog = builder.show();
		// Tapping outside the menu dismisses it without removing anything.
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * ステータス履歴を読み込み
	 */
	final void loadStatuses() {
		// Company users use a history call keyed by member only; others use the group-scoped call
		// with an extra null argument. Both pass the page counter and PAGE_LIMIT as strings.
		if (companyUser) {
			apiClient.getCompanyStatusHistory(memberId, String.valueOf(page),
					String.valueOf(PAGE_LIMIT), new MemberStatusCallback(this));
		} else {
			apiClient.getStatusHistory(groupId, memberId, String.valueOf(page),
					String.valueOf(PAGE_LIMIT), null, new MemberStatusCallback(this));
		}
	}

	/**
	 * エラーダイアログの表示
	 *
	 * @param resourceId
	 *            表示するメッセージリソースのID
	 */
	void showErrorDialog(int resourceId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_error);
		dialog.setMessage(resourceId);
		dialog.setPositiveButton(android.R.string.ok, null);
		dialog.show();
	}

	/**
	 * ステータス削除の確認
	 *
	 * @param statusId
	 *            ステータスID
	 */
	void confirmRemoveStatus(String statusId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_confirm);
		dialog.setMessage(R.string.dialog_message_confirm_remove_status);
		dialog.setPositiveButton(android.R.string.ok,
				new MemberStatusBlockConfirmListener(this, statusId));
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.show();
	}

	/**
	 * 再読み込み確認ダイアログを表示
	 */
	private void showReloadDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_confirm);
		dialog.setMessage(R.string.dialog_message_member_status_relaod);
		// OK runs MemberStatusRetryListener and cancelling the dialog runs
		// MemberStatusCancelListener, so both answers are handled after the list was cleared.
		dialog.setPositiveButton(android.R.string.ok, new MemberStatusRetryListener(
				this));
		dialog.setOnCancelListener(new MemberStatusCancelListener(this));
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the comment screen, request code 0, that came back with RESULT_OK are
		// handled.
		if (requestCode != 0 || resultCode != Activity.RESULT_OK) {
			return;
		} else {
			String parentId = data.getStringExtra("parent_id");

			MemberStatusItem row;
			for (int i = 0; i < statusAdapter.getCount(); i++) {
				row = (MemberStatusItem) statusAdapter.getItem(i);
				// Only the first row whose parent id matches gets the new count, which falls back
				// to 0 when the extra is missing.
				if (parentId.equals(row.getParentId())) {
					int numOfComments = data.getIntExtra("num_of_comments", 0);
					row.setCommentCount(numOfComments);

					statusAdapter.notifyDataSetChanged();
					statusListView.invalidateViews();
					break;
				}
			}
			// RESULT_OK is passed on to the screen that opened this one, even when no row matched.
			setResult(Activity.RESULT_OK);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromTab = extras.getBoolean("from_tab", false);
			memberId = extras.getString("member_id");
			groupId = extras.getString("group_id");
			memberName = extras.getString("member_name");

			profileImageType = extras.getInt("profile_image_type");
			profileImageId = extras.getString("profile_image_id");

			companyUser = extras.getBoolean("company_user");
		}

		// Inside a tab the activity draws no title bar of its own; requestWindowFeature must
		// precede setContentView, hence the two separate checks.
		if (!fromTab) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}

		setContentView(R.layout.activity_member_status);

		if (!fromTab) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_back);

			TextView titleView = (TextView) findViewById(R.id.title_text);
			titleView.setText(memberName);

			View iconLayout = findViewById(R.id.icon_layout);
			iconLayout.setOnClickListener(new MemberStatusFinishListener(this));
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = prefs.getString("api_key", "");
		userId = prefs.getString("user_id", "");
		String password = ZonUtils.decryptSecondary(
				prefs.getString("user_password", ""), this);
		String gcmId = GCMRegistrar.getRegistrationId(this);

		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		apiClient.setConnectTimeout(10 * 1000);
		apiClient.setReadTimeout(60 * 1000);
		apiClient.setMemberId(userId);
		apiClient.setPassword(password);
		apiClient.setGcmRegId(gcmId);
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);

		statusListView = (ListView) findViewById(R.id.status_list_view);
		statusListView.setOnItemClickListener(new MemberStatusItemClickListener(this));
		statusListView
				.setOnItemLongClickListener(new MemberStatusItemLongClickListener(this));

		DataManager dataManager = new DataManager(this);
		// This local list is what findStatusImagePath searches for image file names.
		statuses = dataManager.getStatusList(false);

		statusAdapter = new MemberStatusAdapter(this, this);

		statusListView.setAdapter(statusAdapter);

		statusListView.setScrollingCacheEnabled(false);

		// The tab host forwards no profile image fields, so they are read from the stored member
		// record when one exists.
		if (fromTab) {
			DocumentRecord record = dataManager.getMember(memberId);
			if (record != null) {
				profileImageType = record.getCount();
				profileImageId = record.getLabel();
			}
		}

		// The first request starts at page 1.
		loadStatuses();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_member_status, menu);
		return true;
	}

}

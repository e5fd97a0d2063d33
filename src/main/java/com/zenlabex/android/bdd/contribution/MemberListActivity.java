/*
 * Shows the members of one group, taken from local data, and lets the user open a member's status
 * history or, in edit mode, withdraw other members through the server API. onCreate reads the
 * group from the intent extras, builds the API client from saved preferences and fills the list;
 * the row adapter and listeners receive this activity and call back into its package-private
 * methods. editMode, clickedPosition and memberListView are the state shared with those callbacks.
 * The edit button stays visible only when the user's id matches the group's stored email.
 */
package com.zenlabex.android.bdd.contribution;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.TempStatusManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MemberListActivity extends BaseActivity {
	/**
	 * 表示中のグループID
	 */
	String groupId = null;

	/**
	 * 表示中のグループ名
	 */
	private String groupName = null;

	/**
	 * 編集モードかどうか
	 */
	boolean editMode = false;

	/**
	 * 進捗ダイアログ
	 */
	ProgressDialog progressDialog = null;

	/**
	 * ListViewのインスタンス
	 */
	ListView memberListView;

	/**
	 * 退会クリック時、退会するユーザのポジション
	 */
	int clickedPosition;

	/**
	 * 自ユーザID
	 */
	String userId;

	/**
	 * APIクライアント
	 */
	private ZonCommunicator apiClient;

	/**
	 * 招待方法（メール/SMS）の選択ダイアログを表示
	 */
	final void showInvitationDialog() {
		// Item order fixes the index the dialog hands to the listener: 0 for mail, 1 for SMS.
		ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		items.add("メール");
		items.add("SMS");

		CharSequence[] arrayItems = items.toArray(new CharSequence[] {});

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_invitation);
		dialog.setItems(arrayItems, new InvitationMethodListener(this));
		dialog.show();
	}

	/**
	 * メンバークリック時の動作
	 *
	 * @param position
	 *            ポジション
	 */
	void handleMemberClick(int position) {
		DocumentRecord record = (DocumentRecord) memberListView
				.getItemAtPosition(position);

		// In edit mode a click on one's own row does nothing, so the withdraw prompt is never
		// shown for the current user.
		if (editMode) {
			if (!userId.equals(record.getKey())) {
				confirmWithdraw(position);
			}
		} else {
			TempStatusManager manager = new TempStatusManager(this);
			JSONObject tempStatuses = manager.readStatus();

			// A click on one's own row while the temporary status store holds an entry for this
			// group shows a short notice instead of opening the status screen.
			if (userId.equals(record.getKey())
					&& manager.hasGroupId(tempStatuses, groupId)) {
				Toast.makeText(this, R.string.dialog_message_no_status,
						Toast.LENGTH_SHORT).show();
			} else {
				// The record's count and label carry the profile image type and file id, which
				// MemberStatusActivity hands to its own image loader.
				Intent intent = new Intent(this, MemberStatusActivity.class);
				intent.putExtra("member_id", record.getKey());
				intent.putExtra("member_name", record.getValue());
				intent.putExtra("group_id", groupId);
				intent.putExtra("profile_image_type", record.getCount());
				intent.putExtra("profile_image_id", record.getLabel());

				startActivity(intent);
			}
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

		// Type 0 means a bundled icon chosen by name; any other type means an image file under the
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
	 * メンバーを退会させる
	 *
	 * @param memberId
	 *            退会させるメンバーのID
	 */
	void withdrawMember(String memberId) {
		// Withdrawal uses the join call with "0" as its second argument; the server's answer
		// arrives in MemberListCallback2.
		apiClient.joinGroup(groupId, "0", memberId,
				new MemberListCallback2(this));
	}

	/**
	 * 「退会」ボタンクリック時の動作
	 *
	 * @param position
	 *            ポジション
	 */
	private void confirmWithdraw(int position) {
		// The position is kept in a field so it is still available after this method returns and
		// the dialog is answered.
		clickedPosition = position;

		DocumentRecord record = (DocumentRecord) memberListView
				.getItemAtPosition(position);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_confirm);
		dialog.setMessage("「" + record.getValue() + "」を退会させますか？");
		dialog.setPositiveButton(android.R.string.ok,
				new WithdrawConfirmListener(this, record));
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.show();
	}

	/**
	 * 編集モードを切替
	 */
	final void toggleEditMode() {
		editMode = !editMode;

		// Redraws the visible rows so they reflect the flipped flag; the adapter's data itself is
		// unchanged.
		memberListView.invalidateViews();
	}

	/**
	 * エラーダイアログの表示
	 *
	 * @param resourceId
	 *            表示するメッセージリソースのID
	 */
	final void showErrorDialog(int resourceId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_error);
		dialog.setMessage(resourceId);
		dialog.setPositiveButton(android.R.string.ok, null);
		dialog.show();
	}

	/**
	 * メンバー追加ボタンの表示/非表示
	 */
	private void updateAddButton() {
		DataManager dataManager = new DataManager(this);
		UserAccount group = dataManager.getGroup(groupId);

		Button addButton = (Button) findViewById(R.id.add_button);
		// The add button is shown only for a verified group and is removed from the layout
		// otherwise.
		addButton.setVisibility(group.isVerified() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, which is why the custom title is
		// set up in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_member_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_member_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			groupId = extras.getString("group_id");
			groupName = extras.getString("group_name");
		}

		TextView titleView = (TextView) findViewById(R.id.title_text);
		// String.valueOf turns a missing group name into "null", and the activity title is
		// appended with no separator, so "Team" and "Members" give "TeamMembers".
		titleView.setText(new StringBuilder(String.valueOf(groupName)).append(getTitle())
				.toString());

		updateAddButton();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = prefs.getString("api_key", "");
		// The user id falls back to an empty string when none is saved; it is compared with row
		// keys here and in handleMemberClick, and with the group's email below.
		userId = prefs.getString("user_id", "");
		String password = ZonUtils.decryptSecondary(
				prefs.getString("user_password", ""), this);
		String gcmId = GCMRegistrar.getRegistrationId(this);

		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		// Timeouts are in milliseconds: 10 seconds to connect, 60 seconds to read.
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

		Button addButton = (Button) findViewById(R.id.add_button);
		addButton.setOnClickListener(new AddButtonListener(this));

		Button editButton = (Button) findViewById(R.id.edit_button);
		editButton.setOnClickListener(new EditButtonListener(this));

		View iconLayout = findViewById(R.id.icon_layout);
		iconLayout.setOnClickListener(new IconClickListener(this));

		// Defaults to true, so the user's own row moves to the top unless the preference turns it
		// off.
		boolean showAlwaysTop = prefs.getBoolean("show_always_top", true);
		DataManager dataManager = new DataManager(this);
		ArrayList<DocumentRecord> members = dataManager
				.getTimelineMembersByGroup(groupId, false);
		if (showAlwaysTop) {
			// 自分を先頭に移動
			for (int i = 0; i < members.size(); i++) {
				DocumentRecord record = members.get(i);
				// Only the first matching row is moved: with the user at index 3, the list becomes
				// the user followed by the former rows 0, 1, 2, 4 and so on.
				if (record.getKey().equals(userId)) {
					members.remove(i);
					members.add(0, record);
					break;
				}
			}
		}
		MemberListAdapter2 adapter = new MemberListAdapter2(this, this,
				R.layout.member_list_row, members);

		memberListView = (ListView) findViewById(R.id.member_list_view);
		memberListView.setAdapter(adapter);

		memberListView.setScrollingCacheEnabled(false);

		UserAccount group = dataManager.getGroup(groupId);
		// The user counts as the group's owner when their id equals the group's email field;
		// anyone else loses the edit button, and the add button is pinned to the right edge to
		// take its place.
		if (!userId.equals(group.getEmail())) {
			Button hiddenButton = (Button) findViewById(R.id.edit_button);
			hiddenButton.setVisibility(View.GONE);

			Button inviteButton = (Button) findViewById(R.id.add_button);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inviteButton
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			inviteButton.setLayoutParams(params);
		}

		memberListView.setOnItemClickListener(new MemberListItemClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_member_list, menu);
		return true;
	}

}

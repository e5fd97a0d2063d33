/*
 * Lists notices fetched from the server and opens them. onCreate builds a ZonCommunicator from
 * stored credentials, loads the read-status map from DataManager, binds a NoticeListAdapter to the
 * list and starts loadInformationList; list and detail results both come back through
 * NoticeListTaskCallback. containsEnabledFlag, findParentTitle and the dialog helpers are
 * package-private, reachable from the callback and listener classes. When opened from a push
 * notification, Back starts DispatchActivity before finishing.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.InformationItem;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.Map;

/**
 * 連絡一覧画面。
 * 
 */
public class InformationListActivity extends BaseActivity {
	/** 画面アダプタ */
	NoticeListAdapter adapter;
	/** リストビュー */
	ListView listView;
	/** インデックス */
	int pageIndex;
	/** 既読一覧のマップ */
	Map readStatusMap;
	/** プログレスダイアログ */
	ProgressDialog progressDialog = null;
	/** GCMから開かれたどうかのフラグ */
	boolean fromGcm = false;
	/** APIコミュニケータ */
	private ZonCommunicator apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_information_list);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(getTitle());
		// GCMからの呼び出しかどうかをチェック
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// from_gcm is false when the extra is absent, so a normal launch just finishes on
			// Back.
			fromGcm = bundle.getBoolean("from_gcm");
		}

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = sp.getString("api_key", "");
		String memberId = sp.getString("user_id", "");
		String password = sp.getString("user_password", "");

		password = ZonUtils.decryptSecondary(password, this);

		String regId = GCMRegistrar.getRegistrationId(this);

		// APIコールオブジェクトを生成
		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		apiClient.setConnectTimeout(10 * 1000);
		apiClient.setReadTimeout(60 * 1000);
		apiClient.setMemberId(memberId);
		apiClient.setPassword(password);
		apiClient.setGcmRegId(regId);
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);

		// 既読一覧のマップを取得
		DataManager dm = new DataManager(this);
		// The map is read once here and kept for the life of the screen; it is a raw Map, so its
		// key and value types come from DataManager.
		readStatusMap = dm.getNoticeReadMap();

		findViewById(R.id.icon_layout).setOnClickListener(
				new InformationListBackListener(this));
		adapter = new NoticeListAdapter(this, this);
		listView = (ListView) findViewById(R.id.information_list_view);
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		// リスト項目をタップした場合の処理
		listView.setOnItemClickListener(new InformationItemClickListener(this));
		loadInformationList();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_information_list, menu);
		return true;
	}

	/** カテゴリ文字列一覧に「1」が含まれるかを判定 */
	boolean containsEnabledFlag(String categories) {
		// Null or empty counts as enabled. Otherwise the string is split on commas and an exact
		// "1" must appear: "2,1" gives true, "2,3" false, and " 1" false because entries are not
		// trimmed.
		if ((categories == null) || (categories.length() == 0)) {
			// カテゴリなしの場合はＯＫ
			return true;
		}
		String categoryArray[] = categories.split(",", 0);
		for (String category : categoryArray) {
			if (category.equals("1")) {
				// カテゴリリストに「1」が含まれていればＯＫ
				return true;
			}
		}
		return false;
	}
	
	/** エラーダイアログを表示する */
	void showErrorDialog(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(messageId);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/** エラーダイアログを表示する */
	final void showConfirmDialog(int messageId) {
		// Unlike showErrorDialog it offers a choice: yes goes to InformationListRetryListener, no
		// to InformationListDismissListener, and a cancel to InformationListCancelListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(messageId);
		builder.setPositiveButton(android.R.string.yes,
				new InformationListRetryListener(this));
		builder.setNegativeButton(android.R.string.no,
				new InformationListDismissListener(this));
		builder.setOnCancelListener(new InformationListCancelListener(this));
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = false;
		// Only Back is handled and reported as consumed; other keys return false without reaching
		// the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Backキーのタップ処理
			if (fromGcm) {
				// GCMから起動された場合はタスクを構築
				Intent intent = new Intent(this, DispatchActivity.class);
				// NEW_TASK with CLEAR_TOP starts DispatchActivity in a task and clears activities
				// above an existing instance of it; finish() still runs for this screen
				// afterwards.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// 自分を終了させる
			finish();
			eventConsumed = true;
		}
		return eventConsumed;
	}
	
	/** 一覧指定で情報取得する。 */
	final void loadInformationList() {
		String kind = null;
		String group = null;
		// All three filter arguments are null; the list arrives in a NoticeListTaskCallback, the
		// same callback type loadDetail uses.
		String fname = null;

		// 実際のＡＰＩコールを行う
		apiClient.getJnoticeList(kind, group, fname,
				new NoticeListTaskCallback(this));
	}
	
	/**
	 * アイテムの上位の表題を取得
	 */
	String findParentTitle(int position) {
		String kind = "";
		// Walks upward to the nearest header row, meaning an item with a null parent id. Position 0, or
		// no header above, returns "".
		for (int i = position - 1; i >= 0; i--) {
			// Each entry above position is cast to InformationItem. Example: with headers at 0 and
			// 3, position 5 checks 4, then 3, and returns item 3's title.
			InformationItem info = (InformationItem) adapter.getItem(i);
			if (info.getParentId() == null) {
				kind = info.getTitle();
				break;
			}
		}
		return kind;
	}

	/** 情報詳細取得タスク。 */
	void loadDetail(String id) {
		// Each call creates a fresh callback and passes the id unchanged.
		apiClient.getJnoticeDetail(id,
				new NoticeListTaskCallback(this));
	}
}

/*
 * Edits which companies' users are shown. The list has a leading "all" row followed by one row per
 * company from the "companies" extra, and each row's checked state is held by the ListView in
 * multiple-choice mode. hasChanges compares the current allEnabled and checked states with copies
 * taken in onCreate. Back then either asks before discarding the changes or behaves as usual. The
 * row, close and change listeners each receive this activity, whose allEnabled, listView and
 * companyAdapter fields are package-visible.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.CompanyItem;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;

/**
 * 会社別ユーザの表示設定をするためのActivityクラスです。
 * 
 */
public class SettingCompanyUserActivity extends Activity {

    ProgressDialog progressDialog = null;

    ZonCommunicator apiClient;

    CompanyListAdapter companyAdapter;
    ListView listView;

    /**
     * Current state of the "all" row; initialAllEnabled keeps the value read from the extras so
     * hasChanges can compare the two.
     */
    boolean allEnabled = true;
    private boolean initialAllEnabled = true;
    /**
     * Companies as received, without the leading "all" row, so item i matches list position i + 1.
     */
    private ArrayList originalCompanies;

    CompanyDisplayCallback actionListener = new CompanyDisplayCallback(this);

    /**
     * 変更の破棄の確認ダイアログを表示します。
     */
    final void confirmDiscardChanges() {
        // OK hands control to CompanyDialogFinishListener; Cancel has no listener and leaves the
        // edits in place.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.dialog_title_confirm);
        b.setMessage(R.string.dialog_message_confirm_discard_changes);
        b.setPositiveButton(android.R.string.ok,
                new CompanyDialogFinishListener(this));
        b.setNegativeButton(android.R.string.cancel, null);
        b.show();
    }

    /**
     * エラーメッセージを表示します。
     * 
     * @param messageId
     *            メッセージID
     */
    final void showErrorMessage(int messageId) {
        AlertDialog.Builder b;
        b = new AlertDialog.Builder(this);
        b.setTitle(R.string.dialog_title_error);
        b.setMessage(messageId);
        b.setPositiveButton(android.R.string.ok, null);
        b.show();
    }

    /**
     * 会社別ユーザの表示設定値が変更されたかを調べて結果にこたえます。
     * @return 変更されたなら true、変更されていなければ false
     */
    final boolean hasChanges() {
        // A change to the "all" flag counts as a change on its own, whatever the company rows
        // show.
        if (allEnabled != initialAllEnabled) {
            return true;
        }

        // チェックボックスの状態を比較する(先頭は「すべて」なので、+1)
        SparseBooleanArray checked;
        checked = listView.getCheckedItemPositions();
        for (int i = 0; i < originalCompanies.size(); i++) {
            CompanyItem item;
            item = (CompanyItem) originalCompanies.get(i);
            // The offset skips the "all" row, so company index 0 is read from list position 1. A
            // position missing from the sparse array reads as false.
            boolean state = checked.get(i + 1);
            if (item.isEnabled() != state) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but still before setContentView, which is the order the
        // custom title needs.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_company_user);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_setting_company_user);

        // タイトル設定
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(this.getTitle());

        // APIクライアント
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String apiKey = prefs.getString("api_key", "");
        String userId = prefs.getString("user_id", "");
        String userPassword = prefs.getString("user_password", "");
        userPassword = ZonUtils.decryptSecondary(userPassword, this);
        String appToken = com.google.android.gcm.GCMRegistrar.getRegistrationId(this);
        apiClient = new ZonCommunicator(this);
        final String serverUrl = AppUtils.getApiUrl();
        apiClient.setServerUrl(serverUrl);
        apiClient.setConnectTimeout(10000);
        apiClient.setReadTimeout(60000);
        apiClient.setMemberId(userId);
        apiClient.setPassword(userPassword);
        apiClient.setGcmRegId(appToken);
        // アプリバージョン
        apiClient.setApVer(AppUtils.getAppVersion(this));
        // OS種別
        apiClient.setOsType(AppUtils.getPlatform());
        // OSバージョン
        apiClient.setOsVersion(AppUtils.getOsVersion());
        // DPI種別
        apiClient.setDpiType(AppUtils.getDensityName(this));
        // API鍵
        apiClient.setApiKey(apiKey);

        ArrayList companies;
        companies = new ArrayList();

        // An empty item stands in position 0 so that adapter positions line up with the "all" row.
        companies.add(new CompanyItem());

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // 「すべて」についての設定
            this.allEnabled = !extras.getBoolean("is_all_disable");
            this.initialAllEnabled = this.allEnabled;

            // 会社別設定一覧
            ArrayList res;
            res = (ArrayList) extras.getSerializable("companies");
            companies.addAll(res);
            // A separate list, so it stays apart from the adapter's list with its extra leading
            // row; it holds the same item objects.
            originalCompanies = new ArrayList();
            originalCompanies.addAll(res);
        }
        companyAdapter = new CompanyListAdapter(this, this, companies);

        // リストビューを作成
        this.listView = (ListView) findViewById(R.id.listView1);
        this.listView.setAdapter(this.companyAdapter);
        // Multiple-choice mode is needed for setItemChecked and getCheckedItemPositions to track
        // each row on its own.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // リスト項目の選択状態を設定
        for (int i = 0; i < companies.size(); i++) {
            // Row 0 reflects allEnabled; every other row reflects its own item's isEnabled value.
            if (i == 0) {
                // 「すべて」の選択状態
                listView.setItemChecked(i, this.allEnabled);
            } else {
                // 複数選択
                CompanyItem item;
                item = (CompanyItem) companies.get(i);
                listView.setItemChecked(i, item.isEnabled());
            }
        }

        // リスト項目クリック時の処理
        this.listView
                .setOnItemClickListener(new CompanyItemClickListener(this));

        // 閉じるボタンの設定
        findViewById(R.id.icon_layout).setOnClickListener(
                new CompanyUserSubmitListener(this));

        // 変更ボタンは無効にしておく。
        findViewById(R.id.change_button).setEnabled(false);
        // The button stays disabled here; nothing in this class enables it again.
        findViewById(R.id.change_button).setOnClickListener(
                new CompanyDisplayPostListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_setting_company_user, menu);
        return true;
    }

    /**
     * 「戻る」ボタンの処理をします。<br/>
     * 設定に未保存の変更があれば、ユーザにたいしてダイアログボックスを出して、
     * 変更を破棄していいのかを確認します。<br/>
     * 未保存の変更がなければ、何もせず Activity.onKeyDown() を呼び出します。
     * 
     * @param keyCode
     *            pressed key code
     * @param event
     *            キーイベント
     * @return 処理済みなら true、そうでないならfalse
     * 
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Keys other than Back return false without reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasChanges()) {
                confirmDiscardChanges();
                // Consuming Back keeps the screen open while the discard dialog decides.
                consumed = true;
            } else {
                consumed = super.onKeyDown(keyCode, event);
            }
        }

        return consumed;
    }
}

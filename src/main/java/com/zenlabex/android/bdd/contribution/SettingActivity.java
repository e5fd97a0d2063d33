package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DisplayModeItem;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 設定画面用のActivityクラスです。
 * 
 */
public class SettingActivity extends PreferenceActivity {

    ProgressDialog progressDialog = null;

    ZonCommunicator apiClient;

    SettingActivityCallback handler = new SettingActivityCallback(this);

    /**
     * 表示モードのリスト。
     */
    final ArrayList displayModes = new ArrayList(Arrays.asList(
            new DisplayModeItem(0, "ステータス一覧", "ステータス一覧表示"),
            new DisplayModeItem(1, "タイムライン", "タイムライン表示")));

    int displayMode;

    /**
     * 選択されている表示モードのインデックス。
     */
    private int selectedIndex;

    /**
     * 表示モードのIDから、displayModes のインデックスを取得します。
     * 
     * @param id
     *            表示モードID
     * @return　表示モードのインデックス
     */
    private int indexOfDisplayMode(int id) {
        // Linear search over the two modes; returns -1 when no mode has the ID.
        for (int i = 0; i < displayModes.size(); i++) {
            if (((DisplayModeItem) displayModes.get(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 表示モードに応じた、
     * 次の設定の有効／無効を切り替えます。<br/>
     * - すべての既読アニメーション<br/>
     * - ステータス一覧の先頭に最新のを表示<br/>
     * - お知らせを表示<br/>
     */
    private void updateDependentPreferences() {
        // The three items are enabled only for mode ID 0, the status list. Mode ID 1, the
        // timeline, disables them.
        boolean enabled =
                ((DisplayModeItem) displayModes.get(selectedIndex)).id == 0;

        findPreference("show_always_top").setEnabled(enabled);
        findPreference("enable_all_read_animation").setEnabled(enabled);
        findPreference("show_information").setEnabled(enabled);
    }

    /**
     * エラーメッセージを表示します。
     * 
     * @param messageId
     *            メッセージID
     */
    final void showErrorMessage(int messageId) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.dialog_title_error);
        b.setMessage(messageId);
        b.setPositiveButton(android.R.string.ok, null);
        b.show();
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you
     * started it with, the resultCode it returned, and any additional data from
     * it. The resultCode will be RESULT_CANCELED if the activity explicitly
     * returned that, didn't return any result, or crashed during its operation.
     * <p>
     * You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p>
     * 
     * @param requestCode
     *            The integer request code originally supplied to
     *            startActivityForResult(), allowing you to identify who this
     *            result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through
     *            its setResult().
     * @param data
     *            An Intent, which can return result data to the caller (various
     *            data can be attached to Intent "extras").
     * 
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     * @see #onResume
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK is handled as a finished display mode choice. The saved
        // mode is read again, and the summary and dependent items are refreshed.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this.getApplicationContext());

            // An unset preference reads as mode ID 0, which is index 0.
            selectedIndex = indexOfDisplayMode(prefs.getInt("main_display_mode", 0));
            Preference item = findPreference("main_display_mode");
            item.setSummary(((DisplayModeItem) displayModes.get(selectedIndex)).label);

            updateDependentPreferences();
        }
        // Checked regardless of request code. Result codes 9999 and 10000 are passed to this
        // screen's caller and close settings; any other code keeps it open.
        if (resultCode == 9999) {
            setResult(9999);
            this.finish();
        }
        else if (resultCode == 10000) {
            setResult(10000);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the feature is requested before any content exists.
        // addPreferencesFromResource adds content later.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        // タイトル設定
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(this.getTitle());

        // Must run before every findPreference call below, which look up keys defined in this XML.
        addPreferencesFromResource(R.xml.pref);

        Preference pref = findPreference("enable_notification");
        pref.setOnPreferenceChangeListener(new SettingPreferenceChangeListener(this));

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

        // selectedIndex must be set before the summary and updateDependentPreferences read it.
        selectedIndex = indexOfDisplayMode(prefs.getInt("main_display_mode", 0));

        findPreference("change_profile").setOnPreferenceClickListener(
                new SettingProfileEditClickListener(this));
        findPreference("change_password").setOnPreferenceClickListener(
                new SettingPasswordChangeClickListener(this));
        findPreference("change_qa").setOnPreferenceClickListener(
                new SettingQuestionChangeClickListener(this));
        findPreference("show_information").setOnPreferenceClickListener(
                new SettingUserInfoClickListener(this));
        findPreference("notification_effect").setOnPreferenceClickListener(
                new SettingNotificationEffectClickListener(this));
        findPreference("logout").setOnPreferenceClickListener(
                new SettingLogoutClickListener(this));
        findPreference("delete_user").setOnPreferenceClickListener(
                new SettingDeleteUserClickListener(this));
        findPreference("reset_popup").setOnPreferenceClickListener(
                new SettingResetPopupClickListener(this));
        findPreference("reset_data").setOnPreferenceClickListener(
                new SettingResetDataClickListener(this));

        // 表示モードの項目の処理とサマリの設定
        findPreference("main_display_mode").setOnPreferenceClickListener(
                new SettingDisplayModeClickListener(this));
        // The summary shows the label of the currently saved mode.
        findPreference("main_display_mode").setSummary(
                ((DisplayModeItem) displayModes.get(selectedIndex)).label);

        // 依存する設定項目の有効／無効を設定。
        updateDependentPreferences();

        // 閉じるボタンの設定
        findViewById(R.id.icon_layout).setOnClickListener(
                new SettingCloseListener(this));
    }
}

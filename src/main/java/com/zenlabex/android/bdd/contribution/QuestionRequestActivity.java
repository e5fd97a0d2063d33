/*
 * Lets the user type an ID and sends it to the server with a ZonCommunicator. onCreate sets up
 * that client with the server URL, fixed timeouts, the client's app, OS and display details, and
 * the API key from default shared preferences. submitEnteredId reads the field. An empty entry
 * opens an error dialog whose OK listener is given that field. Any other entry goes to
 * getQuestion, with a QuestionRequestHandler bound to this activity. When a started activity
 * returns, its result code is passed on through setResult and this screen closes.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;

/**
 * 質問回答の要求処理を行なうクラスです。
 * 
 */
public class QuestionRequestActivity extends BaseActivity {
    ProgressDialog progressDialog = null;
    /**
     * Keeps the last submitted text, empty or not, so it can still be read after submitEnteredId
     * returns.
     */
    String enteredId;

    /**
     * Set only in onCreate, so requestQuestion depends on onCreate having run first.
     */
    private ZonCommunicator apiClient;

    /**
     * Turns a string resource into text and then reuses showErrorDialog, so resource messages and
     * literal messages share one dialog.
     */
    void showErrorResource(int resId, EditText editText) {
        String errorMessage = getString(resId);
        showErrorDialog(errorMessage, editText);
    }

    final void submitEnteredId() {

        EditText postalCodeEText = (EditText) findViewById(R.id.id_edit_text);
        enteredId = postalCodeEText.getText().toString();

        // Only a zero-length entry is rejected; text made only of spaces, such as " ", is still
        // sent to the server.
        if (enteredId.length() == 0) {
            showErrorResource(R.string.dialog_message_no_id, postalCodeEText);
        }
        else {
            requestQuestion(enteredId);
        }
    }

    private void requestQuestion(String id) {
        // requestQuestion returns nothing; the outcome of the call goes to QuestionRequestHandler,
        // which holds a reference to this activity.
        apiClient.getQuestion(id,
                new QuestionRequestHandler(this));

    }

    /**
     * エラーダイアログを表示します。
     * OKボタン押下時の処理を汎用的にするため、フォーカスをあてさせたい項目を
     * 設定可能にします。
     * 
     * @param errorMessage
     *            エラー文言
     * @param postalCodeEText
     *            フォーカスをあてさせたい項目
     */
    void showErrorDialog(String errorMessage, EditText postalCodeEText) {
        // エラーダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // ダイアログのセット
        builder.setTitle(R.string.dialog_title_error);
        builder.setMessage(errorMessage);

        // OKボタンのリスナ
        QuestionRequestFocusListener okButtonListener = new QuestionRequestFocusListener(this, postalCodeEText);

        // ボタンセット
        builder.setPositiveButton(android.R.string.ok, okButtonListener);

        // ダイアログの表示
        builder.show();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the child's result code, for example RESULT_OK, straight to this activity's
        // caller whatever the requestCode was, and then closes this screen.
        setResult(resultCode);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws; the
        // custom title layout is applied afterwards through setFeatureInt.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_question_request);

        // タイトル設定
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_back);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(this.getTitle());

        // APIクライアント
        apiClient = new ZonCommunicator(this);
        final String serverUrl = AppUtils.getApiUrl();
        apiClient.setServerUrl(serverUrl);
        // The connect and read timeouts are fixed here and are not taken from preferences.
        apiClient.setConnectTimeout(10000);
        apiClient.setReadTimeout(60000);
        // アプリバージョン
        apiClient.setApVer(AppUtils.getAppVersion(this));
        // OS種別
        apiClient.setOsType(AppUtils.getPlatform());
        // OSバージョン
        apiClient.setOsVersion(AppUtils.getOsVersion());
        // DPI種別
        apiClient.setDpiType(AppUtils.getDensityName(this));
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // If no key has been saved, the client gets an empty string.
        String apiKey = prefs.getString("api_key", "");
        apiClient.setApiKey(apiKey);

        // 送信ボタンの設定
        Button okButton = (Button) findViewById(R.id.confirm_button);
        okButton.setOnClickListener(new QuestionRequestClickListener(this));

        // キャンセルボタンの設定
        findViewById(R.id.icon_layout).setOnClickListener(
                new QuestionRequestCancelListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_question_request, menu);
        return true;
    }
}

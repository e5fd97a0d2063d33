/*
 * Shows one posted status and, below it, the members who have read it. onCreate reads the post's
 * fields from intent extras, the author's record and the status image through DataManager and
 * FileManager, and the author's profile picture through loadProfileImage. It then sends
 * getReadMemberList with a ReadMemberListTaskCallback. loadWhoRead turns a JSON reply into
 * DocumentRecord rows in the adapter. openMemberStatus turns a list position into an intent for
 * MemberStatusActivity. confirmOpenBrowser asks the user before a URL is handed to
 * ReadMemberListOpenUrlListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.StatusItem;
import com.zenlabex.android.bdd.zon.util.ZonUtils;
import com.zenlabex.android.bdd.zon.view.ClickableTextView;
import com.zenlabex.android.bdd.zon.view.GifView;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 既読メンバーリスト表示用のActivityクラスです。
 * 
 */
public class ReadMemberListActivity extends BaseActivity {

    ProgressDialog progressDialog = null;
    private ListView memberListView;

    /**
     * These post fields are filled only from intent extras, so they all stay null when the intent
     * has none.
     */
    private String groupId = null;
    private String memberId = null;
    private String parentId = null;
    private String displayName = null;
    private String statusId = null;
    private String message = null;
    private Date date = null;

    /**
     * Created in onCreate before the request is sent, so loadWhoRead always has a list to add to.
     */
    private ReadMemberListAdapter memberAdapter;
    private ZonCommunicator apiClient;

    /**
     * メンバー選択時に、メンバーのステータス表示に遷移します。
     * 
     * @param position
     *            選択されたリスト位置
     */
    void openMemberStatus(int position) {
        // リストから選択されたメンバーIDを取得してintentに乗せる
        DocumentRecord record =
                (DocumentRecord) memberListView.getItemAtPosition(position);

        Intent intent = new Intent(this,
                MemberStatusActivity.class);
        // Each DocumentRecord field is reused as loadWhoRead filled it: key is member_id, value is
        // nickname, count is prof_image_type and label is prof_image_id.
        intent.putExtra("member_id", record.getKey());
        intent.putExtra("member_name", record.getValue());
        intent.putExtra("group_id", this.groupId);
        intent.putExtra("profile_image_type", record.getCount());
        intent.putExtra("profile_image_id", record.getLabel());
        startActivity(intent);

    }

    /**
     * isOriginal 0 picks a bundled icon, whose resource id ZonUtils.getUserIconResId finds from
     * defaultName. Any other value loads the file "profile" + separator + keyFileName through
     * FileManager; for example, keyFileName "42" gives a path ending in profile/42.
     */
    final void loadProfileImage(ImageView imageView, int isOriginal,
            String defaultName, String keyFileName) {
        FileManager fm = new FileManager(this);

        if (isOriginal == 0) {
            String defaultResFileName;
            int id;

            defaultResFileName = defaultName;

            id = ZonUtils.getUserIconResId(defaultResFileName);
            imageView.setImageResource(id);
        }
        else {
            String filePath = fm.ensureParentDir("profile" + File.separator
                    + keyFileName);

            // The existence check means a missing file falls back to ic_user_default and
            // decodeFile is never called on it.
            if (new File(filePath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                imageView.setImageBitmap(bitmap);
            }
            else {
                imageView.setImageResource(R.drawable.ic_user_default);
            }
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog and the URL is dropped.
     */
    void confirmOpenBrowser(String url) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.dialog_title_web_page_browse);
        b.setMessage(R.string.dialog_message_confirm_open_browser);
        b.setPositiveButton(android.R.string.ok,
                new ReadMemberListOpenUrlListener(this, url));
        b.setNegativeButton(android.R.string.cancel, null);
        b.show();
    }

    /**
     * 既読メンバーリストを設定します。
     * 
     * @param response
     *            APIレスポンス
     */
    void loadWhoRead(JSONObject response) {
        // The reply must follow the shape data.member.who_read, an array of member objects.
        try {
            // member/who_read を解析
            JSONObject data = response.getJSONObject("data");
            JSONObject member = data.getJSONObject("member");
            JSONArray array = member.getJSONArray("who_read");
            int len = array.length();

            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject item = array.getJSONObject(i);
                    // member_id and nickname are required. The other fields are optional: greeting
                    // and prof_image_id default to null, and prof_image_type and read_status
                    // default to 0.
                    String key = item.getString("member_id");
                    String value = item.getString("nickname");
                    String note = null;
                    if (item.has("greeting")) {
                        note = item.getString("greeting");
                    }
                    int intValue1 = 0;
                    if (item.has("prof_image_type")) {
                        intValue1 = item.getInt("prof_image_type");
                    }
                    String label = null;
                    if (item.has("prof_image_id")) {
                        label = item.getString("prof_image_id");
                    }
                    int rank = 0;
                    if (item.has("read_status")) {
                        rank = item.getInt("read_status");
                    }

                    DocumentRecord dr = new DocumentRecord(key, value);
                    dr.setNote(note);
                    dr.setCount(intValue1);
                    dr.setLabel(label);
                    dr.setRank(rank);
                    this.memberAdapter.add(dr);
                }
            }

        } catch (JSONException e) {
            // A missing required field ends the loop at that element, but rows already added stay
            // in the adapter.
            e.printStackTrace();
        }
        // Runs even after a parse error, so any rows added before the failure still appear.
        memberAdapter.notifyDataSetChanged();
        memberListView.invalidateViews();
    }

    /**
     * エラーを表示
     * 
     * @param messageId
     *            エラーメッセージID
     */
    final void showErrorMessage(int messageId) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.dialog_title_error);
        // messageId is a string resource id, not literal text.
        b.setMessage(messageId);
        b.setPositiveButton(android.R.string.ok, null);
        b.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the custom title feature cannot be requested.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_read_member_list);

        // タイトル設定
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(this.getTitle());

        // 値を取得
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        String apiKey = prefs.getString("api_key", "");
        String userId = prefs.getString("user_id", "");
        String userPassword = prefs.getString("user_password", "");
        // The stored password goes through decryptSecondary before it is given to the client.
        userPassword = ZonUtils.decryptSecondary(userPassword, this);
        String appToken = com.google.android.gcm.GCMRegistrar.getRegistrationId(this);

        // APIクライアント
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

        // フィールドデータの格納
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.groupId = extras.getString("group_id");
            this.memberId = extras.getString("member_id");
            this.parentId = extras.getString("parent_id");
            this.displayName = extras.getString("name");
            this.statusId = extras.getString("status_id");
            this.message = extras.getString("message");

            // The post date arrives as a Serializable extra and is later formatted by
            // formatTimeAgo.
            this.date = (Date) extras.getSerializable("date");
        }

        DataManager dm = new DataManager(this);
        FileManager fm = new FileManager(this);
        // Looks up the post author's local record; its count, label and key feed loadProfileImage
        // below.
        DocumentRecord record = dm.getMember(memberId);

        // ステータス画像を取得して配置
        final GifView gifView =
                (GifView) findViewById(R.id.status_gif_image_view);
        final ImageView post_image_view =
                (ImageView) findViewById(R.id.status_image_view);
        StatusItem status = dm.getStatus(statusId);
        // An unknown status id shows the no_image placeholder in the plain image view and hides
        // the GIF view.
        if (status == null) {
            gifView.setVisibility(View.INVISIBLE);

            post_image_view.setVisibility(View.VISIBLE);
            post_image_view.setImageResource(R.drawable.no_image);
        }
        else {
            String pathImage = fm.ensureParentDir("status" + File.separator
                    + status.getFileName());
            if (pathImage != null) {
                // The file suffix decides the view. "status/x.gif" goes to GifView, and any other
                // suffix is decoded into a Bitmap. If the path is null, neither view is changed
                // and both keep their layout visibility.
                if (pathImage.endsWith(".gif")) {
                    gifView.setImagePath(pathImage);

                    gifView.setVisibility(View.VISIBLE);
                    post_image_view.setVisibility(View.INVISIBLE);
                }
                else {
                    Bitmap bm =
                            BitmapFactory.decodeFile(pathImage);
                    post_image_view.setImageBitmap(bm);

                    gifView.setVisibility(View.INVISIBLE);
                    post_image_view.setVisibility(View.VISIBLE);
                }
            }
        }

        // プロフィール画像を取得して配置
        ImageView profileImageView = (ImageView) findViewById(R.id.profile_image_view);
        loadProfileImage(profileImageView, record.getCount(),
                record.getLabel(), record.getKey());

        // メンバー名称を配置
        TextView memberNameTextView = (TextView) findViewById(R.id.member_name_text_view);
        memberNameTextView.setText(this.displayName);

        // 投稿日時の配置
        TextView dateTextView = (TextView) findViewById(R.id.date_text_view);
        dateTextView.setText(ZonUtils.formatTimeAgo(this.date));

        // 内容の配置
        ClickableTextView messageTextView = (ClickableTextView) findViewById(R.id.message_text_view);
        messageTextView.setText(this.message);

        // URLリンクのクリック処理をセット
        messageTextView.setOnUrlClickListener(new ReadMemberListInputListener(this));

        // キャンセルボタンの設定
        findViewById(R.id.icon_layout).setOnClickListener(
                new ReadMemberListCloseListener(this));

        // メンバーアダプタを作成
        memberAdapter = new ReadMemberListAdapter(this, this,
                R.layout.member_list_row);

        // リストビューを作成
        memberListView = (ListView) findViewById(R.id.member_list_view);
        memberListView.setAdapter(memberAdapter);
        memberListView.setScrollingCacheEnabled(false);
        memberListView.setOnItemClickListener(new ReadMemberListItemClickListener(this));

        // Sent last, after the adapter is attached, so the callback can fill the list as soon as
        // the reply arrives.
        apiClient.getReadMemberList(groupId, parentId,
                new ReadMemberListTaskCallback(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.read_member_list, menu);
        return true;
    }
}

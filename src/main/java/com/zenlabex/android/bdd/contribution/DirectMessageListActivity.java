/*
 * Lists the members the user has direct-message conversations with and keeps that list current.
 * refreshMessages rebuilds the adapter from the local database, enriching each row with member
 * details and its read state. onCreate configures a ZonCommunicator from stored preferences,
 * requests all members and builds the list. Pollers and a timer are started in onResume and
 * stopped in onPause. Pressing Back after arriving from a notification relaunches DispatchActivity
 * so there is still a screen to return to.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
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
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.data.TimelineItem;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DirectMessageListActivity extends BaseActivity {

    // メッセージリスト
    ListView messageListView;
    MemberListAdapter adapter;
    /**
     * Paused in onPause and started again in onResume, together with messagePoller and pollTimer.
     */
    ImageDownloader memberPoller = null;
    private ZonCommunicator apiClient;
    private DirectMessagePoster messagePoller = null;

    private DateRefreshTask2 pollTimer;
    /**
     * Set from the "from_gcm" extra; it decides whether Back starts DispatchActivity before
     * finishing.
     */
    boolean fromGcm = false;
    private final BroadcastReceiver gcmReceiver = new MessageNotificationReceiver(this);

    /**
     * Same rules as in DirectMessageActivity: avatar 0 uses a built-in icon from aImage. Any other
     * value loads the cached "profile/<aId>" file, or ic_user_default if it is missing.
     */
    final void setProfileImage(ImageView aMember, int aAvatar, String aImage,
            String aId) {

        boolean isImageSet = false;
        FileManager fileManager = new FileManager(this);

        // アバターを表示する場合
        if (aAvatar == 0) {
            int resId = ZonUtils.getUserIconResId(aImage);
            aMember.setImageResource(resId);
        }
        // 画像を表示する場合
        else {
            String dirName = "profile";
            String filePath = dirName + File.separator + aId;
            String file = fileManager.ensureParentDir(filePath);

            isImageSet = new File(file).exists();
            if (isImageSet) {
                Bitmap bmp = BitmapFactory.decodeFile(file);
                aMember.setImageBitmap(bmp);
            } else {
                aMember.setImageResource(R.drawable.ic_user_default);
            }
        }
    }

    /**
     * メンバーを読み込む。
     */
    private void loadMembers() {
        apiClient.getAllMember(null, new MemberListCallback(this));
    }

    /**
     * メッセージ一覧を更新する。
     */
    public void refreshMessages() {

        // Clears the adapter and re-adds every message member from the database, so repeated calls
        // replace rows and never append duplicates.
        DataManager dataManager = new DataManager(this);
        ArrayList messageMembers = dataManager.getMessageMembers();
        Iterator i = messageMembers.iterator();

        // アダプターのメッセージをクリアーする
        adapter.clear();

        while (i.hasNext()) {
            TimelineItem item = (TimelineItem) i.next();
            DocumentRecord member = dataManager.getMember(item.getId());
            // When the member record exists, its value, count and label become the row's title,
            // comment count and last comment.
            if (member != null) {
                item.setTitle(member.getValue());
                item.setCommentCount(member.getCount());
                item.setLastComment(member.getLabel());
            }

            // メッセージが見つからないかブロック状態の場合、状態を1にする
            if (item.getReadCount() != 2) {
                MemberProfile message = dataManager.getMessage(item.getId(),
                        item.getMemberId());
                // && binds tighter than ||: a row is set to 1 when no message is found for a
                // non-null member id, or when the found message is blocked. Rows already at 2 are
                // never changed.
                if (message == null && item.getMemberId() != null
                        || message != null && message.isBlocked()) {

                    item.setReadCount(1);
                }
            }
            adapter.add(item);
        }

        adapter.notifyDataSetChanged();
        messageListView.invalidateViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
            Intent intent) {

        // For result code 10000 the superclass handler is skipped, but the switch below still
        // runs.
        if (responseCode != 10000) super.onActivityResult(requestCode,
                responseCode, intent);

        // 画面の戻りを処理する
        switch (requestCode) {

        case 0:
            // Request code 0 with RESULT_OK rebuilds the list from the database; other codes and
            // results leave it unchanged.
            if (responseCode == RESULT_OK) {
                // メッセージ一覧を更新表示
                refreshMessages();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // カスタムタイトルを設定する
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_direct_message_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);

        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(getTitle());

        // インテント通知を受け取る
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            fromGcm = data.getBoolean("from_gcm");
        }
        // Registered here and unregistered in onDestroy.
        registerReceiver(gcmReceiver, new IntentFilter("gcm"));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences((Context) getApplicationContext());
        String apiKey = sharedPreferences.getString("api_key", "");
        String userId = sharedPreferences.getString("user_id", "");
        String password = sharedPreferences.getString("user_password", "");
        // The client is configured the same way as in DirectMessageActivity: decrypted password,
        // 10 s connect timeout and 60 s read timeout.
        password = ZonUtils.decryptSecondary(password, this);
        String regId = GCMRegistrar.getRegistrationId(this);
        apiClient = new ZonCommunicator(this);
        apiClient.setServerUrl(AppUtils.getApiUrl());
        apiClient.setConnectTimeout(10000);
        apiClient.setReadTimeout(60000);
        apiClient.setMemberId(userId);
        apiClient.setPassword(password);
        apiClient.setGcmRegId(regId);
        apiClient.setApVer(AppUtils.getAppVersion((Context) this));
        apiClient.setOsType(AppUtils.getPlatform());
        apiClient.setOsVersion(AppUtils.getOsVersion());
        apiClient.setDpiType(AppUtils.getDensityName(this));
        apiClient.setApiKey(apiKey);

        // メンバーを読み込む
        loadMembers();

        // アダプターのセットアップ
        adapter = new MemberListAdapter(this, this,
                R.layout.direct_message_member_list_row);

        // リストビューのセットアップ
        messageListView = (ListView) findViewById(R.id.direct_message_list_view);
        messageListView.setAdapter(adapter);
        messageListView.setScrollingCacheEnabled(false);

        // メッセージ一覧を表示する
        refreshMessages();

        // リスト項目のクリックイベント
        messageListView.setOnItemClickListener(new MemberItemClickListener(this));

        // アイコン押下時のイベント
        View iconLayout = findViewById(R.id.icon_layout);
        iconLayout.setOnClickListener(new BackClickListener(this));

        pollTimer = new DateRefreshTask2(this, 10000L, true, messageListView);

        memberPoller = new ImageDownloader(this, new ImageDownloadCallback(this));

        messagePoller = new DirectMessagePoster(this, new PostCompleteListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_direct_message_list, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (apiClient != null) {
            apiClient.markReady();
            apiClient = null;
        }
        if (gcmReceiver != null) unregisterReceiver(gcmReceiver);
        super.onDestroy();
    }

    /**
     * キーがダウンされた場合の処理を行う。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // When opened from a notification, DispatchActivity is started with CLEAR_TOP and
            // NEW_TASK before finishing, so Back lands there rather than leaving the app. Back is
            // always consumed; every other key returns false without calling super.
            if (fromGcm) {
                Intent intent = new Intent(this, DispatchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
            result = true;
            break;
        }

        return result;
    }

    @Override
    public void onPause() {
        if (memberPoller != null) memberPoller.pause();
        if (messagePoller != null) messagePoller.cancel();
        if (pollTimer != null) pollTimer.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted under id 2 whenever this screen comes to the foreground.
        notificationManager.cancel(2);

        if (memberPoller != null) memberPoller.start();
        if (messagePoller != null) messagePoller.send();
        if (pollTimer != null) pollTimer.start();
    }
}

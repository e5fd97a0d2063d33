/*
 * Shows the direct-message conversation with one member and keeps it in step with both a local
 * database and the server. On start it trims and displays the locally stored messages, then asks
 * the server for newer ones. Posting, deleting and image picking all go through the shared
 * apiClient. Each call sets requestType first and passes a DirectMessageResponseHandler bound to
 * this activity. The activity also owns several helpers (pollTimer, messageRefresher,
 * memberSyncer): onPause stops or cancels them and onResume restarts them, and onDestroy trims the
 * stored messages again and deletes the temporary image directories.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class DirectMessageActivity extends BaseActivity {
    /**
     * Member whose conversation is shown; read from the "target_member_id" extra in onCreate and
     * used as the key for every database and API call here.
     */
    String targetMemberId;
    private String targetMemberName;

    /**
     * Created and configured in onCreate and cleared in onDestroy, so it must not be used after
     * destruction.
     */
    private ZonCommunicator apiClient;

    private DateRefreshTask pollTimer;
    private final BroadcastReceiver gcmReceiver = new DirectMessageReceiver(this);

    /**
     * Holds the endpoint of the most recently started request; it is overwritten just before each
     * apiClient call.
     */
    private ZonEndpoint requestType;
    private String userId;

    /**
     * Newest stored message id, refreshed from the database after local reads; postMessage passes
     * it as the since-value so only newer messages are requested.
     */
    String lastMessageId = null;
    /**
     * Oldest listed message id, taken from adapter row 1 in loadOlderMessages and sent as the
     * until-value.
     */
    String olderMessageId = null;
    ProgressDialog progressDialog = null;

    ListView commentListView;
    DirectMessageAdapter commentAdapter;
    DirectMessagePoster messageRefresher = null;
    ProfileImageSyncer memberSyncer = null;
    boolean initialized;

    /**
     * Rows added to the adapter ahead of the database messages on every refreshList call.
     */
    ArrayList pendingMessages = new ArrayList();
    boolean loading = false;
    /**
     * When true, refreshList puts an empty MemberProfile at adapter position 0 as the row for
     * loading older messages; onCreate sets it when the local store already holds the 50-message
     * cap.
     */
    boolean hasOlderMessages = false;

    private static final int PICK_IMAGE = 1; // 画像選択
    private static final int PREVIEW_IMAGE = 2; // 画像プレビュー
    private static final int VIEW_IMAGE = 3; // 画像表示

    private static final int DIALOG_STATUS_STAMP = 0;

    /**
     * 指定イメージを指定サイズにスケーリングして回転する。
     */
    private Bitmap scaleBitmap(Bitmap aBitmap, int aWidth, int aHeight,
            int aRotate) {
        // Both ratios are computed from the unrotated size, and the larger one is used, so the
        // result covers the target box instead of fitting inside it. Example: 400x200 to 100x100
        // gives ratios 0.25 and 0.5, so the scale is 0.5 and the output is 200x100; with a
        // rotation of 90 the output becomes 100x200. A null input returns null.
        Bitmap result = null;
        if (aBitmap != null) {
            final float sourceWidth = aBitmap.getWidth();
            final float sourceHeight = aBitmap.getHeight();
            final float radioWidth = aWidth / sourceWidth;
            final float radioHeight = aHeight / sourceHeight;

            final float scale = Math.max(radioWidth, radioHeight);

            final Matrix matrix = new Matrix();
            // Rotation is applied before scaling; both are post-concatenated onto the same matrix
            // and applied in a single createBitmap pass.
            matrix.postRotate(aRotate);
            matrix.postScale(scale, scale);

            result = Bitmap.createBitmap(aBitmap, 0, 0, (int) sourceWidth,
                    (int) sourceHeight, matrix, true);
        }
        return result;
    }

    /**
     * ビットマップを指定サイズスケーリングして読み込む。
     */
    Bitmap decodeScaledBitmap(String path, int aWidth, int aHeight) {
        // Reads the file twice: once to get only its bounds, then again to decode a subsampled
        // bitmap. The result is then rotated by the EXIF angle and scaled. If the file cannot be
        // opened or read, the stack trace is printed and whatever has been decoded so far is
        // returned, which is null if the first open fails.
        Bitmap result = null;
        int aRotate = ZonUtils.getExifRotation(path);
        try {
            InputStream is1 = new FileInputStream(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is1, null, options);
            is1.close();

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // Uses the larger of the two integer size ratios. Example: a 4000x3000 file with a
            // 400x400 target gives max(10, 7) = 10, which BitmapFactory rounds down to the power
            // of two 8, decoding 500x375; scaleBitmap then scales by 400/375 to about 533x400.
            // Images smaller than the target give 0, which the decoder treats as 1.
            options2.inSampleSize = Math.max((int) (options.outWidth / (float) aWidth),
                    (int) (options.outHeight / (float) aHeight));
            InputStream is2 = new FileInputStream(path);
            result = BitmapFactory.decodeStream(is2, null, options2);

            result = scaleBitmap(result, aWidth, aHeight, aRotate);
            is2.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ステータス送信構成ダイアログを表示する。
     */
    final void showStampDialog() {
        showDialog(DIALOG_STATUS_STAMP);
    }

    /**
     * 指定リソースIDのエラーダイアログを表示する。
     */
    void showErrorResource(int aId) {
        showErrorDialog(getString(aId));
    }

    /**
     * An aAvatar of 0 picks a built-in icon resource chosen from aImage. Any other value loads the
     * cached file "profile/<aId>" resolved through FileManager, or shows ic_user_default when that
     * file is absent. The decode happens on the calling thread.
     */
    void setProfileImage(ImageView aMember, int aAvatar, String aImage,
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
     * コメント削除メニューを表示する。
     * 
     * @param aComment
     */
    void showRemoveMessageDialog(MemberProfile aComment) {
        // A single-item menu; the selected item and aComment go to DeleteCommentClickListener.
        CharSequence[] items = {
                getResources().getString(R.string.menu_remove_comment),
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_title_remove_message);
        builder.setItems(items, new DeleteCommentClickListener(this, aComment));
        builder.show().setCanceledOnTouchOutside(true);
    }

    /**
     * 指定ファイルを再帰的に削除する。
     * 
     * @param aFile
     */
    private static void deleteRecursively(File aFile) {
        // Children are deleted before their directory, because java.io.File.delete does not remove
        // a non-empty directory. A path that does not exist is ignored.
        if (aFile.exists()) {
            if (aFile.isFile()) {
                aFile.delete();
            } else if (aFile.isDirectory()) {
                File[] files = aFile.listFiles();
                int no;
                for (no = 0; no < files.length; no++) {
                    deleteRecursively(files[no]);
                }
                aFile.delete();
            }
        }
    }

    /**
     * 指定画像を表示する。
     */
    void openImageView(String aUrl) {
        // A null URL opens nothing; otherwise the path is handed to ImageViewActivity under
        // request code VIEW_IMAGE.
        if (aUrl != null) {
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("path", aUrl);
            startActivityForResult(intent, VIEW_IMAGE);
        }
    }

    /**
     * コメントを読み込む。
     * 
     * @param aSince
     * @param aUntil
     * @param aCount
     */
    void loadMessages(String aSince, String aUntil, int aCount) {

        // A count of zero or less leaves size null, so no count is passed to getDmList; a positive
        // count is sent as its decimal string.
        String size = null;
        if (aCount > 0) size = String.valueOf(aCount);

        // コメントを取得して表示する
        requestType = ZonEndpoint.ZON_MEMBER_DM_LIST;
        apiClient.getDmList(targetMemberId, size, aSince, aUntil, null, null,
                null, null, null, new DirectMessageResponseHandler(this));
    }

    /**
     * コメントを投稿する。
     */
    void postMessage(String aComment, String aAvatar, String aImage) {

        // イメージ有り
        if (aImage != null) {

            // Only image posts reach the server from here: the message gets a fresh lowercase
            // random UUID as its id and comment type "0", and the image value is passed as the
            // image id.
            requestType = ZonEndpoint.ZON_MEMBER_POST_DM;

            // コメントを設定する
            String messageId = java.util.UUID.randomUUID().toString()
                    .toLowerCase(Locale.ENGLISH);
            String comment = aComment;

            String imageId = aImage;
            String replyId = null;
            String tagId = null;
            String typeId = null;
            String commentType = "0";
            apiClient.postDm(targetMemberId, messageId, comment, imageId,
                    replyId, tagId, typeId, null, null, null, commentType,
                    new DirectMessageResponseHandler(this));

        }
        // イメージ無し
        else {

            // レスポンスを返す
            setResult(RESULT_OK);

            // コメント表示をクリア
            EditText text = (EditText) findViewById(R.id.comment_edit_text);
            // Runs only when aImage is null. It clears the input, hides the keyboard, and stores
            // the message locally as a temporary direct message so it appears at once.
            text.setText(null);

            // ソフトキーボードを閉じる
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);

            // DBに直接コメントを追加する
            DataManager dataManager = new DataManager(this);
            // The temporary record gets its own random id. HTML in the comment is converted to
            // plain text, and a null comment is stored as an empty string. The timestamp is the
            // current time formatted by ZonUtils.
            dataManager.addTemporaryDirectMessageInfo(java.util.UUID.randomUUID()
                    .toString().toLowerCase(Locale.ENGLISH),
                    aComment != null ? ZonUtils.htmlToText(aComment) : "",
                    aAvatar, targetMemberId, true,
                    ZonUtils.formatDate(new java.util.Date()));

            // リストに変更を反映する
            ArrayList members = dataManager.getMessages(targetMemberId);
            // The list is redrawn and scrolled to the last row only when the conversation has at
            // least one stored message. Read state is updated only in that case too.
            if (members.size() > 0) {
                lastMessageId = dataManager.getLastMessageId(targetMemberId);
                refreshList(members);
                commentListView.setSelection(commentAdapter.getCount() - 1);

                // メッセージ状態を更新する
                updateMessageState();

                // 既読状態を更新する
                dataManager.updateDirectMessageRead(targetMemberId);
            }

            // After the local insert it asks the server for anything newer than lastMessageId, up
            // to 50 messages.
            if (messageRefresher != null) messageRefresher.send();

            // コメントを再読み込みする
            loadMessages(lastMessageId, null, 50);
        }
    }

    /**
     * メッセージリストを更新する。
     */
    void refreshList(ArrayList aMembers) {

        // Rebuilds the adapter from scratch in a fixed order: first the optional placeholder row,
        // then pendingMessages, then aMembers. loadOlderMessages depends on that order. Each
        // message has its rank and nickname overwritten from the member record's count and label
        // when that record exists.
        DocumentRecord item = new DataManager(this).getMember(targetMemberId);
        Iterator iterator = aMembers.iterator();
        Iterator iterator2 = pendingMessages.iterator();
        commentAdapter.clear();

        // 過去メッセージ読み込み用の行を追加する
        if (hasOlderMessages) {
            commentAdapter.add(new MemberProfile());
        }

        while (iterator2.hasNext()) {
            MemberProfile message = (MemberProfile) iterator2.next();
            ZonLogger.logError(
                    "DirectMessageActivity",
                    "more:" + message.getName() + ","
                            + message.getJoinedDate().toLocaleString());
            if (item != null) {
                message.setRank(item.getCount());
                message.setNickname(item.getLabel());
            }
            commentAdapter.add(message);
        }

        // アダプタにメッセージを追加する
        while (iterator.hasNext()) {
            MemberProfile message = (MemberProfile) iterator.next();
            if (item != null) {
                message.setRank(item.getCount());
                message.setNickname(item.getLabel());
            }
            commentAdapter.add(message);
        }

        commentAdapter.notifyDataSetChanged();
        commentListView.setAdapter(commentAdapter);
        commentListView.invalidateViews();
    }

    /**
     * メッセージ削除確認を表示する。
     */
    void confirmRemove(MemberProfile aComment) {

        // The message's name is used as its id and its greeting as the picture value; both, with a
        // DataManager, go to the OK listener that carries out the removal.
        String id = aComment.getName();
        String picture = aComment.getGreeting();

        DataManager dataManager = new DataManager(this);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_confirm);
        builder.setMessage(R.string.dialog_message_confirm_remove_message);
        builder.setPositiveButton(android.R.string.ok,
                new RefreshListClickListener(this, picture, dataManager, id));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * 指定メッセージIDを削除する。
     */
    void removeMessage(String aId) {
        // The id passed here is the message id, the same value read from MemberProfile.getName
        // elsewhere in this class.
        requestType = ZonEndpoint.ZON_MEMBER_REMOVE_DM;
        apiClient.removeDm(aId, new DirectMessageResponseHandler(this));
    }

    /**
     * 画像を選択する。
     */
    final void pickImage() {
        // 画像選択インテントを開始
        Intent intent = new Intent();
        // ACTION_PICK with an image MIME type; the chosen URI comes back to onActivityResult under
        // PICK_IMAGE.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * キャッシュ画像を削除する。
     */
    final void cleanupPictures(String aPictureId) {
        // キャッシュを追加
        final DataManager dataManager = new DataManager(this);
        // First records the picture id with the current time in the cache table, then asks for up
        // to 100 cached ids to discard.
        dataManager.addCachePicture(aPictureId, new java.util.Date());

        // 保存画像数が上限を越えた場合
        ArrayList ids = dataManager.getCachePictureIds(100);

        // 不要ファイルを削除
        Iterator i = ids.iterator();
        // Files are removed only when getPicturePath finds them on disk. The matching records are
        // deleted afterwards either way, so a missing file does not block record cleanup.
        while (i.hasNext()) {
            String id = (String) i.next();
            String path = getPicturePath(id);
            if (path != null) {
                new File(path).delete();
            }
        }

        // 未使用レコードを削除
        dataManager.deleteCachePictures(ids);
    }

    /**
     * Resolves "picture/<aId>" through FileManager and returns the path only when the file exists,
     * otherwise null.
     */
    private String getPicturePath(String aId) {
        final FileManager fileManager = new FileManager(this);

        String path = null;
        String dirName = "picture";
        String filePath = dirName + File.separator + aId;
        final String file = fileManager.ensureParentDir(filePath);
        if (new File(file).exists()) path = file;
        return path;
    }

    /**
     * 過去のコメントを読み込む。
     */
    final void loadOlderMessages() {
        // Reads position 1 because position 0 is the empty placeholder row that refreshList adds
        // when hasOlderMessages is true. The adapter must therefore hold at least two rows.
        MemberProfile message = (MemberProfile) commentAdapter.getItem(1);
        olderMessageId = message.getName();
        ZonLogger.logError("DirectMessageActivity", "olderMessageId:"
                + olderMessageId);

        // 過去のコメントを取得する
        loadMessages(null, olderMessageId, 50);
    }

    /**
     * メッセージ状態を更新する。
     */
    final void updateMessageState() {

        // 最新メッセージを取得する
        DataManager dataManager = new DataManager(this);
        MemberProfile lastMessage = dataManager
                .getLastMessage(targetMemberId);

        if (lastMessage != null) {

            // An avatar or status counts as set only when it is non-null, non-empty, and neither
            // "0" nor "-1".
            boolean isAvatar = lastMessage.getAvatar() != null
                    && lastMessage.getAvatar().length() != 0
                    && !lastMessage.getAvatar().equals("0")
                    && !lastMessage.getAvatar().equals("-1");

            boolean isStatus = lastMessage.getStatus() != null
                    && lastMessage.getStatus().length() != 0
                    && !lastMessage.getStatus().equals("0")
                    && !lastMessage.getStatus().equals("-1");

            // Type 0 means the last message has an avatar, 2 means it has a status only, and 1
            // covers everything else. Example: avatar "-1" with status "3" gives 2, and avatar "5"
            // gives 0 whatever the status.
            int type = (isAvatar ? 0 : isStatus ? 2 : 1);

            // ダイレクトメッセージを更新する
            dataManager.updateDirectMessageMemberInfo(lastMessage.getEmail(),
                    lastMessage.getId(), lastMessage.getName(), type,
                    ZonUtils.formatDate(lastMessage.getJoinedDate()),
                    lastMessage.isAdmin());
        }
    }

    /**
     * URLをブラウザーで開くための確認ダイアログを表示する。
     */
    final void confirmOpenBrowser(String aUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_web_page_browse);
        builder.setMessage(R.string.dialog_message_confirm_open_browser);
        String url = aUrl;
        builder.setPositiveButton(android.R.string.ok,
                new OpenUrlClickListener3(this, url));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * 指定文字列のエラーダイアログを表示する。
     */
    final void showErrorDialog(String aMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_error);
        builder.setMessage(aMessage);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picking and previewing are chained: a successful pick opens PictureViewActivity, and a
        // confirmed preview posts the image. A cancelled result at either step ends the chain with
        // nothing sent.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {

                // URIから画像パスを取得する
                Uri uri = data.getData();
                if (uri != null) {

                    // パスが取得できない場合は画像をコピーする
                    ZonUtils zonUtil = new ZonUtils(this);
                    String uriPath = zonUtil.getPathFromUri(uri);
                    // When the URI has no file path, the content is copied into the
                    // "external_photo" directory. If that copy fails, nothing happens. onDestroy
                    // deletes this directory.
                    if (uriPath == null) {
                        FileManager fileManager = new FileManager(this);
                        String dirName = "external_photo";
                        String photoPath = fileManager.ensureParentDir(dirName);
                        uriPath = zonUtil.copyUriToFile(photoPath, uri);
                        if (uriPath == null) {
                            return;
                        }
                    }

                    // 画像表示
                    Intent intent = new Intent(this, PictureViewActivity.class);
                    intent.putExtra("path", uriPath);
                    startActivityForResult(intent, PREVIEW_IMAGE);
                }
            }
        } else if (requestCode == PREVIEW_IMAGE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {

                // A preview result is posted with a null comment and avatar "0". Because the path
                // is non-null, postMessage takes its server-upload branch.
                String aAvatar = "0";

                String path = bundle.getString("path");

                // 画像を送信する
                postMessage(null, aAvatar, path);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // カスタムタイトルを設定する
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_direct_message);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_refresh);

        // インテント通知を受け取る
        registerReceiver(gcmReceiver, new IntentFilter("gcm"));

        // 画面リクエストパラメータを取得する
        Intent intent = getIntent();
        // If the intent has no extras, targetMemberId and targetMemberName stay null and the title
        // is set to null.
        Bundle date = intent.getExtras();
        if (date != null) {
            targetMemberId = date.getString("target_member_id");
            targetMemberName = date.getString("target_member_name");
        }

        TextView title_view = (TextView) findViewById(R.id.title_text);
        title_view.setText(targetMemberName);

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences((Context) getApplicationContext());
        // The stored password is decrypted before use. Connect and read timeouts are given in
        // milliseconds: 10 s and 60 s.
        String apiKey = sharedPreferences.getString("api_key", "");
        userId = sharedPreferences.getString("user_id", "");
        String password = sharedPreferences.getString("user_password", "");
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

        // Adapterを生成
        commentAdapter = new DirectMessageAdapter(this, this,
                R.layout.comment_list_row);
        commentListView = ((ListView) findViewById(R.id.comment_list_view));
        commentListView.setAdapter(commentAdapter);
        commentListView.setScrollingCacheEnabled(false);
        commentListView.setSelector(R.drawable.list_transparent_selector);
        commentListView.setOnTouchListener(new HideKeyboardTouchListener(this));
        commentListView.setOnItemLongClickListener(new CommentLongClickListener2(
                this));

        pollTimer = new DateRefreshTask(this, 10000L, true, commentListView);

        DataManager dataManager = new DataManager(this);

        // コメントの最大数を越えた場合、古いコメントを削除する
        dataManager.deleteOldDirectMessages(targetMemberId, 50);

        // コメントを読み込みアダプターに反映する
        ArrayList comments = dataManager.getMessages(targetMemberId);
        if (comments.size() > 0) {
            lastMessageId = dataManager.getLastMessageId(targetMemberId);
            hasOlderMessages = comments.size() >= 50;
            refreshList(comments);
        }
        // Scrolls to the last row even when nothing was loaded; in that case the position is -1.
        commentListView.setSelection(commentAdapter.getCount() - 1);

        // 既読状態を更新する
        dataManager.updateDirectMessageRead(targetMemberId);

        // 初期化を完了する
        initialized = true;

        // コメント一覧を更新する
        loadMessages(null, null, 50);

        messageRefresher = new DirectMessagePoster(this,
                new CommentRemovedListener(this));

        memberSyncer = new ProfileImageSyncer(this, new CommentChangeCallback(
                this));

        // コメントボタンのクリック
        ((Button) findViewById(R.id.post_button))
                .setOnClickListener(new PostCommentClickListener(this));

        // スタンプ選択ボタン
        ((ImageButton) findViewById(R.id.stamp_select_button))
                .setOnClickListener(new ContributionReloadClickListener(this));

        // 更新ボタンのクリック
        ((Button) findViewById(R.id.refresh_button))
                .setOnClickListener(new ContributionRefreshAllClickListener(
                        this));

        // アイコンのクリック
        View iconLayout = findViewById(R.id.icon_layout);
        iconLayout.setOnClickListener(new DirectMessageCloseClickListener(this));
    }

    /**
     * ダイアログを作成する。
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        // スタンプ選択ダイアログ
        Dialog dialog = null;
        // Managed dialogs are created once per id and reused. Setup that must run only once, such
        // as opening the stamp tab and attaching the dismiss listener, belongs here, while
        // per-show resets go in onPrepareDialog.
        if (id == DIALOG_STATUS_STAMP) {
            ImageSelectionDialog statusSelectDialog = new ImageSelectionDialog(this);
            dialog = statusSelectDialog;
            statusSelectDialog.openDialog(this, "stamp", true);
            statusSelectDialog
                    .setOnDismissListener(new StampDismissListener2(this,
                            statusSelectDialog));
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_direct_message, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (apiClient != null) {
            // The client reference is dropped after markReady, so a later call through apiClient
            // here would fail.
            apiClient.markReady();
            apiClient = null;
        }
        if (gcmReceiver != null) unregisterReceiver(gcmReceiver);

        final DataManager dataManager = new DataManager(this);
        final FileManager fileManager = new FileManager(this);

        // コメントの最大数を越えた場合、古いコメントを削除する
        int MAX = 50;
        // The same 50-message cap as in onCreate is applied again, so the store stays bounded
        // across sessions.
        dataManager.deleteOldDirectMessages(targetMemberId, MAX);

        // コメント画像を削除する
        final String commentImage = fileManager.ensureParentDir("comment_image");
        final File imageFile = new File(commentImage);
        // Deletes the comment image directory and the external photo copies made in
        // onActivityResult, and clears downloaded pictures through DataManager.
        deleteRecursively(imageFile);

        dataManager.clearDownloadPictures();
        
        // 外部画像ディレクトリを削除する
        final String externalPhoto = fileManager.ensureParentDir("external_photo");
        final File externalPhotoDirectory = new File(externalPhoto);
        deleteRecursively(externalPhotoDirectory);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Helpers are stopped in onPause and restarted in onResume, so they run only while the
        // screen is in the foreground.
        if (pollTimer != null) pollTimer.stop();
        if (messageRefresher != null) messageRefresher.cancel();
        if (memberSyncer != null) memberSyncer.cancel();
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // スタンプ選択ダイアログ
        if (id == DIALOG_STATUS_STAMP) {
            // Runs before every display of the reused stamp dialog and clears its previous
            // selection and scroll position.
            ImageSelectionDialog statusSelectDialog = (ImageSelectionDialog) dialog;
            statusSelectDialog.selectedImage = null;
            statusSelectDialog.pictureClicked = false;
            statusSelectDialog.resetTabScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pollTimer != null) pollTimer.start();
        // Each foreground return triggers a send on messageRefresher and starts a sync on
        // memberSyncer.
        if (messageRefresher != null) messageRefresher.send();
        if (memberSyncer != null) memberSyncer.startSync();
    }
}

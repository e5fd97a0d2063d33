/*
 * Downloads one audio file, named by the image_id extra, into device storage through
 * ZonCommunicator with the saved credentials, and hands the result to AudioViewRequestHandler. The
 * local path is kept in imageFile and playback goes through the player field. onDestroy deletes
 * that file and stops and releases the player.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * 音声投稿表示アクティビティ
 * 
 * 
 */
public class AudioViewActivity extends BaseActivity{

	/**
	 * Local path the download is written to; null until loadImage runs, and onDestroy deletes the
	 * file at it.
	 */
	String imageFile;
	private String imageId;
    ProgressDialog progressDialog = null;

    ImageButton statusButton;

    /**
     * Created with the activity and released in onDestroy; it cannot be used after release.
     */
    MediaPlayer player = new MediaPlayer();
    private ZonCommunicator api;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_audio_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);

		// 音量キーで音楽ストリームの音量を調節する。
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		((TextView)findViewById(R.id.title_text)).setText(getTitle());

		// リスト一覧からセットパラメータの取得
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imageId = bundle.getString("image_id");
		}

		// 認証情報をプリファレンスから取得
		SharedPreferences prefManager =
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = prefManager.getString("api_key", "");
		String userId = prefManager.getString("user_id", "");
		// The saved password string goes through ZonUtils.decryptSecondary before being set on
		// api; missing preference values default to empty strings.
		String password =ZonUtils.decryptSecondary(
				prefManager.getString("user_password", ""), this);
		String gcmId = GCMRegistrar.getRegistrationId(this);
		
		
		// APIがインスタンス化され、認証情報セット
		api = new ZonCommunicator(this);
		// 接続先設定
		api.setServerUrl(AppUtils.getApiUrl());
		// タイムアウト設定
		api.setConnectTimeout(10000);
		api.setReadTimeout(60000);
		// 認証情報
		api.setMemberId(userId);
		api.setPassword(password);
		api.setGcmRegId(gcmId);
		// アプリバージョン
		api.setApVer(AppUtils.getAppVersion(this));
		// 端末OS種別
		api.setOsType(AppUtils.getPlatform());
		// 端末OSバージョン
		api.setOsVersion(AppUtils.getOsVersion());
		// dpi種別
		api.setDpiType(AppUtils.getDensityName(this));
		// apiキー
		api.setApiKey(apiKey);

		// 音声再生ボタンを見えないように設定
		statusButton = (ImageButton) findViewById(R.id.status_button);
		// Starts hidden; nothing in this class makes it visible.
		statusButton.setVisibility(View.INVISIBLE);
		
		// 閉める
		View iconLayout = findViewById(R.id.icon_layout);
		iconLayout.setOnClickListener(new AudioViewCloseListener(this));

		// Without an image_id extra no download starts and the screen shows no audio.
		if (imageId != null){
			loadImage();
		}

	}

	/**
	 * 端末内の保存先パスを決め、サーバから音声ファイルをダウンロードします。
	 */
	private void loadImage() {
		
		FileManager fileManager = new FileManager(this);
		// The relative name image/<id>, joined with File.separator, goes to ensureParentDir, and
		// the path it returns is where getImage saves the download.
		imageFile = fileManager.ensureParentDir("image" + File.separator + imageId);
		api.getImage(imageId, imageFile, new AudioViewRequestHandler(this));
	}

	/**
	 * エラー ダイアログを表示します。
	 * 
	 * @param messageId
	 */
	final void showErrorDialog(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(messageId);
		// A null listener makes OK just dismiss the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void onDestroy() {
		// 取得した音声ファイルを削除
		if(imageFile != null){
			// Removes the downloaded file so it does not stay on the device after the screen
			// closes.
			File file = new File(imageFile);
            if(file.exists()){
                file.delete();
            }
		}
		// 再生中なら停止
		if(player.isPlaying()){
			// stop is called only while playing; release frees the player in every case.
			player.stop();
		}
		player.release();
        super.onDestroy();
    }

}

/*
 * A title-less dialog built from a layout holding a chat text view and a GifView. Callers set the
 * text and image path after construction, and a tap on the content or outside it dismisses the
 * dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.view.GifView;

/**
 * しゃべるマンダイアログ.
 *
 */
public class ChattyCharacterDialog extends Dialog {

	private View view;

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public ChattyCharacterDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		initView(context);
	}

	/**
	 * 初期化処理.
	 * @param context コンテキスト
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialog_chatty_character, null);
		// The click listener dismisses the dialog, so tapping the content closes it.
		view.setOnClickListener(new ChattyDialogClickListener(this));
		setContentView(view);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * テキストを設定する.
	 * @param text テキスト
	 */
	public void setChatText(String text) {
		TextView textView = (TextView) view.findViewById(R.id.chat_text_view);
		textView.setText(text);
	}

	/**
	 * 画像を設定する.
	 * @param imagePath 画像パス
	 */
	public void setImagePath3(String imagePath) {
		// A null path leaves the image view as it was.
		if (imagePath != null) {
			GifView gifView = (GifView) view.findViewById(R.id.gif_image_view);
			gifView.setImagePath(imagePath);
		}
	}

}

/*
 * Reads the comment_edit_text field and posts it with postComment(text, null, null). An empty
 * field is ignored, but whitespace-only text still posts because the length is checked without
 * trimming.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.EditText;

// Send comment when click send icon
class SendCommentClickListener implements View.OnClickListener {
	final CommentActivity activity;

	SendCommentClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		EditText editText = (EditText) activity.findViewById(R.id.comment_edit_text);
		String text = editText.getText().toString();
		if (text.length() > 0) {
			activity.postComment(text, null, null);
		}
	}
}

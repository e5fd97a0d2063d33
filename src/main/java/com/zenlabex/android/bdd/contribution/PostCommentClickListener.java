/*
 * Click handler that sends the text in the comment box as a direct message, passing null for the
 * other two arguments.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.EditText;

class PostCommentClickListener implements View.OnClickListener {
    final DirectMessageActivity activity;

    PostCommentClickListener(DirectMessageActivity directMessageActivity) {
        this.activity = directMessageActivity;
    }

    @Override
    public void onClick(View v) {
        EditText editText = (EditText) activity.findViewById(R.id.comment_edit_text);
        String message = editText.getText().toString();
        // Empty input is ignored, but whitespace-only text is still sent because nothing trims it.
        if (message.length() > 0) {
            activity.postMessage(message, null, null);
        }
    }

}

/*
 * Handles the four entries of a member's context menu picked in ContactPickerDialog: direct
 * message, phone, mail and SMS. A direct message opens DirectMessageActivity for result under
 * request code 6 with the member's key and value as target id and name. The phone entry calls at
 * once when the phone_use_no_confirm preference is true, and otherwise shows a confirmation dialog
 * whose OK button is handled by NoConfirmCheckListener2. Mail and SMS open an outside app in a new
 * task and set skipNextRefresh.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;

/** メンバーのコンテキストメニュー */
class MemberMenuListener implements ItemSelectionListener {
    final MainActivity activity;
    private final DocumentRecord member;

    MemberMenuListener(MainActivity activity, DocumentRecord member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void onSelected(ContactPickerDialog dialog, int index) {
        switch (index) {
        case 0:
            // 1対1メッセージ
            Intent intent = new Intent(activity, DirectMessageActivity.class);
            intent.putExtra("target_member_id", member.getKey());
            intent.putExtra("target_member_name", member.getValue());
            activity.startActivityForResult(intent, 6);
            break;
        case 1:
            // 電話
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // The preference defaults to false, so the confirmation dialog appears until the user
            // ticks its box and presses OK.
            if (prefs.getBoolean("phone_use_no_confirm", false)) {
                // 確認なし
                activity.callPhone();
            } else {
                // 確認ダイアログ
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflated with no parent because the builder's setView attaches it; the same view
                // goes to the OK handler so it can read the checkbox state.
                View view = inflater.inflate(R.layout.dialog_checkbox, null);
                TextView textView = (TextView) view.findViewById(R.id.textView1);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
                textView.setText(R.string.dialog_message_phone_use_confirm);
                checkBox.setText(R.string.dialog_message_checkbox_no_confirm);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.dialog_title_phone_charge);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setView(view);
                // Only a positive button is set, so leaving the dialog any other way neither
                // places the call nor saves the preference.
                builder.setPositiveButton(android.R.string.ok, new NoConfirmCheckListener2(this, view, prefs));
                builder.show();
            }
            break;
        case 2:
            // メール
            Uri uri1 = Uri.parse("mailto:");
            Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
            // Opens in a new task; the URI names no recipient. skipNextRefresh is set only
            // after startActivity returns.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent1);
            activity.skipNextRefresh = true;
            break;
        case 3:
            // SMS
            Uri uri2 = Uri.parse("smsto:");
            Intent intent2 = new Intent(Intent.ACTION_SENDTO, uri2);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent2);
            activity.skipNextRefresh = true;
            break;
        }
    }
}

/*
 * Preference click handler that opens QuestionAnswerChangeActivity for a result with request code
 * 999 and passes no extras.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.preference.Preference;

class SettingQuestionChangeClickListener implements Preference.OnPreferenceClickListener{

    final SettingActivity activity;

    SettingQuestionChangeClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        Intent intent = new Intent(activity, QuestionAnswerChangeActivity.class);
        activity.startActivityForResult(intent, 999);

        return true;
    }
}

package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 入力の変更を監視するリスナー
 * Once the entry no longer matches the stored user id, the stored password no longer belongs to it
 * and is dropped.
 */
class IdTextWatcher implements TextWatcher {
    private final SharedPreferences prefs;

    IdTextWatcher(LoginActivity activity, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!s.toString().equals(prefs.getString("user_id", "")) && prefs.contains("user_password")) {
            prefs.edit().remove("user_password").commit();
        }
    }
}

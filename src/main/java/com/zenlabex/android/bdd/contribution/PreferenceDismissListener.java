/*
 * When the dialog is dismissed, however that happens, sets information_1_3_0_shown to true through
 * the editor it was given and commits it at once with a synchronous write.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class PreferenceDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;
    private final SharedPreferences.Editor editor;
    
    PreferenceDismissListener(MainActivity activity, SharedPreferences.Editor editor){
        this.activity = activity;
        this.editor = editor;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        editor.putBoolean("information_1_3_0_shown", true);
        editor.commit();
    }
}

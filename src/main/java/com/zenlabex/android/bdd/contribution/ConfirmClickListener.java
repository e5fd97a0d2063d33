/*
 * Dialog button handler that commits the choices made in the group selection dialog and then
 * refreshes the activity's group button.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ContributionActivity activity;

    /**
     * グループ選択ダイアログ
     */
    private final GroupSelectDialog2 action;

    /**
     * コンストラクタ
     *
     * @param action グループ選択ダイアログ
     */
    ConfirmClickListener(ContributionActivity activity, GroupSelectDialog2 action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The checked states are applied first, so the button update reads the new selection.
        action.applyCheckedStates();
        activity.updateGroupButton();

    }
}

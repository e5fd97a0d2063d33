/*
 * Closes the CompleteDialog it was built with on any click of the view it is attached to.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final CompleteDialog dialog;

    DismissClickListener(CompleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

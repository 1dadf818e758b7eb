/*
 * Click listener tied to one list position: it asks the delete dialog to broadcast the deletion of
 * that position, and only then dismisses the dialog.
 */
package com.lanretia.ladychat;

import android.view.View;

class PositionClickListener implements View.OnClickListener {
    final DeleteMessageDialog owner;
    final int position;

    PositionClickListener(DeleteMessageDialog deleteMessageDialog, int position) {
        this.owner = deleteMessageDialog;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.owner.broadcastDelete(this.position);
        this.owner.dismissDialog();
    }
}

/*
 * Shows a dialog with a delete text view tied to one message position. The constructor shows it at
 * once, and the PositionClickListener on that view holds this dialog and the position.
 * broadcastDelete sends the position as a "messagedelete" local broadcast, which
 * MessageDeleteReceiver turns into a removeMessage call.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

public class DeleteMessageDialog {

    protected Dialog dialog = null;

    public DeleteMessageDialog(Activity activity, int position) {
    
        try {
            showDialog(activity, position);
        } catch (Exception e) { }
    }

    /**
     * The position is sent as a string, and MessageDeleteReceiver parses it back. Delivery uses
     * App.currentChat as the context.
     */
    final void broadcastDelete(int position) {

        try {
            Intent intent = new Intent("messagedelete");
            intent.putExtra("messagepos", String.valueOf(position));
            LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(intent);
        } catch (Exception e) { }
    }

    protected void dismissDialog() {
        try {
            // When the dialog was never created, the caught exception makes this a no-op.
            dialog.dismiss();
        } catch (Exception e) { }
    }
    
    protected void showDialog(Activity context, int position) {
    
        try {
            
            dialog = new Dialog(context);
            AppUtils.styleDialog(dialog);
            int layoutId = AppUtils.getResourceId("layout", "deletemessage");
            dialog.setContentView(layoutId);
            int id = AppUtils.getResourceId("id", "deleterequest");
            TextView tv = (TextView)dialog.findViewById(id);
            // The position is fixed when the dialog is built.
            tv.setOnClickListener(new PositionClickListener(this, position));
            dialog.show();
        
        } catch (Exception e) { }
    }
}

/*
 * Shows a dialog for one user with a button that unfriends them. The constructor stores the id and
 * nick and builds the dialog. A tap goes to onRequestClicked, which sends the request at most once
 * per dialog, and UnfriendCallback then calls onUnfriended or onNoConnection. Success records the
 * id in ChannelFlags, shows a toast, closes the dialog and sends a local unfriended broadcast.
 * Every method catches and ignores its own exceptions.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.ImageButton;
import android.widget.TextView;

public class UnfriendDialog {
    protected String userId = null;
    protected String nick = null;
    /**
     * Set on the first tap and never cleared, so every later tap on the same dialog does nothing.
     */
    protected boolean requested = false;
    protected Dialog dialog = null;

    public UnfriendDialog(Activity act, String uid, String nic) {
        try {
            this.userId = uid;
            this.nick = nic;
            this.requested = false;
            showDialog(act, uid, nic);
        } catch (Exception e) {
        }
    }

    private void sendUnfriendBroadcast() {
        try {
            Intent intent = new Intent("unfriended");
            // The local broadcast manager comes from App.currentChat, so only receivers registered
            // for unfriended through that manager get this broadcast.
            android.support.v4.content.LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    protected void dismissDialog() {
        try {
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }

    protected void showDialog(Activity act, String uid, String nic) {
        try {
            this.dialog = new Dialog(act);
            AppUtils.styleDialog(this.dialog);
            this.dialog.setContentView(AppUtils.getResourceId("layout", "unfriend"));
            TextView unfriendNick = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "unfriendnick"));
            // The nick is rendered as HTML, so markup in it shows as formatting; a null nick
            // leaves the layout's own text in place.
            if (nic != null) {
                unfriendNick.setText(Html.fromHtml(nic));
            }
            ImageButton requestButton = (ImageButton) this.dialog.findViewById(AppUtils.getResourceId("id", "unfriendrequestbutton"));
            // Before the dialog is shown, a user already flagged as unfriended gets the onblack
            // icon; otherwise the layout's icon stays.
            updateButtonIcon(requestButton);
            requestButton.setOnClickListener(new UnfriendButtonClick(this, requestButton));
            this.dialog.show();
        } catch (Exception e) {
        }
    }

    protected void updateButtonIcon(ImageButton button) {
        try {
            if (ChannelFlags.isUnfriended(this.userId)) {
                button.setImageResource(AppUtils.getResourceId("drawable", "onblack"));
            }
        } catch (Exception e) {
        }
    }

    protected void postUnfriendRequest(String url) {
        try {
            // A plain GET built from the URL; the call runs on an OkHttp thread and reports back
            // to UnfriendCallback.
            okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
            App.httpClient.newCall(request).enqueue(new UnfriendCallback(this));
        } catch (Exception e) {
        }
    }

    protected void onUnfriended() {
        try {
            // The flag is set before the broadcast, so receivers that read ChannelFlags already
            // see the user as unfriended.
            ChannelFlags.setUnfriended(this.userId);
            AppUtils.showShortToastRes(AppUtils.getResourceId("string", "unfriended"));
            dismissDialog();
            sendUnfriendBroadcast();
        } catch (Exception e) {
        }
    }

    protected void onRequestClicked(ImageButton button) {
        try {
            if (!this.requested) {
                this.requested = true;
                // Read before the icon changes. An already-unfriended user gets the new icon but no
                // second server request.
                boolean wasUnfriended = ChannelFlags.isUnfriended(this.userId);
                button.setImageResource(AppUtils.getResourceId("drawable", "onblack"));
                if (!wasUnfriended) {
                    sendUnfriendRequest();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The dialog closes on failure while requested stays true, so another attempt needs a new
     * UnfriendDialog.
     */
    protected void onNoConnection() {
        try {
            AppUtils.showShortToastRes(AppUtils.getResourceId("string", "no_connection"));
            dismissDialog();
        } catch (Exception e) {
        }
    }

    protected void sendUnfriendRequest() {
        try {
            // All three query values are URI-encoded, so spaces or ampersands in the nicks or the
            // id stay inside their own parameter.
            String nickParam = "&nic=" + Uri.encode(App.getUserNick());
            String unfriendNickParam = "&rnick=" + Uri.encode(this.nick);
            String url = "https://chat-api.example/chat/?ac=28" + AppUtils.getLangParams() + "&ruid=" + Uri.encode(this.userId) + nickParam + unfriendNickParam;
            postUnfriendRequest(url);
        } catch (Exception e) {
        }
    }
}

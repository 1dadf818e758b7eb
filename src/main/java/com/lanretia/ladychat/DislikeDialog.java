/*
 * Builds and shows, as soon as it is constructed, a dialog for one user with a hide toggle and a
 * block toggle. Hidden state is stored in ChannelFlags. Block state is index 1 of the dislike
 * flags from AppUtils, which also hold a second flag at index 0. toggleHide and toggleFlag choose
 * the button image from the old state, then store the inverted value. Flipping index 1 also
 * reports the new block state to the server through sendBlockRequest.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

// Shows a dislike dialog with hide and block options
public class DislikeDialog {

    /**
     * These store the constructor arguments; showDialog and the toggles use their own parameters
     * instead.
     */
    protected String userId = null;
    protected String nickName = null;

    // Initializes the dialog with user info
    public DislikeDialog(Activity activity, String id, String nick) {
        try {
            userId = id;
            nickName = nick;
            showDialog(activity, id, nick);
        } catch (Exception e) {
        }
    }

    // Displays the dislike dialog for the given user
    protected void showDialog(Activity activity, String id, String nick) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Resources are looked up by name at runtime through AppUtils rather than through R
            // constants.
            int resId = AppUtils.getResourceId("color", "color_dark_translucent");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(resId)));
            resId = AppUtils.getResourceId("layout", "dislike");
            dialog.setContentView(resId);
            // flags[1] is the block state shown on the block button.
            boolean[] flags = AppUtils.getDislikeState(id);
            boolean onblack = flags[1],
                    hidden = ChannelFlags.isHidden(id);
            TextView nickTV = (TextView) dialog.findViewById(AppUtils.getResourceId("id", "dislikenick"));
            if (nick != null) {
                nickTV.setText(Html.fromHtml(nick));
            }
            ImageButton hideButton = (ImageButton) dialog.findViewById(AppUtils.getResourceId("id", "hidebutton"));
            // The hide button starts in the on image when the user is marked hidden, matching
            // toggleHide's inversion.
            if (hidden) {
                hideButton.setImageResource(AppUtils.getResourceId("drawable", "onblack"));
            }
            HideButtonClick hideListener = new HideButtonClick(this, id, hideButton);
            hideButton.setOnClickListener(hideListener);
            ImageButton blackButton = (ImageButton) dialog.findViewById(AppUtils.getResourceId("id", "blockbutton"));
            // The block button starts with the on image when flag 1 is set.
            if (onblack) {
                blackButton.setImageResource(AppUtils.getResourceId("drawable", "onblack"));
            }
            // The listener is given the nick so that a block request can include it as rnick.
            BlockClickListener blackListener = new BlockClickListener(this, id, nick, blackButton);
            blackButton.setOnClickListener(blackListener);
            TextView blackMeTV = (TextView) dialog.findViewById(AppUtils.getResourceId("id", "blockme"));
            ViewGroup.LayoutParams blackLayoutParams = blackMeTV.getLayoutParams();
            float density = AppUtils.getDensity(),
                    widthDp = AppUtils.getScreenWidthDp(),
                    extraWidth = 0;
            // The blockme label is widened by 80 dp above 500 dp of screen width and by 50 dp
            // above 400 dp; for example, density 2 at 480 dp adds 100 px.
            if (widthDp > 500) {
                extraWidth = 80 * density;
            } else if (widthDp > 400) {
                extraWidth = 50 * density;
            }
            blackLayoutParams.width = blackLayoutParams.width + (int) extraWidth;
            blackMeTV.setLayoutParams(blackLayoutParams);
            dialog.show();
        } catch (Exception e) {
        }
    }

    // Toggles the hidden state and updates the button image
    protected void toggleHide(String id, ImageButton button) {
        try {
            int resId;
            boolean hidden = ChannelFlags.isHidden(id);
            // The image is picked from the old state, then the stored hidden state is inverted.
            resId = hidden ? AppUtils.getResourceId("drawable", "offblack")
                    : AppUtils.getResourceId("drawable", "onblack");
            button.setImageResource(resId);
            ChannelFlags.setHidden(id, !hidden);
        } catch (Exception e) {
        }
    }

    // Toggles one of the dislike flags; index 1 also sends a block request
    protected void toggleFlag(String id, String nick, int i, ImageButton button) {
        try {
            boolean[] flags = AppUtils.getDislikeState(id);
            // wasOn is read before toggling, so a flag that was on gets the off image and the
            // reverse.
            boolean wasOn = flags[i],
                    blocked = flags[0],
                    onblack = flags[1]; // block flag
            // Only the flag at index i flips; the other keeps its stored value before both are
            // saved together.
            if (i == 0) {
                blocked = !blocked;
            }
            if (i == 1) {
                onblack = !onblack;
            }
            int resId = wasOn ? AppUtils.getResourceId("drawable", "offblack")
                    : AppUtils.getResourceId("drawable", "onblack");
            button.setImageResource(resId);
            AppUtils.saveDislike(id, blocked, onblack);
            // Only index 1 triggers a server request, which carries the new block value.
            if (i == 1) {
                sendBlockRequest(id, nick, onblack);
            }
        } catch (Exception e) {
        }
    }

    // Sends block state to the server via GET request
    protected void sendBlockRequest(String id, String nick, boolean blocked) {
        try {
            String blockFlag = blocked ? "1" : "0";
            // nic is the current user's nick, either stored or generated.
            String encodedNick = Uri.encode(App.getUserNick());
            String nicParam = "&nic=" + encodedNick;
            String url = "https://service.example/api/?ac=13" + AppUtils.getLangParams() + "&rnick=" + Uri.encode(nick) + "&ruid=" + Uri.encode(id) + "&bflag=" + blockFlag + nicParam;
            // While posting is allowed, the first endpoint is used; otherwise an alternate
            // endpoint is used with device parameters appended.
            if (App.isPostingAllowed()) {
                AppUtils.sendGetRequest(url);
            } else {
                String offlineUrl = "https://service.example/api/blockrequest.php?ac=13" + AppUtils.getLangParams() + "&rnick=" + Uri.encode(nick) + "&ruid=" + Uri.encode(id) + "&bflag=" + blockFlag + nicParam + AppUtils.getDeviceParams();
                AppUtils.sendGetRequest(offlineUrl);
            }
            // The confirmation toast appears only when blocking, not when unblocking.
            if (blocked) {
                AppUtils.showShortToastRes(AppUtils.getResourceId("string", "blockmesubmit"));
            }
        } catch (Exception e) {
        }
    }
}

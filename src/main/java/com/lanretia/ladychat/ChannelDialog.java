/*
 * Builds and shows a dialog with no title bar that lists four channels. It labels them from
 * upper-cased string resources and marks the current one in the theme accent colour. Each channel
 * view gets its own click listener holding this object, and those listeners lead to tapChannel.
 * tapChannel broadcasts a local "channel" intent carrying the channel id and then dismisses the
 * dialog. The dialog field is set in showChannels and read in tapChannel, and any failure in
 * building or tapping is swallowed.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

public class ChannelDialog {
    /**
     * Stays null until showChannels creates the dialog; if creation failed, the dismiss in
     * tapChannel fails with a null reference inside its catch.
     */
    protected Dialog dialog = null;

    /**
     * currentChannel is the current channel index, highlighted in the list.
     */
    public ChannelDialog(Activity activity, int currentChannel) {
        try {
            showChannels(activity, currentChannel);
        } catch (Exception e) {
        }
    }

    protected void showChannels(Activity activity, int currentChannel) {
        try {
            this.dialog = new Dialog(activity);
            // The feature must be requested before setContentView.
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The colour, layout and view ids are all resolved through AppUtils from a resource
            // type and a name string rather than generated constants.
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(AppUtils.getResourceId("color", "color_dark_translucent"))));
            this.dialog.setContentView(AppUtils.getResourceId("layout", "channel"));
            TextView titleView = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchanneltitle"));
            TextView channel0View = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchannel0"));
            TextView channel1View = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchannel1"));
            TextView channel2View = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchannel2"));
            TextView channel3View = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchannel3"));
            String channel0Label = AppUtils.getStringResUpper("channel0");
            // A null label leaves the view with whatever text the layout already gives it; the
            // same holds for the other three channels and the title.
            if (channel0Label != null) {
                channel0View.setText(channel0Label);
            }
            String channel1Label = AppUtils.getStringResUpper("channel1");
            if (channel1Label != null) {
                channel1View.setText(channel1Label);
            }
            String channel2Label = AppUtils.getStringResUpper("channel2");
            if (channel2Label != null) {
                channel2View.setText(channel2Label);
            }
            String channel3Label = AppUtils.getStringResUpper("channel3");
            if (channel3Label != null) {
                channel3View.setText(channel3Label);
            }
            String titleLabel = AppUtils.getStringResUpper("channel");
            if (titleLabel != null) {
                titleView.setText(titleLabel);
            }
            int accentColor = AppUtils.resolveThemeAttribute(activity, R.attr.colorAccent);
            // Only indexes 0 to 3 are highlighted; any other value, e.g. 5 or -1, leaves all four
            // views in their layout colour.
            switch (currentChannel) {
                case 0:
                    channel0View.setTextColor(accentColor);
                    break;
                case 1:
                    channel1View.setTextColor(accentColor);
                    break;
                case 2:
                    channel2View.setTextColor(accentColor);
                    break;
                case 3:
                    channel3View.setTextColor(accentColor);
                    break;
            }
            channel0View.setOnClickListener(new ChannelZeroClick(this));
            channel1View.setOnClickListener(new ChannelOneClick(this));
            channel2View.setOnClickListener(new ChannelTwoClick(this));
            channel3View.setOnClickListener(new ChannelThreeClick(this));
            this.dialog.show();
        } catch (Exception e) {
        }
    }

    protected void tapChannel(String channelId) {
        try {
            // Receivers registered for the "channel" action with LocalBroadcastManager get the id
            // under the "channelid" extra, and the broadcast does not leave the app process.
            Intent intent = new Intent("channel");
            intent.putExtra("channelid", channelId);
            android.support.v4.content.LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(intent);
            // Dismissing comes after sending, so if the broadcast throws, the dialog stays open.
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }
}

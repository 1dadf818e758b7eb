package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

/**
 * Channel picker dialog for four fixed channel slots, 0 to 3; constructing it shows the dialog at
 * once.
 */
public class ChannelDialog {
    protected Dialog dialog = null;

    /**
     * i is the current channel index, highlighted in the list.
     */
    public ChannelDialog(Activity activity, int i) {
        try {
            showChannels(activity, i);
        } catch (Exception e) {
        }
    }

    protected void showChannels(Activity activity, int i) {
        try {
            this.dialog = new Dialog(activity);
            // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
            this.dialog.requestWindowFeature(1);
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(AppUtils.getResourceId("color", "color_dark_translucent"))));
            this.dialog.setContentView(AppUtils.getResourceId("layout", "channel"));
            TextView textView = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchanneltitle"));
            TextView textView2 = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchannel0"));
            TextView textView3 = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchannel1"));
            TextView textView4 = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchannel2"));
            TextView textView5 = (TextView) this.dialog.findViewById(AppUtils.getResourceId("id", "tchannel3"));
            String stringResUpper = AppUtils.getStringResUpper("channel0");
            // A null string resource keeps the layout's own text for that entry.
            if (stringResUpper != null) {
                textView2.setText(stringResUpper);
            }
            String stringResUpper2 = AppUtils.getStringResUpper("channel1");
            if (stringResUpper2 != null) {
                textView3.setText(stringResUpper2);
            }
            String stringResUpper3 = AppUtils.getStringResUpper("channel2");
            if (stringResUpper3 != null) {
                textView4.setText(stringResUpper3);
            }
            String stringResUpper4 = AppUtils.getStringResUpper("channel3");
            if (stringResUpper4 != null) {
                textView5.setText(stringResUpper4);
            }
            String stringResUpper5 = AppUtils.getStringResUpper("channel");
            if (stringResUpper5 != null) {
                textView.setText(stringResUpper5);
            }
            int resolveThemeAttribute = AppUtils.resolveThemeAttribute(activity, R.attr.colorAccent);
            // Only an index 0 to 3 gets the accent colour; any other value leaves every entry
            // unhighlighted.
            switch (i) {
                case 0:
                    textView2.setTextColor(resolveThemeAttribute);
                    break;
                case 1:
                    textView3.setTextColor(resolveThemeAttribute);
                    break;
                case 2:
                    textView4.setTextColor(resolveThemeAttribute);
                    break;
                case 3:
                    textView5.setTextColor(resolveThemeAttribute);
                    break;
            }
            textView2.setOnClickListener(new ChannelZeroClick(this));
            textView3.setOnClickListener(new ChannelOneClick(this));
            textView4.setOnClickListener(new ChannelTwoClick(this));
            textView5.setOnClickListener(new ChannelThreeClick(this));
            this.dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The action "channel" and the extra key "channelid" must match what the receiving side reads.
     */
    protected void tapChannel(String str) {
        try {
            Intent intent = new Intent("channel");
            intent.putExtra("channelid", str);
            android.support.v4.content.LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(intent);
            // Dismissal comes after the send, so a failing send leaves the dialog open.
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }
}

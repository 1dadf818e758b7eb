// Stand-in for the Branch deep-linking SDK share sheet style: holds the share message title and
// body. Preferred channels are accepted but not used, since sharing goes through Android's own
// chooser.
package io.branch.referral.util;

import android.content.Context;

import io.branch.referral.SharingHelper;

public class ShareSheetStyle {

    private final String messageTitle;
    private final String messageBody;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    public ShareSheetStyle addPreferredSharingOption(SharingHelper.SHARE_WITH preferredOption) {
        return this;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageBody() {
        return messageBody;
    }
}

/*
 * Branch share listener whose four callbacks all do nothing. It serves where a share sheet needs a
 * listener, but its launch, dismissal, result and channel choice need no handling.
 */
package com.lanretia.ladychat;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

final class NoOpShareListener implements Branch.BranchLinkShareListener {
    NoOpShareListener() {
    }

    @Override
    public void onShareLinkDialogLaunched() {
    }

    @Override
    public void onShareLinkDialogDismissed() {
    }

    @Override
    public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
        // No action needed
    }

    @Override
    public void onChannelSelected(String channelName) {
        // No action needed
    }
}

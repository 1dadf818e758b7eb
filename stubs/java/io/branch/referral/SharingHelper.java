// Stand-in for the Branch deep-linking SDK sharing channels: only the channel names the app uses.
package io.branch.referral;

public class SharingHelper {

    public enum SHARE_WITH {
        FACEBOOK,
        WHATS_APP,
        TWITTER
    }
}

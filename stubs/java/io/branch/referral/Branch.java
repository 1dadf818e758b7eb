// Stand-in for the Branch deep-linking SDK entry point: no server, no tracking. initSession reads
// the referring link's query parameters from the opening Uri and reports them back as the
// content object's metadata; without such a link it reports no object. Errors are always null.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getInstance(Context context) {
        if (instance == null) instance = new Branch();
        return instance;
    }

    /**
     * Calls back at once. A hierarchical Uri with query parameters yields an object whose metadata
     * holds those parameters (as links made by BranchUniversalObject.showShareSheet carry the
     * object's metadata) and empty link properties; anything else yields a null object and null
     * link properties.
     */
    public boolean initSession(BranchUniversalReferralInitListener callback, Uri data, Activity activity) {
        BranchUniversalObject universalObject = null;
        LinkProperties linkProperties = null;
        if (data != null && data.isHierarchical() && !data.getQueryParameterNames().isEmpty()) {
            universalObject = new BranchUniversalObject();
            for (String name : data.getQueryParameterNames()) {
                universalObject.addContentMetadata(name, data.getQueryParameter(name));
            }
            linkProperties = new LinkProperties();
        }
        if (callback != null) callback.onInitFinished(universalObject, linkProperties, null);
        return true;
    }

    /** Keeps no user session, so there is nothing to reset. */
    public void resetUserSession() {
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }
}

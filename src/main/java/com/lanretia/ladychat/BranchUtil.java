/*
 * Builds Branch share content and link properties, then opens the Branch share sheet.
 * createDeepLink fills a BranchUniversalObject from the caller's strings and gets link properties
 * from makeProperties. Only when share is true does it pass both to shareLink, which styles the
 * sheet and attaches the listener from makeListener. None of the four methods lets an exception
 * escape: each catches its own and logs or drops it.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public final class BranchUtil {
    protected static final BranchUniversalObject createDeepLink(Activity activity, String param, String entityId, String title, String description, String url, boolean share) {
        try {
            // param serves as both the canonical identifier and the metadata key, with entityId as
            // the metadata value, and the indexing mode is public.
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier(param)
                    .setCanonicalUrl(url)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .setTitle(title)
                    .setContentDescription(description)
                    .setContentImageUrl("http://media.example/img/banner10.jpg")
                    .addContentMetadata(param, entityId);
            // The properties are built even when share is false; only shareLink reads them.
            LinkProperties linkProperties = makeProperties(url, activity);
            if (share) {
                shareLink(activity, title, description, buo, linkProperties);
            }
            return null;
        } catch (Exception ex) {
            Log.i("AppLib BranchUtil", " createDeepLink ex=" + ex);
            return null;
        }
    }

    /**
     * Returns a listener that ignores every share event; it returns null only if constructing that
     * listener throws.
     */
    protected static final Branch.BranchLinkShareListener makeListener(BranchUniversalObject buo) {
        Branch.BranchLinkShareListener listener = null;
        try {
            listener = new NoOpShareListener();
        } catch (Exception e) {
            Log.i("AppLib BranchUtil", " makeListener ex=" + e);
        }
        return listener;
    }

    protected static final LinkProperties makeProperties(String url, Activity activity) {
        LinkProperties lp;
        try {
            // The feature tag and desktop URL are set first, so if reading the app strings below
            // fails, the properties still carry them; a failure at this level yields null instead.
            lp = new LinkProperties().setFeature("sharing");
            lp.addControlParameter("$desktop_url", url);
            lp.addControlParameter("$android_deepview", "lanretia_period_tracker");
            lp.addControlParameter("$ios_deepview", "lanretia_period_tracker");
            // The inner try means a missing app_title or GET_APP resource drops only the two name
            // parameters and keeps the rest.
            try {
                String appName = activity.getResources().getString(AppUtils.getResourceId("string", "app_title"));
                String getApp = activity.getResources().getString(AppUtils.getResourceId("string", "GET_APP"));
                lp.addControlParameter("$appname", appName);
                lp.addControlParameter("$getapp", getApp);
            } catch (Exception e2) {
                Log.i("AppLib BranchUtil", " makeProperties xx=" + e2);
            }
        } catch (Exception e4) {
            Log.i("AppLib BranchUtil", " makeProperties ex=" + e4);
            lp = null;
        }
        return lp;
    }

    protected static final void shareLink(Activity activity, String title, String description, BranchUniversalObject buo, LinkProperties lp) {
        try {
            // Three preferred share targets are added in the order given; any exception while
            // building or showing the sheet is ignored.
            ShareSheetStyle ss = new ShareSheetStyle(activity, title, description).addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK).addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP).addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER);
            buo.showShareSheet(activity, lp, ss, makeListener(buo));
        } catch (Exception e) {
        }
    }
}

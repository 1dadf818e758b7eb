/*
 * Static helpers around the Branch SDK. createDeepLink builds a publicly indexed content object
 * from the given text and a fixed banner image, builds link properties through
 * createLinkProperties, and opens a share sheet through showShareSheet only when asked. Each
 * helper catches its own exceptions, and most also log them with Log.d, so a Branch failure never
 * reaches the caller.
 */
package net.ixroro;

import android.app.Activity;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public final class BranchUtil {

    /**
     * Builds a public indexing object for the content and shows the share sheet only when sharing
     * is true. indexTag is both the canonical identifier and the metadata key, and contentId is its
     * value; from BlogPage that is "blog" mapped to e.g. "en_5". Returns null in every case,
     * including success.
     */
    protected static final BranchUniversalObject createDeepLink
            (final Activity activity, final String indexTag, final String contentId, final String title, final String description, final String canonicalURL, boolean sharing) {
        try {
            final BranchUniversalObject universalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(indexTag)
                    .setCanonicalUrl(canonicalURL)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .setTitle(title)
                    .setContentDescription(description).setContentImageUrl("http://blogsite.example/img/banner10.jpg")
                    .addContentMetadata(indexTag, contentId);

            final LinkProperties linkProperties = createLinkProperties(canonicalURL, activity);
            if (sharing) {
                showShareSheet(activity, title, description, universalObject, linkProperties);
            }
        } catch (Exception e) {
            String error = "" + e;
            Log.d("Ixroro BranchUtil", " createDeepLink ex=" + error);
        }
        return null;
    }

    /**
     * All four callbacks are empty, so share events and results are dropped. A failure while
     * building the listener returns null.
     */
    protected static final Branch.BranchLinkShareListener createShareListener(final BranchUniversalObject universalObject) {
        Branch.BranchLinkShareListener shareListener = null;
        try {
            shareListener = new Branch.BranchLinkShareListener() {
                @Override
                public void onShareLinkDialogLaunched() {
                }

                @Override
                public void onShareLinkDialogDismissed() {
                }

                @Override
                public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                }

                @Override
                public void onChannelSelected(String channelName) {
                }
            };

        } catch (Exception e) {
            String error = "" + e;
            Log.d("Ixroro BranchUtil", " makeListener ex=" + error);
        }
        return shareListener;
    }

    /**
     * The desktop URL and the deepview control parameters are set first. The inner try adds the
     * app title and get-app text from string resources, so a missing resource loses only those two
     * and still returns the properties. A failure before that point returns null.
     */
    protected static final LinkProperties createLinkProperties(final String canonicalURL, Activity activity) {
        LinkProperties linkProperties = null;
        try {
            linkProperties = new LinkProperties()
                    .setFeature("sharing");

            linkProperties.addControlParameter("$desktop_url", canonicalURL);
            linkProperties.addControlParameter("$android_deepview", "lanretia_period_tracker");
            linkProperties.addControlParameter("$ios_deepview", "lanretia_period_tracker");

            try {
                int id;

                id = LadyUtil.getResourceId(activity, "string", "app_title");
                final String APP_TITLE = activity.getResources().getString(id);

                id = LadyUtil.getResourceId(activity, "string", "GET_APP");
                final String GET_APP = activity.getResources().getString(id);

                linkProperties.addControlParameter("$appname", APP_TITLE);
                linkProperties.addControlParameter("$getapp", GET_APP);

            } catch (Exception e) {
                String error = "" + e;
                Log.d("Ixroro BranchUtil", " makeProperties xx=" + error);
            }
        } catch (Exception e) {
            String error = "" + e;
            Log.d("Ixroro BranchUtil", " makeProperties ex=" + error);
            linkProperties = null;
        }
        return linkProperties;
    }

    /**
     * Offers three preferred sharing options with the given title and description. Share results
     * go to the empty listener from createShareListener, and any exception is swallowed.
     */
    protected static final void showShareSheet(Activity activity, final String title, final String description, final BranchUniversalObject universalObject, final LinkProperties linkProperties) {
        try {
            final ShareSheetStyle shareSheetStyle = new ShareSheetStyle(activity, title, description)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER);

            universalObject.showShareSheet(
                    activity,
                    linkProperties,
                    shareSheetStyle,
                    createShareListener(universalObject));

        } catch (Exception e) {
        }
    }
}

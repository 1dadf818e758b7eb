// Stand-in for the Branch deep-linking SDK content object: holds the canonical URL and metadata,
// and shares a plain link through Android's own chooser (ACTION_SEND, text/plain). Nothing is
// indexed or sent to any server.
package io.branch.indexing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private String canonicalUrl;
    private final HashMap<String, String> metadata = new HashMap<String, String>();

    public BranchUniversalObject() {
    }

    /** The identifier is not used by this stand-in (the app also stores it as a metadata key). */
    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        return this;
    }

    public BranchUniversalObject setCanonicalUrl(String canonicalUrl) {
        this.canonicalUrl = canonicalUrl;
        return this;
    }

    /** Nothing is indexed. */
    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        return this;
    }

    /** Not used: the share text comes from the ShareSheetStyle. */
    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    /** Not used: the share text comes from the ShareSheetStyle. */
    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    /** Not used: the plain-text share carries no image. */
    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Starts Android's chooser for an ACTION_SEND text/plain intent: subject is the style's title,
     * text is the style's body followed by a link made from the canonical URL (or, without one,
     * the link properties' "$desktop_url") with the metadata as query parameters.
     */
    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style, Branch.BranchLinkShareListener callback) {
        String base = canonicalUrl;
        if (base == null && linkProperties != null) base = linkProperties.getControlParams().get("$desktop_url");
        String link = null;
        if (base != null) {
            Uri.Builder builder = Uri.parse(base).buildUpon();
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            link = builder.build().toString();
        }
        String title = style == null ? null : style.getMessageTitle();
        String body = style == null ? null : style.getMessageBody();
        String text = body == null ? link : (link == null ? body : body + " " + link);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        activity.startActivity(Intent.createChooser(send, title));
        if (callback != null) callback.onShareLinkDialogLaunched();
    }
}

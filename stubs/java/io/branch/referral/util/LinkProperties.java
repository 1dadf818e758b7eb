// Stand-in for the Branch deep-linking SDK link properties: a plain holder of control parameters.
package io.branch.referral.util;

import java.util.HashMap;

public class LinkProperties {

    private final HashMap<String, String> controlParams = new HashMap<String, String>();

    public LinkProperties() {
    }

    /** The feature label is not used by this stand-in. */
    public LinkProperties setFeature(String feature) {
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public HashMap<String, String> getControlParams() {
        return controlParams;
    }
}

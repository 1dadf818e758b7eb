// Stand-in for the vipos in-app billing purchase record. The billing stand-in never reports a
// purchase, so no instance is ever made; the type exists for the callers' signatures.
package com.vipos.viposlib.billing;

public class Purchase {

    private Purchase() {
    }

    public String getSku() {
        return null;
    }

    /** Never 0 (purchased). */
    public int getPurchaseState() {
        return 1;
    }

    public long getPurchaseTime() {
        return 0L;
    }

    public String getDeveloperPayload() {
        return null;
    }

    public String getToken() {
        return null;
    }
}

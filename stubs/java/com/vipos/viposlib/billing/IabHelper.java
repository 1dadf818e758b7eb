// Stand-in for the vipos in-app billing helper: a billing service that always answers UNPAID.
// Setup succeeds, the inventory holds no purchases, and every purchase flow ends with a
// non-success result and a null Purchase. Nothing here can make a purchase succeed.
package com.vipos.viposlib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

    /** Response code this stand-in gives a purchase flow: billing unavailable. */
    static final int BILLING_UNAVAILABLE = 3;
    /** Response code this stand-in gives a consume request: item not owned. */
    static final int ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** The key is not used: this stand-in verifies nothing because it never reports a purchase. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) listener.onIabSetupFinished(new IabResult(0, "Setup successful (stand-in, no billing)."));
    }

    /** Answers with an empty inventory: no purchases, no SKU details. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        if (listener != null) listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful (empty)."), new Inventory());
    }

    /** Never buys anything: the listener gets a failure result and a null Purchase. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Billing unavailable"), null);
    }

    /** No purchase activity is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is owned, so there is nothing to consume. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) listener.onConsumeFinished(purchase, new IabResult(ITEM_NOT_OWNED, "Item not owned"));
    }

    /** Holds no service connection, so there is nothing to release. */
    public void dispose() {
    }
}

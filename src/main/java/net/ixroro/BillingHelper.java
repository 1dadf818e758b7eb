/*
 * Drives in-app billing for two products through IabHelper and reports each outcome as a local
 * broadcast whose text fields are joined by "<:>". init decrypts the public key with the given
 * payload and starts setup; on success it queries the inventory with price details, stores owned
 * purchases and broadcasts the prices. launchPurchase starts a purchase flow, and its result
 * arrives only when the activity forwards onActivityResult to handleActivityResult, which reaches
 * purchaseListener. All state is static, so init must run before any purchase, and dispose drops
 * the helper and the activity for every caller.
 */
package net.ixroro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.vipos.viposlib.billing.IabHelper;
import com.vipos.viposlib.billing.IabResult;
import com.vipos.viposlib.billing.Inventory;
import com.vipos.viposlib.billing.Purchase;
import com.vipos.viposlib.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public final class BillingHelper {
	
	/**
	 * Parallel to productCodes: the product at index i uses productCodes[i] as its request code
	 * and as the code in broadcast messages.
	 */
	protected final static String[] productIds = new String[] { "net.wchr.ixroro_stopads", "net.wchr.ixroro_pro"};
	protected final static int[] productCodes = new int[] { 100, 101 }; 
	protected static boolean retryAllowed = false;
	/**
	 * Filled per product index by each inventory query and read by consumePurchase, so it stays
	 * null until the first query succeeds.
	 */
	protected static Purchase[] purchases = null;
	protected static SkuDetails[] skuDetails = null;
	protected static boolean fetchDetails = true;
	public static boolean isReady = false;
	public static String developerPayload = null;
	protected static int pendingProductCode = 0;
	
	private static Activity activity = null;
	private static IabHelper billingHelper = null;
	private static boolean silent = false;
	
	protected static final String getPublicKey(final String payload) {
		String s = null;
		// Any decryption failure yields null, and init then starts no billing setup.
		try { s = AesUtil.decrypt("386AA7D723CAB973C3A6F863E8B52F8BD43729F6FA67D5CE5C6BF28033DFCB6BCFA41D891334A422B4707D22543876586F05A8AD569F9CF3F50318A9C2B941E16D8CE31A3BF475DF44615AFDA2C0825EF2746640A41E7A49B60C2F358836116E33C0DF0953649FA334C6EA328C87E4100258151AD3D62028A575E5AF0FAF588417F6C7D0BCE74AD51BEADEA56DE37CBF7809795C82EECACE144CAC6660F924958DB708B1C30D9B0D238B816083D00F6DACFB5152738D05CC0D81457C0EA26AEC46F29630298E8DE3456CD99E29B90CCADE2AAB75DF119C7C260A7F0E029E35315AD67B95A49008A0D0E46CCEC7FD3A72E4DCB284A8939CBBF1F645E13CF05099DE92A67FB976CFE522C9B4106A762E18151DFFCC4251FA8EB6DEF6637EB0B8B3B809E548A4C0A19350C4FE1B13C27C284C34DA2465B71CE24CF05C2CEA20435175F253672EA9232A84759BD7AB0E3D571C7E8BEB9440AF7B26DDAAD83A20EBB787382256E19AA30865EF5453BE957A1F9EA0AF9A7AC1B6A20C566EBC6F2D69D7BCF79DF964734025614EF559E6CB30CAEC9FF825EE9B417B68999FB6D413426F", payload); } catch (Exception e) {};	
		return s;
	}
	
	public static void dispose() {
		try {
			if (billingHelper != null) billingHelper.dispose();
			billingHelper = null;
			activity = null;
		} catch (Exception e) {}
	}
	
	/**
	 * Consumes the stored purchase for a product index; an index of -1 or out of range, or an
	 * index with no stored purchase, does nothing.
	 */
	protected static void consumePurchase(final int productIndex) {
		try {
			if (billingHelper != null && isReady && productIndex >= 0 && productIndex < productIds.length) {
				Purchase p = purchases[productIndex];
				if (p != null) billingHelper.consumeAsync(p, consumeListener);
			}
		} catch (Exception e) {}
	}
	
	protected static final void broadcastPurchaseError(int productCode, String error, final int code, final Purchase purchase) {
		try {
			int idx = -1;
			for (int i = 0; i < BillingHelper.productIds.length; i++) {
				if (productCode == BillingHelper.productCodes[i]) {
					idx = i;
					break;
				}
			}
			// Response code 7 causes the stored purchase of that product to be consumed and
			// replaces the error text with ERR_CONSUME; for example, product code 101 gives
			// "0<:>101<:>ERR_CONSUME".
			if (code == 7) {
				consumePurchase(idx);
				error = "ERR_CONSUME"; 
			} 
			BillingHelper.broadcastPurchase(-1, "0<:>" + String.valueOf(productCode) + "<:>" + error);
		} catch (Exception e) {};
	}
	
	public static final void init(final Activity activity, final String payload, final boolean silent) {
		try {
			BillingHelper.activity = activity;
			BillingHelper.silent = silent;
			if (BillingHelper.activity == null) return;
			if (!silent) LadyUtil.showToastOnUiThread("Google Play ...", BillingHelper.activity);
			String key = getPublicKey(payload);
			if (key != null) {
				billingHelper = new IabHelper(BillingHelper.activity, key);
				billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() { 
					@Override
					public void onIabSetupFinished(IabResult result) {
						try {
							if (billingHelper == null || result == null) return;	
							if (!result.isSuccess()) {
								handleSetupError(0);
							} else {
								// isReady and the payload are set before the inventory query, so
								// launchPurchase can run while that query is still pending.
								isReady = true;
								developerPayload = payload;
								List<String> productList = new ArrayList<String>();
								for (String product : productIds) productList.add(product); 
								billingHelper.queryInventoryAsync(true, productList, queryListener);	
							}
						} catch (Throwable e) {} 
					}
				});
			}
		} catch (Exception e) {}
	}
	
	protected static final void handlePurchase(final String productId, final Purchase purchase) {
		try {
			int state = purchase.getPurchaseState();
    		if (state == 0) {
    			String signatureB64 = purchase.getToken();
    			String purchaseTime = String.valueOf(purchase.getPurchaseTime());
    			String tmpPayload = purchase.getDeveloperPayload();
    			int idx = -1;
    			for (int i = 0; i < productIds.length; i++) {
    				if (productId.equals(productIds[i])) {
    					idx = i;
    					break;
					}
    			}
    			// Success message: "1<:>code<:>developer payload<:>purchase time<:>token"; any
    			// other purchase state goes out on the separate cancel broadcast.
    			broadcastPurchase(idx, "1<:>" + String.valueOf(productCodes[idx]) + "<:>" + tmpPayload + "<:>" + purchaseTime + "<:>" + signatureB64);
    		} else {
    			broadcastCancel(productId);
    		}
    	} catch (Exception e) { }
	}
	
	/**
	 * Returns true only when the IabHelper recognised and handled the result, and false when
	 * billing was never set up or has been cleared.
	 */
	public static boolean handleActivityResult(final int requestCode, int resultCode, Intent data) {
		try {
			return (billingHelper != null) ? billingHelper.handleActivityResult(requestCode, resultCode, data) : false; 
		} catch (Exception e) {}
		return false;
	}
	
	public static boolean launchPurchase(final int productIndex, final String payload) {
		try {
			if (isReady && productIndex >= 0 && productIndex < productIds.length) {
				String productId = productIds[productIndex];
				pendingProductCode = productCodes[productIndex];
				// A null payload keeps the one from init or from the previous launch;
				// purchaseListener later compares the returned purchase's payload with it.
				developerPayload = payload == null ? developerPayload : payload;
				// The product code doubles as the activity request code, so that same value must
				// reach handleActivityResult.
				billingHelper.launchPurchaseFlow(activity, productId, pendingProductCode, purchaseListener, developerPayload);
				return true;
			}
		} catch (Exception e) { dispose(); }
		return false;
	}
	
	protected static final void broadcastSetupError(final int code) {
		try { 
			// Setup error message is "-1<:>code", with "<:>" and AesUtil.lastError appended when
			// lastError is set.
			String gpError = AesUtil.lastError == null ? "" : "<:>"+ AesUtil.lastError;
			broadcastPurchase(-1, "-1<:>" + String.valueOf(code) + gpError); 	
		} catch (Exception e) {};
	}
	
	/**
	 * productIndex is not used, because the message itself names the product code. A null activity
	 * makes LocalBroadcastManager.getInstance throw, which is caught, so after dispose nothing is
	 * sent.
	 */
	protected static final void broadcastPurchase(final int productIndex, final String message) {
		try {
            Intent intent = new Intent("ViposBilling");
            intent.putExtra("product_id", message);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	    } catch (Exception e) {}
	}

	protected static final void broadcastCancel(final String productId) {
		try {
			String message = null; 
			int idx = -1;
			for (int i = 0; i < productIds.length; i++) {
				if (productId.equals(productIds[i])) {
					idx = i;
					break;
				}
			}
    		// Cancel message: "1<:>code<:>cancelled", sent under its own action rather than the
    		// purchase action.
    		message = "1<:>" + String.valueOf(productCodes[idx]) + "<:>cancelled";
            Intent intent = new Intent("ViposBillingCancel");
            intent.putExtra("product_id", message);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	protected static final void broadcastInventory(final String data) {
		try {
            Intent intent = new Intent("ViposBillingInit");
            intent.putExtra("data", data);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent); 
		} catch (Exception e) {}
	}
	
	// Handlers
	
	protected static final void handleSetupError(final int type) {
		try {
			// Clearing the helper makes later listener callbacks return early and makes
			// handleActivityResult return false.
			billingHelper = null;
			String msg = "Error Google Play";
			// type 0: setup failed, 1: inventory query failed
			if (type == 0) msg = "Error Google Play. Update your Google Play account.";
			if (!silent) LadyUtil.showToastOnUiThread(msg, activity);
		} catch (Exception e) {};
	}
	
	// Listeners
	
	static IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			try {
				if (billingHelper == null) return;
				if (result.isFailure()) {
					handleSetupError(1);
					return;
				} else {
					// The arrays are allocated once and then overwritten per index on each query,
					// so an entry returns to null when its product is no longer owned.
					if (purchases == null) purchases = new Purchase[productIds.length];
					if (fetchDetails && skuDetails == null) skuDetails = new SkuDetails[productIds.length];
					String data = "";
					for (int i = 0; i < productIds.length; i++) {
						String productId = productIds[i];
						purchases[i] = inventory.getPurchase(productIds[i]);
						if (fetchDetails) {
							skuDetails[i] = inventory.getSkuDetails(productId);
							// Appends "productId<:>price<:>" for each product, with an empty price
							// when no details came back. If neither product has details, the data
							// is "net.wchr.ixroro_stopads<:><:>net.wchr.ixroro_pro<:><:>"; with
							// fetchDetails false it is empty.
							data += productId + "<:>" + (skuDetails[i] == null ? "" : skuDetails[i].getPrice()) + "<:>";
						}
						// Each owned product is broadcast again as a purchase on every query, not
						// only right after it is bought.
						if (purchases[i] != null) handlePurchase(productId, purchases[i]);
					}
					broadcastInventory(data);
				}
			} catch (Exception e) {};
		}
	};
	
	static IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			try {
		    	int returnCode = result.getResponse();
		    	// A failed result may carry no purchase, so errors use pendingProductCode instead
		    	// of the product id.
		    	String productId = purchase == null ? "" : purchase.getSku();
		    	// Result -1005 ends the flow with no broadcast.
		    	if (returnCode == -1005) return;
				if (result.isFailure()) {
					Log.i("LanretiaBilling:", "onIabPurchaseFinished error purchasing: " + result);
					// Only a -1003 failure with retryAllowed set goes on to the payload check;
					// every other failure is broadcast as an error.
					if (returnCode != -1003 || !retryAllowed) {
						broadcastPurchaseError(pendingProductCode, result.getMessage(), result.getResponse(), purchase);
						return;	
					}	
				}
				String s = purchase.getDeveloperPayload();
				String p = developerPayload;
				// The purchase counts only if its developer payload matches the one sent by
				// launchPurchase; a mismatch is broadcast as "Invalid Transaction".
				if (s.equals(p)) { 
					handlePurchase(productId, purchase);
				} else {
					broadcastPurchaseError(pendingProductCode, "Invalid Transaction", result.getResponse(), purchase);
				}
			} catch (Exception e) {};
		}
	};
	
	static IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			try { 
				if (result.isSuccess()) {
					String productId = purchase.getSku();
					findProductIndex(productId);	
				}
			} catch (Exception e) {}
		}
	}; 
	
	protected static final void findProductIndex(final String productId) {
		try {
			int productIndex = -1;
			for (int i = 0; i < productIds.length; i++) {
				if (productId.equals(productIds[i])) {
					productIndex = i;
					break;
				}
			}
			switch (productIndex) {
			case 0: break;
			case 1: break;
			}
		} catch (Exception e) {}
	}
}

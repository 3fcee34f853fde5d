// Stand-in for the in-app billing helper (IabHelper sample code for Google Play billing v3). It
// binds to no Play billing service and answers UNPAID: setup succeeds, the inventory holds only
// what ownedSkus holds (which no main code fills), and a purchase never completes.
package com.quamevan.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Billing operations; every listener is called later on the main thread, as the service's
 * answers would be.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        public void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        public void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        public void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * SKUs the account owns. Only tests (in this package) add to it; the app itself never does,
     * so on its own it always sees nothing bought.
     */
    static final Set<String> ownedSkus = Collections.synchronizedSet(new LinkedHashSet<String>());

    private final Handler mHandler;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    public IabHelper(Context context, String base64PublicKey) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (ownedSkus) {
            for (String sku : ownedSkus) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        logDebug("Querying inventory.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * No purchase screen is opened: the flow ends at once as cancelled, with no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        logDebug("Purchase of " + sku + " is not available; reporting it cancelled.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            }
        });
    }

    /**
     * Always false: no purchase activity is ever started, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Answers not yet delivered are dropped.
     */
    public void dispose() {
        logDebug("Disposing.");
        mHandler.removeCallbacksAndMessages(null);
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }
}

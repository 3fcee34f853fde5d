// Stand-in for the in-app billing helper (IabHelper sample code for Google Play billing v3). It
// binds to no Play billing service and answers UNPAID: setup succeeds, the inventory holds only
// what ownedSkus holds (which no main code fills), and a purchase never completes.
package com.quamevan.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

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

    public IabHelper(Context context, String base64PublicKey) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * The stand-in has nothing to log.
     */
    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK));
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
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK), inventory);
            }
        });
    }

    /**
     * No purchase screen is opened: the flow ends at once as cancelled, with no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED), null);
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
        mHandler.removeCallbacksAndMessages(null);
    }
}

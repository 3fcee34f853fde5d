/*
 * Single shared wrapper around the in-app billing helper. setup creates the helper and starts it,
 * a successful setup triggers an inventory query, and a successful query keeps the inventory,
 * marks the manager available and tells the registered listener. Later calls use the kept
 * inventory to flag owned editions and use the helper to launch purchases and route activity
 * results. destroy releases the helper and clears availability.
 */
package com.quamevan.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quamevan.base.journal.model.IEdition;
import com.quamevan.common.utils.IabHelper;
import com.quamevan.common.utils.IabResult;
import com.quamevan.common.utils.Inventory;
import com.quamevan.common.utils.Purchase;

import java.util.ArrayList;

public class BillingManager implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {

    public static final String LOG_TAG = "BillingManager";

    public interface BillingAvailableListener {
        public void onBillingAvailable();
    }

    private static BillingManager instance = null;
    private static final String PUBLIC_KEY = "YOUR_PLAY_STORE_LICENSE_KEY";
    private static final int RC_REQUEST = 10001;

    private IabHelper mHelper;
    private Inventory mInventory;
    private BillingAvailableListener mBillingAvailableListener;

    private boolean mIsAvailable;

    private BillingManager() {
        super();
    }

    public void setup(Context context) {

        mHelper = new IabHelper(context, PUBLIC_KEY);
        mHelper.enableDebugLogging(true, LOG_TAG);

        // The result arrives in onIabSetupFinished, so isAvailable stays false until both setup
        // and the inventory query succeed.
        mHelper.startSetup(this);

    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // A failed setup stops here and billing stays unavailable; the null check covers destroy
        // having run before this callback arrived.
        if (result.isSuccess() && mHelper != null) {
            mHelper.queryInventoryAsync(this);
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isSuccess() && mHelper != null) {
            Log.d(LOG_TAG, "Query inventory was successful.");
            mInventory = inv;
            mIsAvailable = true;
            // A listener set after this point gets no call, so isAvailable has to be checked as
            // well.
            if (mBillingAvailableListener != null) {
                mBillingAvailableListener.onBillingAvailable();
            }
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False before setup or after destroy.
        return mHelper != null ? mHelper.handleActivityResult(requestCode, resultCode, data) : false;
    }

    public void destroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
            mIsAvailable = false;
        }
    }

    public void updatePurchases(ArrayList<IEdition> editions) {
        // mInventory is read without a check, so this needs a finished inventory query first;
        // editions are only ever set to bought, never reset.
        for (IEdition edition : editions) {
            Purchase purchase = mInventory.getPurchase(edition.getSku());
            if (purchase != null) {
                edition.setBought(true);
                Log.d(LOG_TAG, "Owned " + purchase.getSku());
            }
        }
        Log.d(LOG_TAG, "Updated edition purchases");
    }

    public void purchase(Activity activity, IEdition edition,
            IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
        if (mHelper != null) {
            // Before setup or after destroy nothing is launched and the listener is never called.
            mHelper.launchPurchaseFlow(activity, edition.getSku(), RC_REQUEST, purchaseFinishedListener);
        }
    }

    public void setBillingAvailableListener(BillingAvailableListener billingAvailableListener) {
        mBillingAvailableListener = billingAvailableListener;
    }
}

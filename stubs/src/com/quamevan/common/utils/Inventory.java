// Stand-in for the in-app billing helper's inventory class (IabHelper sample code for Google Play
// billing v3): the purchases an inventory query found.
package com.quamevan.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's owned products, by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * Null when the product is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

// Stand-in for the in-app billing helper's purchase class (IabHelper sample code for Google Play
// billing v3): one owned product.
package com.quamevan.common.utils;

/**
 * An owned product, known by its SKU.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

// Stand-in for the billing helper's record of a purchase (see IabHelper in this folder).
package com.selrorix.flashcards.util;

public class PurchaseInfo {
    private final String sku;

    public PurchaseInfo(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

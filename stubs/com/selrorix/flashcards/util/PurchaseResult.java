// Stand-in for the billing helper's result of a purchase (see IabHelper in this folder).
package com.selrorix.flashcards.util;

public class PurchaseResult {
    /** The store's response code for success; every other code is a failure. */
    public static final int RESULT_OK = 0;

    private final int response;
    private final String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != RESULT_OK;
    }

    @Override
    public String toString() {
        return "PurchaseResult: " + message + " (response: " + response + ")";
    }
}

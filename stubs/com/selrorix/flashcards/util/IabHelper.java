// Stand-in for the store's in-app billing helper: there is no store here, so it answers unpaid.
// Nothing in the app starts a purchase, so no activity result is its own, and it never reports a
// purchase: only a test's own call hands a PurchaseResult to a listener.
package com.selrorix.flashcards.util;

import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public IabHelper(Context context) {
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(PurchaseResult result, PurchaseInfo purchase);
    }

    /** True when the result belonged to a purchase this helper started; it starts none. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the store connection; the stand-in holds none. */
    public void dispose() {
    }
}

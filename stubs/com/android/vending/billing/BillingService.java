// Stand-in for the app store's billing service, which is not rebuilt here. Nothing can be paid
// through it: every purchase ends unpaid and no subscription is active. Only a test's own call to
// setSubscribed makes one active.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public final class BillingService {
    private static final Set<String> subscribed = new HashSet<String>();

    private BillingService() {
    }

    public static synchronized boolean isSubscribed(String productId) {
        return subscribed.contains(productId);
    }

    /** Returns whether the product was paid for: never, here. */
    public static boolean purchase(String productId) {
        return false;
    }

    /** For tests only. */
    public static synchronized void setSubscribed(String productId, boolean active) {
        if (active) {
            subscribed.add(productId);
        } else {
            subscribed.remove(productId);
        }
    }
}

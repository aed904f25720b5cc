package com.g123.activity;

import com.android.vending.billing.BillingService;

/** Asks the store's billing service whether a subscription of the app is active. */
public class InAppCheckQuery {
	public static final String SUBSCRIPTION_3_MONTHS = "subscription_3_months";
	public static final String SUBSCRIPTION_12_MONTHS = "subscription_12_months";

	public static boolean isSubscribed(String productId) {
		return BillingService.isSubscribed(productId);
	}
}

/*
 * Two subscription buttons share one click handler: the clicked button picks the product id,
 * BillingService.purchase is called with it, and the boolean it returns picks the status text.
 */
package com.g123.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.g123.birthdaycard.R;

/** The ad-free subscriptions (3 months, 12 months), bought through the store's billing service. */
public class InAppBillingActivity extends Activity implements View.OnClickListener {
	Button btn_subscribe_3_months, btn_subscribe_12_months;
	TextView tv_purchase_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp_billing);
		btn_subscribe_3_months = (Button) findViewById(R.id.btn_subscribe_3_months);
		btn_subscribe_12_months = (Button) findViewById(R.id.btn_subscribe_12_months);
		tv_purchase_status = (TextView) findViewById(R.id.tv_purchase_status);
		btn_subscribe_3_months.setOnClickListener(this);
		btn_subscribe_12_months.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the 3-month button maps to the 12-month product, so another view
		// given this listener would buy the 12-month plan.
		String productId = v == btn_subscribe_3_months ? InAppCheckQuery.SUBSCRIPTION_3_MONTHS : InAppCheckQuery.SUBSCRIPTION_12_MONTHS;
		// The call runs inside onClick on the main thread, and its result is shown at once.
		if (BillingService.purchase(productId)) {
			tv_purchase_status.setText("Thank you! Your subscription is active.");
		} else {
			tv_purchase_status.setText("The purchase was not completed.");
		}
	}
}

/*
 * Stand-in for the UnionPay payment plugin's pay page (com.unionpay.uppay.PayActivity). No bank can be
 * reached here, so the page answers unpaid: it finishes at once with the "pay_result" extra "cancel".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		setResult(RESULT_CANCELED, data);
		finish();
	}
}

/*
 * A BaseActivity subclass whose top and center view hooks both return null.
 */
package com.app.choumei.hairstyle.view;

import android.view.View;

public class ShoppingcartActivity extends BaseActivity {

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		return null;
	}

}

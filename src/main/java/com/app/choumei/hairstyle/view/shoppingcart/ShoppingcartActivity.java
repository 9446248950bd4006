/*
 * Screen that gives BaseActivity no content, because both view hooks return null.
 */
package com.app.choumei.hairstyle.view.shoppingcart;

import android.view.View;

import com.app.choumei.hairstyle.view.BaseActivity;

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

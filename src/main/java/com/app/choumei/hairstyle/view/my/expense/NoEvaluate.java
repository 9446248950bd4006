/*
 * Passes its arguments to HasEvaluate with the last one fixed at 1; all other behaviour is
 * inherited.
 */
package com.app.choumei.hairstyle.view.my.expense;

import android.content.Context;
import android.widget.TextView;

/**
 * 未评价的消费记录（costrecord，iscomment=1）：HasEvaluate for the other state.
 */
public class NoEvaluate extends HasEvaluate {

	public NoEvaluate(Context context, TextView unEvaluate, TextView hasEvaluate) {
		super(context, unEvaluate, hasEvaluate, 1);
	}
}

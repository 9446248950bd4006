/*
 * Relays every broadcast it receives to one registered callback and ignores the intent's contents.
 * When no callback is set, broadcasts are dropped.
 */
package com.app.choumei.hairstyle.view.my.ticket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Function:退款广播监听
 */
public class RefundReceiver extends BroadcastReceiver{

	/**
	 * A single listener; setting a new one replaces the old, and null stops forwarding.
	 */
	private OnFundRceiver onFundRceiver;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null!=onFundRceiver) {
			onFundRceiver.onFundReciver();
		}
	}
	
	public void setOnFundRceiver(OnFundRceiver onFundRceiver) {
		this.onFundRceiver = onFundRceiver;
	}



	/**
	 * Function:退款广播监听接口 
	 */
	public interface OnFundRceiver{
		void onFundReciver();
	}

}

package com.app.choumei.hairstyle.inject;

import android.content.Context;

import cn.com.dorlavo.anaf.inject.FBusinessHandle;

import com.app.choumei.hairstyle.business.EBusinessType;

import org.json.JSONObject;

/**
 * Receives the results of a RequestEntity sent through PortBusiness, on the main thread.
 */
public interface IBusinessHandle extends FBusinessHandle<EBusinessType> {

	@Override
	Context getContext();

	/**
	 * @param isCache
	 *            true for the cached copy of an earlier answer (ShowCacheAndNet requests)
	 */
	@Override
	void onSucceed(EBusinessType businessType, boolean isCache, JSONObject response, Object session);

	/**
	 * errorCode is the server's errcode, or the same text as errorInfo when the server could not
	 * be reached ("无法访问网络" without a network).
	 */
	@Override
	void onErrorResult(EBusinessType businessType, String errorCode, String errorInfo, Object session);

	/**
	 * The user cancelled the loading dialog.
	 */
	@Override
	void onCancel(EBusinessType businessType, Object session);
}

package cn.com.dorlavo.anaf.inject;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives the results of a request started through FPortBusiness. Every method is called on the
 * main thread.
 * 
 * @param <T>
 *            the business type of the requests
 */
public interface FBusinessHandle<T> {

	/**
	 * The page the request belongs to; the loading dialog is shown on it.
	 */
	Context getContext();

	/**
	 * @param isCache
	 *            true when the response is the cached copy of an earlier answer
	 */
	void onSucceed(T businessType, boolean isCache, JSONObject response, Object session);

	void onErrorResult(T businessType, String errorCode, String errorInfo, Object session);

	/**
	 * The user cancelled the loading dialog; the request's answer is dropped.
	 */
	void onCancel(T businessType, Object session);
}

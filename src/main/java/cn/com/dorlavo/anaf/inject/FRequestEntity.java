package cn.com.dorlavo.anaf.inject;

import android.content.Context;

import cn.com.dorlavo.anaf.model.bean.MyBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One request: its business type, the handle that gets the result and its params. Params whose
 * key starts with "_@" steer the framework and are not sent:
 * <ul>
 * <li>"_@url": the address (required)</li>
 * <li>"_@userAgent": the User-Agent header</li>
 * <li>"_@method": "GET" for a GET, POST otherwise</li>
 * <li>"_@isShowLoading": false for a request without the loading dialog (shown by default)</li>
 * <li>"_@cacheType": a FK.request.control.CacheType</li>
 * </ul>
 */
public class FRequestEntity<T> {

	protected T businessType;
	protected FBusinessHandle<T> iBusinessHandle;
	protected MyBean requestParam = new MyBean();
	/**
	 * Set for a list page after the first; null otherwise.
	 */
	protected ListRequestParams listRequestParams;

	List<byte[]> imageBytes = new ArrayList<byte[]>();
	List<String> imageFilePaths = new ArrayList<String>();

	public FRequestEntity(T businessType, FBusinessHandle<T> iBusinessHandle) {
		this(businessType, iBusinessHandle, null);
	}

	public FRequestEntity(T businessType, FBusinessHandle<T> iBusinessHandle,
			ListRequestParams listRequestParams) {
		this.businessType = businessType;
		this.iBusinessHandle = iBusinessHandle;
		this.listRequestParams = listRequestParams;
	}

	/**
	 * Called by FPortBusiness just before the request is built, to complete the params.
	 */
	public void onStartBusiness() {
	}

	public MyBean getRequestParam() {
		return requestParam;
	}

	public T getBusinessType() {
		return businessType;
	}

	public Context getContext() {
		return iBusinessHandle == null ? null : iBusinessHandle.getContext();
	}

	/**
	 * An image sent as a file part of a multipart request.
	 */
	public void addImageByteParam(byte[] imageBytes) {
		if (imageBytes != null) {
			this.imageBytes.add(imageBytes);
		}
	}

	/**
	 * An image file sent as a file part of a multipart request.
	 */
	public void addImageFilePathParam(String imageFilePath) {
		if (imageFilePath != null) {
			this.imageFilePaths.add(imageFilePath);
		}
	}

	/**
	 * Paging: the response of the pages loaded so far and the key of its list. The framework
	 * appends the next page's list to the same JSONArray of lastRsponse and hands lastRsponse on
	 * as the response.
	 */
	public static class ListRequestParams {
		public JSONObject lastRsponse;
		public String listKey;

		public ListRequestParams(JSONObject lastRsponse, String listKey) {
			this.lastRsponse = lastRsponse;
			this.listKey = listKey;
		}
	}
}

/*
 * Request entity that, just before a business call starts, puts a user agent and the target URL
 * into requestParam; the URL joins UrlConst parts, cutPath and the business type.
 */
package com.app.choumei.hairstyle.inject;

import android.text.TextUtils;

import cn.com.dorlavo.anaf.inject.FRequestEntity;

import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;

public class RequestEntity extends FRequestEntity<EBusinessType> {

    public static final String jsonParamKey = "p";

    /**
     * Empty by default, so the URL gets no extra segment unless setUrlCut runs before
     * onStartBusiness.
     */
    private String cutPath = "";

    public RequestEntity(EBusinessType businessType, IBusinessHandle iBusinessHandle) {
        super(businessType, iBusinessHandle);
    }

    public RequestEntity(EBusinessType businessType, IBusinessHandle iBusinessHandle, ListRequestParams params) {
        super(businessType, iBusinessHandle, params);
    }

    public void setUrlCut(String cutPath) {
        this.cutPath = cutPath;
    }

    @Override
    public void onStartBusiness() {
        // Drops the cache-type entry when a list request already has a previous response.
        if (listRequestParams != null && listRequestParams.lastRsponse != null) {
            requestParam.remove("_@cacheType");
        }
        String userAgent = System.getProperty("http.agent");
        // Keeps everything before the first ")" and closes the parentheses again with a Uatoken
        // entry: X (A; B) with agent t becomes X (A; B; Uatoken t), or X (A; B; Uatoken ) with no
        // agent. An agent string with no ")" makes substring throw.
        userAgent = userAgent.substring(0, userAgent.indexOf(")"));
        if (TextUtils.isEmpty(LocalBusiness.getInstance().getAgent(getContext())))
            userAgent += "; Uatoken )";
        else
            userAgent += "; Uatoken " + LocalBusiness.getInstance().getAgent(getContext()) + ")";
        requestParam.put("_@userAgent", userAgent);
        requestParam.put("_@url", UrlConst.getPortUrl() + cutPath + businessType + UrlConst.getUrls());
    }
}

/*
 * Singleton that fills a ResponseEntity from a raw response string and replaces long error
 * messages with a fixed text for display.
 */
package com.app.choumei.hairstyle.inject;

import cn.com.dorlavo.anaf.inject.FPortBusiness;
import cn.com.dorlavo.anaf.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PortBusiness extends FPortBusiness {

    private PortBusiness() {

    }

    private static PortBusiness instance;

    public static PortBusiness getInstance() {
        if (instance == null) {
            instance = new PortBusiness();
        }
        return instance;
    }

    @Override
    protected void buildResponseEntity(final ResponseEntity responseEntity, String json)
            throws JSONException {
        // If the text has no "{", indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which is not a JSONException.
        try {// 有些响应在JSON之前带有前缀，解析失败时从第一个“{”开始重试
            responseEntity.response = new JSONObject(json);
        } catch (JSONException e) {
            String msg = json.substring(json.indexOf("{"));
            responseEntity.response = new JSONObject(msg);
        }
        // A missing or non-numeric result reads as 0. For {"result":0,"errcode":4,"msg":"m"},
        // isSucceed is false, errorInfo is m and errorCode becomes "4".
        String is = responseEntity.response.optInt("result") + "";
        responseEntity.errorCode = is;
        responseEntity.isSucceed = responseEntity.errorCode.equals("1");
        if (!responseEntity.isSucceed) {
            responseEntity.errorInfo = responseEntity.response.optString("msg");
            is = responseEntity.response.optInt("errcode") + "";
            responseEntity.errorCode = is;
        }

        // Sets the shared flag to true and leaves it so, which means the check below always
        // passes.
        LogUtil.isShowLog = true;
        if (LogUtil.isShowLog) {
            LogUtil.d("net", "responseEntity.errorCode=" + responseEntity.errorCode + "  responseEntity.isSucceed="
                    + responseEntity.isSucceed);
        }
    }

    @Override
    protected String getErrorInfo(String msg) {
        String s = msg;
        // Messages of 15 characters or fewer pass through unchanged; a longer one, such as a
        // 20-character exception text, becomes a fixed cannot-connect message.
        if (msg.length() > 15)
            s = "无法连接服务器！";
        return s;
    }
}

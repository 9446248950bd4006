/*
 * Holds app-wide user and session state in static fields and a lazily created singleton, and wraps
 * two server requests. requestMsg and requestComment each build a RequestEntity around an
 * anonymous IBusinessHandle, fill its parameter bean and hand it to PortBusiness. The inner handle
 * passes success on to the caller's handle and has empty error and cancel bodies. Login state is
 * read from UserPreference, and setStar turns a numeric score string into star drawables on a row
 * of views.
 */
package com.app.choumei.hairstyle.business;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UserPreference;

import org.json.JSONObject;

import java.math.BigInteger;

public class LocalBusiness {

    private static final String TAG = "LoginBusiness";
    private static LocalBusiness localBusiness;
    public static final int GET_PICTURE_FROM_LOCAL = 10;
    public static final int SAVE_SUCCESS = 6;
    public static final int SAVE_FAILURE = 5;
    public static String currentMale = "Female";

    /*收藏状态*/
    public static final int COLLECTION_NO = 0;
    public static final int COLLECTION_YES = 1;
    public static final int COLLECTION_NO_LOGIN = 2;

    /*收藏操作类型add，del*/
    public static final String COLLECTION_ADD = "add";
    public static final String COLLECTION_DEL = "del";

    public double latitude;
    public double longitude;
    public static JSONObject cityData;

    public static final int COMMENT_MAX_LENGTH = 5000;



    public static final int PAY_UUPAY = 0;
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;

    public static int CurrentUserAllMsgNum = 0;//当前用户消息总数
    /**
     * Indexes 0 to 3 hold pcmnum, prsnum, colnum and notnum from the last messagenum reply, as
     * requestMsg writes them.
     */
    public static int CurrentUserMsgNumArray[] = new int[4]; //当前用户的各个消息数
    public static String CurrentUserProtraitUrl = "";//当前用户头像地址
    public static String MyLocation = "";
    public static String city = "";
    public static String region = "";


    public final static int CHANGE_HAIR_RECYCLE_FLAG = 555;

    public static final int UPATE_HAIR_TRYON = 4;

    //当前是从网络下载还是从assets目录下获取
    public static final int UPDATE_HAIR_FROM_ASSET= 6;
    public static final int ACCESS_DATA_BY_INTERNET= 5;

    //当前分享的健康宝典连接
    public static String UserDiagnoseBookShareImgUrl = "";
    //当前的宝典回调链接
    public static String UserDiagnoseBookCallBackUrl = "";
    /**
     * Creates the instance on the first call and again after exit has cleared it.
     */
    public static LocalBusiness getInstance(){
        if(localBusiness==null){
            localBusiness = new LocalBusiness();
        }
        return localBusiness;
    }

    /**
     * Clears only the singleton reference. The static counters, URLs and location strings keep
     * their values.
     */
    public void exit(){
        localBusiness = null;
    }
    /**
     * Shows str as a toast unless exception is "500" or "304", in which case nothing is shown. A
     * null exception still shows the toast, because equals is called on the literals.
     */
    public void setNoConnection(Context context, String exception, String str){
        if(!"500".equals(exception) && !"304".equals(exception)){
            DialogUtils.showToast(context, str);
        }
    }

    public String getUserId(Context context) {
        return UserPreference.getUserId(context);
    }
    public String getAgent(Context context){
        return UserPreference.getAgent(context);
    }
    /**
     * Counts as logged in when the stored user id is neither null nor empty.
     */
    public boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getUserId(context));
    }

    public void logout(Context context) {
        UserPreference.clearUser(context);
    }

    /**
     * Returns at once when no user is logged in. On success it copies sum and the four per-kind
     * counts from the data object into the static counters before it calls the caller's handle, so
     * that handle already sees the new values. With a null handle, only the counters are updated.
     */
    public void requestMsg(final Context context, final IBusinessHandle handle){
        if(!LocalBusiness.getInstance().isLogin(context)){
            return;
        }
        RequestEntity requestEntity = new RequestEntity(EBusinessType.messagenum,new IBusinessHandle() {

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onSucceed(EBusinessType businessType, boolean isFromCache,
                                  JSONObject obj, Object tagObject) {
                JSONObject msgObject = obj.optJSONObject("data");
                CurrentUserAllMsgNum = msgObject.optInt("sum");
                CurrentUserMsgNumArray[0] = msgObject.optInt("pcmnum");
                CurrentUserMsgNumArray[1] = msgObject.optInt("prsnum");
                CurrentUserMsgNumArray[2] = msgObject.optInt("colnum");
                CurrentUserMsgNumArray[3] = msgObject.optInt("notnum");
                if(handle != null){
                    handle.onSucceed(businessType, isFromCache, obj, tagObject);
                }
            }

            @Override
            public void onErrorResult(EBusinessType businessType,
                                      String exception, String str, Object tagObject) {

            }

            @Override
            public void onCancel(EBusinessType businessType, Object tagObject) {

            }
        });
        requestEntity.setUrlCut(BusinessCut.Mcmmessage);
        MyBean requestParam = requestEntity.getRequestParam();
        requestParam.put("devicetype", 1);
        requestParam.put("user_id", getUserId(context));
        // Sends the request with _@method set to GET and _@isShowLoading set to false.
        // requestComment sets no method and lets its caller choose the loading flag.
        requestParam.put("_@method", "GET");
        requestParam.put("_@isShowLoading", false);
        PortBusiness.getInstance().startBusiness(requestEntity, null);
    }

    /**
     * Leaves optional parameters out of the request: an empty salonid or itemid, num equal to -1,
     * and page below 1. For example, num -1 and page 0 send only the ids and the loading flag.
     * Unlike requestMsg, it does not check login.
     */
    public void requestComment(final Context context, final IBusinessHandle handle, String salonid, String itemid, int num, int page, boolean isShowLoading){
        RequestEntity requestEntity = new RequestEntity(EBusinessType.commentlist,new IBusinessHandle() {

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onSucceed(EBusinessType businessType, boolean isFromCache,
                                  JSONObject json, Object tagObject) {
                if(handle != null){
                    handle.onSucceed(businessType, isFromCache, json, tagObject);
                }
            }

            @Override
            public void onErrorResult(EBusinessType businessType,
                                      String exception, String str, Object tagObject) {

            }

            @Override
            public void onCancel(EBusinessType businessType, Object tagObject) {

            }
        });
        requestEntity.setUrlCut(BusinessCut.Salon);
        MyBean requestParam = requestEntity.getRequestParam();
        if(!TextUtils.isEmpty(salonid)){
            requestParam.put("salonid", salonid);
        }
        if(!TextUtils.isEmpty(itemid)){
            requestParam.put("itemid", itemid);
        }
        if(num != -1){
            requestParam.put("num", num);
        }
        if(page >= 1){
            requestParam.put("page", page);
        }
        requestParam.put("_@isShowLoading", isShowLoading);
        PortBusiness.getInstance().startBusiness(requestEntity, null);
    }

    /**
     * Fills starViews from a score string. The integer part, capped at 5, sets that many full
     * stars. If there is a fractional part and there are fewer than 5 full stars, the next view
     * gets a half star when the fraction is non-zero and an empty star otherwise. For "3.5": count
     * is 3, views 0 to 2 are full and view 3 is half. Later views are left unchanged. A string
     * that does not parse, or a value of 0 or less, changes nothing.
     */
    public void setStar(String parkData, View[] starViews){
        double parkBigData = 0d;
        try {
            parkBigData = Double.parseDouble(parkData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(parkBigData > 0d){
            String[] array = parkData.split("\\.");
            // Taking min with 5 before intValue caps large integer parts, so "999.0" gives a count
            // of 5.
            int count = new BigInteger(array[0]).min(BigInteger.valueOf(5)).intValue();
            if(count > 0){
                if(count > 5){
                    count = 5;
                }
                for(int i = 0 ; i < count ; i++){
                    starViews[i].setBackgroundResource(R.drawable.tongyong_star_pressed);
                }
            }
            if(array.length > 1){
                // signum is 1 for any non-zero fraction digits, such as "5" in "3.5", and 0 for
                // "0" or "00".
                int biger = new BigInteger(array[1]).signum();
                // With 5 full stars there is no next view to mark, and this check also keeps
                // starViews[count] in range for a five-view row.
                if(count < 5){
                    if(biger > 0){
                        starViews[count].setBackgroundResource(R.drawable.tongyong_halfstar);
                    }else{
                        starViews[count].setBackgroundResource(R.drawable.tongyong_star_normal);
                    }
                }
            }
        }
    }

}

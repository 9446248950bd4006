/*
 * Holds URL path segments, each ending in a slash, that request code passes to setUrlCut to choose
 * a server module; in LocalBusiness, requestMsg uses Mcmmessage and requestComment uses Salon.
 */
package com.app.choumei.hairstyle.business;

public class BusinessCut {
	public final static String WECHAT = "wechat/wx/";
	public final static String Event = "Event/";
	public final static String Mcmnewphotos = "Mcmnewphotos/";
	public final static String Mcmnewtopic = "Mcmnewtopic/";

	public final static String Order = "Order/";
	public final static String Myorder = "Myorder/";
	public final static String Mcmmessage = "Mcmmessage/";
	public final static String Mcmperson = "Mcmperson/";
	public final static String person = "Person/";
	public final static String Salon = "Salon/";
	public final static String Salonitem = "Salonitem/";
	public final static String Fundflow = "Fundflow/";
	public final static String Userlogin = "Userlogin/";
	public final static String uppay = "bank/index/";
}

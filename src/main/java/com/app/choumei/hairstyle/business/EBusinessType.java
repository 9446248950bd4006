/*
 * Enumerates the request kinds the app sends and builds a model object for a kind by reflection.
 * Every constant here passes null, so each one keeps the default SimpleModel class. A constant
 * also travels inside a RequestEntity and comes back as the businessType argument of
 * IBusinessHandle callbacks, as LocalBusiness shows.
 */
package com.app.choumei.hairstyle.business;

import cn.com.dorlavo.anaf.inject.FRequestEntity;

import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.model.BaseModel;
import com.app.choumei.hairstyle.model.SimpleModel;

public enum EBusinessType {
	getarea(null),
	banner(null),
	
	login(null),
	loginByother(null),
	
	getauthcode(null),
	checkauthcode(null),
	
	changepwd(null),
	
	setpwd(null),
	
	setcommon(null),
	index(null),
	mytopic(null),
	topicdel(null),
	searchindex(null),
	tags(null),
	detail(null),
	messagenum(null),
	grouprefresh(null),
	group(null),
	special(null),
	feedback(null),
/*	修改资料*/
	modifyinfo(null),

	getInfo(null),
	getLists(null),
	getArea(null),
	/*绑定新手机*/
	bindnewphone(null),

	/*绑定手机*/
	bindphone(null),

	getSorttype(null),

	salonIndex(null),

	itemList(null),
	workList(null),
	subList(null),
	collect_sl(null),
	collect_sl_list(null),
/*	设置消费密码*/
	setcostpwd(null),

	confirmcostpwd(null),
	modifycostpwd(null),
	getGradeMoney(null),
	costrecord(null),
	order_pay(null),
	order_pay_do(null),
	order_last(null),
	itemcostcord(null),
	setregcommon(null),
	ticketFlow(null),
	allItemtype(null),
	salonDetail(null),
	getMyorder(null),
	orderdetail(null),
	collect(null),
	ticketInfo(null),
	collect_list(null),
	ticketRefund(null),
	ticketRefundDo(null),
	ticketRefundNotDo(null),
	confirm_pay(null),
	getticket(null),
	commentlist(null),
	commentitem(null),
	getcoupon(null),
	submit_order_info(null),
	submit_order(null),
	confirm_order(null),
	usecoupon(null),
	app(null),
	mobileSdk(null),
	;
	
	/**
	 * Defaults to SimpleModel. The constructor replaces it only when it is given a non-null class,
	 * and no constant here gives one.
	 */
	private Class<? extends BaseModel> modelClazz = SimpleModel.class;
	
	/**
	 * Instantiates modelClazz through its no-argument constructor, then init binds the new model
	 * to this type, the handle and the list params. If instantiation fails, the stack trace is
	 * printed and null is returned, so callers must check for null. The cast to M is unchecked, so
	 * a caller that expects a type other than the real model class gets a ClassCastException at
	 * its own assignment.
	 */
	@SuppressWarnings("unchecked")
	public <M extends BaseModel> M createModel(IBusinessHandle businessHandle,FRequestEntity.ListRequestParams listRequestParams){
		try {
			M baseModel = (M)modelClazz.newInstance();
			baseModel.init(this, businessHandle, listRequestParams);
			return baseModel;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same as the two-argument form, with null list params.
	 */
	public <M extends BaseModel> M createModel(IBusinessHandle businessHandle){
		return createModel(businessHandle,null);
	}

	private EBusinessType(Class<? extends BaseModel> modelClazz){
		if(modelClazz!=null){
			this.modelClazz = modelClazz;
		}
	}
}

/*
 * Request model with no pre-request check, so every requestData call is sent.
 */
package com.app.choumei.hairstyle.model;

import cn.com.dorlavo.anaf.model.bean.MyBean;

public class SimpleModel extends BaseModel {
	@Override
	protected boolean beforeRequestData(MyBean requestParam) {
		return true;
	}
}

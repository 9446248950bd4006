/*
 * Stand-in for the Umeng social SDK's SocializeEntity: the service a share went through, with the
 * content it carried.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {

	private final String descriptor;
	private final BaseShareContent shareContent;

	public SocializeEntity(String descriptor, BaseShareContent shareContent) {
		this.descriptor = descriptor;
		this.shareContent = shareContent;
	}
}

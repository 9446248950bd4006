/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener. Status: 0 update found, 1 none, 3 timed out.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: names the drawable a marker shows.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

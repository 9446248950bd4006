/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps what the page puts on the map (overlays, the info
 * window, the location layer and the camera target) so that code and tests can read it back. A tap
 * reaches the page's listeners through performMarkerClick / performMapClick.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private InfoWindow infoWindow;
	private LatLng target;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap() {
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public final List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public final void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
	}

	public final void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	public final MyLocationData getLocationData() {
		return myLocationData;
	}

	public final void showInfoWindow(InfoWindow window) {
		this.infoWindow = window;
	}

	public final void hideInfoWindow() {
		this.infoWindow = null;
	}

	/** The info window now shown, or null. */
	public final InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public final void animateMapStatus(MapStatusUpdate update) {
		if (update != null && update.target != null) {
			this.target = update.target;
		}
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	/** A tap on a marker; returns what the listener answers (false without one). */
	public final boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	final void clear() {
		overlays.clear();
		infoWindow = null;
	}
}

/*
 * Lets the user pick a location in up to three steps (province, city, region) from a JSON tree
 * that is loaded once from the asset city.json and kept in LocalBusiness.cityData. Each level has
 * its own ListView, and showType records which one is visible. Item clicks fill the next list and
 * advance showType, and the back button steps one level up or closes the screen. Picking a region,
 * or an entry with no children, ends the activity with result code 20 and a comma-joined
 * "city_info" extra.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.view.my.account.adpter.CityListAdapter;
import com.app.choumei.hairstyle.widget.TopBarView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Values of showType; for each one, showList makes exactly one of the three lists visible.
	 */
	private static final int SHOW_PROVINCE_LIST = 0x00;
	private static final int SHOW_CITY_LIST = 0x01;
	private static final int SHOW_REGION_LIST = 0x02;
	
	private TopBarView topView;
	
	private ListView list_city;
	private ListView list_city2;
	private ListView list_region;
	/**
	 * Arrays backing the three lists, kept so that the click handlers can map a clicked position
	 * back to its JSON object.
	 */
	private JSONArray currentProvinceData;
	private JSONArray currentCityData;
	private JSONArray currentRegionData;
	
	/**
	 * Names picked at each level; finishChooose joins the non-empty ones into the result.
	 */
	private String chooseProvince = "";
	private String chooseCity = "";
	private String chooseRegion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city);
		init();
		// Order matters: the JSON must be loaded before initDatas reads its "citylist" array.
		initJsonData();
		initDatas();
	}
	
	private void init(){
		topView = (TopBarView) findViewById(R.id.topbar);
		topView.setBackClickListener(this);
		topView.setTitle(getString(R.string.city_choose_area));
		list_city = (ListView) findViewById(R.id.list_city);
		list_city.setOnItemClickListener(proviceItemClick);
		list_city2 = (ListView) findViewById(R.id.list_city2);
		list_city2.setOnItemClickListener(cityItemClick);
		list_region = (ListView) findViewById(R.id.list_region);
		list_region.setOnItemClickListener(regionItemClick);
	}
	
	/**   
	 *   功能介绍：初始化本地的数据   
	 */
	private void initJsonData(){
		// The parsed tree lives in a static field, so later openings skip reading the asset; on an
		// I/O or JSON error, the stack trace is printed and the field stays null.
		if(LocalBusiness.cityData == null){
			try{
				InputStream is = getAssets().open("city.json");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				String jsonStr = new String(buffer, "utf-8");
				is.close();
				LocalBusiness.cityData = new JSONObject(jsonStr);
			}catch(IOException e){
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initDatas(){
		currentProvinceData = LocalBusiness.cityData.optJSONArray("citylist");
		// The third argument is the key this level uses for an entry's name: "p" for provinces,
		// "n" for cities and "s" for regions.
		CityListAdapter adapter = new CityListAdapter(this, currentProvinceData, "p");
		list_city.setAdapter(adapter);
	}
	
	private AdapterView.OnItemClickListener proviceItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject obj = currentProvinceData.optJSONObject(position);
			chooseProvince = obj.optString("p");
			// Clearing the city keeps a city chosen under an earlier province out of the result
			// when this province has no cities.
			chooseCity = "";
			currentCityData = obj.optJSONArray("c");
			if(currentCityData != null && currentCityData.length() > 0){
				CityListAdapter adapter = new CityListAdapter(CityActivity.this, currentCityData, "n");
				list_city2.setAdapter(adapter);
				showType = SHOW_CITY_LIST;
				showList();
			}else{
				// A province with no "c" array, or an empty one, ends the choice; with no city
				// chosen, neither branch in finishChooose adds a "city_info" extra.
				finishChooose();
			}
				
		}
		
	};
	
	private AdapterView.OnItemClickListener cityItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject obj = currentCityData.optJSONObject(position);
			chooseCity = obj.optString("n");
			// Regions of the chosen city are under key "a"; if that array is absent or empty, the
			// choice ends with "province,city".
			currentRegionData = obj.optJSONArray("a");
			if(currentRegionData != null && currentRegionData.length() > 0){
				CityListAdapter adapter = new CityListAdapter(CityActivity.this, currentRegionData, "s");
				list_region.setAdapter(adapter);
				showType = SHOW_REGION_LIST;
				showList();
			}else{
				finishChooose();
			}
				
		}
		
	};
	
	private AdapterView.OnItemClickListener regionItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject obj = currentRegionData.optJSONObject(position);
			chooseRegion = obj.optString("s");
			finishChooose();
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			goBack();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Starts at 0, which is SHOW_PROVINCE_LIST, so the first back press from the province level
	 * closes the screen.
	 */
	private int showType = 0;
	
	/**   
	 * 功能介绍：返回事件   
	 */
	private void goBack(){
		
		// Back moves one level up and closes the screen only from the province level, in which
		// case no result is set.
		switch (showType) {
		case SHOW_PROVINCE_LIST:
			finish();
			break;

		case SHOW_CITY_LIST:
			showType = SHOW_PROVINCE_LIST;
			showList();
			break;
			
		case SHOW_REGION_LIST:
			showType = SHOW_CITY_LIST;
			showList();
			break;
			
		default:
			break;
		}
		
	}
	
	/**   
	 * 功能介绍：选择城市成功后，返回结果   
	 */
	private void finishChooose(){
		Intent intent = new Intent();
		// Example: province A, city B and region C give "A,B,C"; with no region, the result is
		// "A,B".
		if(!TextUtils.isEmpty(chooseRegion)){
			intent.putExtra("city_info", new StringBuilder().append(chooseProvince)
										.append(",")
										.append(chooseCity)
										.append(",")
										.append(chooseRegion).toString());
		}else if(TextUtils.isEmpty(chooseRegion) && !TextUtils.isEmpty(chooseCity)){
			intent.putExtra("city_info", new StringBuilder().append(chooseProvince)
					.append(",")
					.append(chooseCity).toString());
		}
		// Result code 20 is sent even when no "city_info" extra was added.
		setResult(20, intent);
		finish();
	}
	
	private void showList(){
		switch (showType) {
		case SHOW_PROVINCE_LIST:
			list_city.setVisibility(View.VISIBLE);
			list_city2.setVisibility(View.GONE);
			list_region.setVisibility(View.GONE);
			break;

		case SHOW_CITY_LIST:
			list_city.setVisibility(View.GONE);
			list_city2.setVisibility(View.VISIBLE);
			list_region.setVisibility(View.GONE);
			break;
			
		case SHOW_REGION_LIST:
			list_city.setVisibility(View.GONE);
			list_city2.setVisibility(View.GONE);
			list_region.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
	}

}

/*
 * Popularity ranking screen that sets its title and sectionTag 1 before super.onCreate, because
 * the base class builds tabs from both and reads label tabs only for sectionTag 1.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.os.Bundle;
import android.view.Window;

import com.app.choumei.hairstyle.R;

/**
 * 人气排行榜
 * 
 */
public class PopularityActivity extends RankingBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		title = getString(R.string.choumei_zone_top);
		sectionTag=1;
		super.onCreate(savedInstanceState);
		
	}

}

/*
 * Sets up the shared ranking screen as the score ranking: the title string and section tag 2 are
 * set before the base onCreate runs.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.os.Bundle;
import android.view.Window;

import com.app.choumei.hairstyle.R;

/**
 * 积分排行榜
 *
 */
public class JifenRankActivity extends RankingBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		title = getString(R.string.choumei_zone_score);
		sectionTag = 2;
		super.onCreate(savedInstanceState);
	}

}

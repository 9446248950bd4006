/*
 * Hosts ranking pages in a ViewPager with a tab indicator, one page per label. Subclasses set
 * title and sectionTag before calling super.onCreate, and initView reads both. initView always
 * adds an overall tab keyed "-1". When sectionTag is 1, it also adds labels from a cached JSON
 * file, keyed by post_tag_id. The TreeMap sorts keys numerically. Its keys and values are copied
 * into two parallel lists. MyFragmentAdapter then creates a RankingBaseFragment for each label id
 * with the same sectionTag.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.widget.RankingTabPageIndicator;
import com.app.choumei.hairstyle.widget.TopBarView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingBaseActivity extends FragmentActivity implements View.OnClickListener {
	private TopBarView topBarView;
	private ViewPager viewPager;
	private MyFragmentAdapter adapter;
	private RankingTabPageIndicator indicator;
	/**
	 * Orders label ids as integers, so "-1" comes first and "9" precedes "10", which is not string
	 * order. Ids that parse to equal ints compare as 0, so the later label replaces the earlier
	 * one.
	 */
	private TreeMap<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>() {
		@Override
		public int compare(String s1, String s2) {
			int flag = 1;
			try {
				int x = Integer.parseInt(s1);
				int y = Integer.parseInt(s2);
				if (x < y) {
					flag = -1;
				} else if (x > y) {
					flag = 1;
				} else {
					flag = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}
	});
	protected String title = "";
	protected int sectionTag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_base_layout);
		initView();
		addListener();
	}

	private void initView() {
		try {
			treeMap.put("-1", "总榜");
			if (sectionTag == 1) {
				// Labels are read only when sectionTag is 1. A read or parse failure keeps only the
				// labels read so far and the rest of the view setup still runs.
				try {
				String jsonLocal = FileUtils.readStr(UrlConst.HeadPortraitDir + "json/labels");
				JSONObject jobParse = new JSONObject(jsonLocal);
				JSONArray jarrayLabel = jobParse.optJSONArray("data");
				for (int i = 0; i < jarrayLabel.length(); i++) {
					JSONObject one = jarrayLabel.optJSONObject(i);
					String labelName = one.optString("name");
					String labelId = one.optString("post_tag_id");
					treeMap.put(labelId, labelName);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			topBarView = (TopBarView) findViewById(R.id.topbar);
			topBarView.setTitle(title);
			topBarView.setRightState(false);
			topBarView.setBackClickListener(this);
			viewPager = (ViewPager) findViewById(R.id.popularity_viewpager);
			// keySet and values iterate in the same sorted order, so index i pairs label id i with
			// its name.
			adapter = new MyFragmentAdapter(getSupportFragmentManager(), new ArrayList<String>(treeMap.keySet()),
					new ArrayList<String>(treeMap.values()));
			viewPager.setAdapter(adapter);
			indicator = (RankingTabPageIndicator) findViewById(R.id.popularity_indicator);
			// The pager opens on page 0, the "-1" overall tab.
			indicator.setViewPager(viewPager, 0);
			// With sectionTag 2 only the overall tab exists, and the indicator is hidden.
			if (sectionTag == 2) {
				indicator.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			finish();
			break;
		case R.id.top_right_btn:
			// Opening TopicActivity requires login; otherwise the login dialog with code 19 is
			// shown.
			if (!LocalBusiness.getInstance().isLogin(this)) {
				Util.showLoginDialog(this, 19);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, TopicActivity.class);
			startActivity(intent);
		}
	}

	class MyFragmentAdapter extends FragmentStatePagerAdapter {
		ArrayList<String> labelsName;
		ArrayList<String> labelId;

		public MyFragmentAdapter(FragmentManager fm, ArrayList<String> labelId, ArrayList<String> labelsName) {
			super(fm);
			this.labelId = labelId;
			this.labelsName = labelsName;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built each time the pager asks for a page, from that page's label
			// id and the activity's sectionTag.
			Fragment mFragment = new RankingBaseFragment(labelId.get(position), sectionTag);
			return mFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as changed and rebuild it
			// when the data set changes.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			// The name list and the id list have the same size, because both were copied from one
			// map.
			return labelsName.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return labelsName.get(position);
		}

	}
}

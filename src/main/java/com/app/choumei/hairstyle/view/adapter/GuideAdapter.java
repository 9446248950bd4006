/*
 * Supplies the pages of a guide ViewPager from a caller-provided list of views; each position maps
 * directly to the list entry at that index. Only the last page's image gets a click handler, which
 * forwards taps to the optional BtnOnClickListener.
 */
package com.app.choumei.hairstyle.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.choumei.hairstyle.R;

import java.util.List;

public class GuideAdapter extends PagerAdapter {
	private Context context;
	private List<View> guideView;
	private BtnOnClickListener btnOnClickListener;

	public GuideAdapter(Context context, List<View> guideView) {
		this.context = context;
		this.guideView = guideView;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero pages.
		return guideView != null ? guideView.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity comparison is enough to match
		// a page to its key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(guideView.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = guideView.get(position);
		((ViewPager) container).addView(view, 0);

		// Only the final page, for example position 2 of three views, wires its iv_guide image to
		// the callback.
		if (guideView.size() - 1 == position) {
			ImageView iv_guide = (ImageView) view.findViewById(R.id.iv_guide);
			iv_guide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored until a listener has been set.
					if (btnOnClickListener != null) {
						btnOnClickListener.guideOnclickListener();
					}
				}
			});
		}
		return view;
	}

	public void setBtnOnClickListener(BtnOnClickListener btnOnClickListener) {
		this.btnOnClickListener = btnOnClickListener;
	}

	public interface BtnOnClickListener {
		void guideOnclickListener();
	}

}

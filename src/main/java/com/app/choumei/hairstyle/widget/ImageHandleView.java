package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.imagehandle.HackyViewPager;
import com.app.choumei.hairstyle.imagehandle.PhotoView;
import com.app.choumei.hairstyle.imagehandle.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图翻页：一组图片放在可缩放的翻页视图里（imagehandle 的 ViewPagerAdapter），
 * 点图片显示或隐藏 hiddenViews，翻页时把其他页还原并通知页码（从 0 开始）。
 * The pictures are cached in fileDir.
 */
public class ImageHandleView {

	private HackyViewPager mViewPager;
	private PageFlipListener mPageFlipListener;

	public ImageHandleView(Context context, ArrayList<TopicImage> images, List<View> hiddenViews,
			String fileDir) {
		mViewPager = new HackyViewPager(context);
		mViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(new ViewPagerAdapter(context, images, hiddenViews, fileDir));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mViewPager.getChildCount(); i++) {
					View child = mViewPager.getChildAt(i);
					if (child instanceof PhotoView) {
						((PhotoView) child).reset();
					}
				}
				if (mPageFlipListener != null) {
					mPageFlipListener.pageflip(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 显示第 page 张（从 0 开始）
	 */
	public void setCurrentPage(int page) {
		mViewPager.setCurrentItem(page, false);
	}

	public void setPageFlipListener(PageFlipListener listener) {
		mPageFlipListener = listener;
	}

	/**
	 * 返回要加到页面上的翻页视图
	 */
	public View showImagePagerView() {
		return mViewPager;
	}

	/**
	 * 翻页回调，page 从 0 开始
	 */
	public interface PageFlipListener {
		void pageflip(int page);
	}
}

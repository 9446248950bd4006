/*
 * Shows the user's stored diagnosis book for MyHairStyleActivty: the style, explanation and things
 * to avoid, plus up to eleven same-style pictures. The constructor inflates the layout, wires
 * every clickable view to this one listener and calls getData. The owner may call getData again to
 * refresh from the database. getData either hides the book and shows the prompt, or fills the
 * texts and picture slots. onClick dispatches on view id; the picture slots have no case of their
 * own, so they fall to the default branch and are told apart by the index in their tag.
 */
package com.app.choumei.hairstyle.view.discover.hairsetting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.DiagnoseResultEntity;
import com.app.choumei.hairstyle.bean.PosterEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.db.UserDiagnoseBookDbService;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.findhair.ScanInfoActivity;
import com.app.choumei.hairstyle.view.discover.findhair.SpecialDetailActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;

import java.util.ArrayList;

/**
 * 我的诊断书：显示数据库中保存的诊断结果（发型风格、解析、避免）和同款发型，
 * 没有诊断书时提示去诊断。同款发型点开发型详情，"明星同款"点开按风格的更多发型，可分享诊断书。
 */
public class MyDiagnoseBookView implements View.OnClickListener {

	/**
	 * The owning activity, used as the Android context, for starting pages and for toHairSetting.
	 */
	private MyHairStyleActivty context;
	private View rootView;

	private View collections_scroll_view;
	private View diagnose_book_noBookRl;
	private View diagnose_book_diagnoseBtn;
	private TextView book_style, book_explain, book_avoid;
	private View shareLl;
	private View diagnose_book_mingxingtongkuan;
	/**
	 * Same-style slots in display order: two large pictures, then a grid of nine.
	 */
	private ImageView[] sameStyleIvs;

	private ImageLoader mImageLoader;
	/**
	 * Null when no book is stored; the more-styles and share actions then do nothing.
	 */
	private DiagnoseResultEntity mBook;
	/**
	 * Holds the posters whose index each visible slot carries in its tag. Each reload replaces the
	 * list rather than clearing it.
	 */
	private ArrayList<PosterEntity> sameStyleList = new ArrayList<PosterEntity>();

	public MyDiagnoseBookView(MyHairStyleActivty context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.my_hairstyle_diagnosebook_two, null);
		// Images go through the static BaseActivity.mRequestQueue, so that queue has to exist
		// before the first picture is requested.
		mImageLoader = new ImageLoader(BaseActivity.mRequestQueue, new ImageBmpCache());
		setInitUp(rootView);
		getData();
	}

	public View getView() {
		return rootView;
	}

	private void setInitUp(View rootView) {
		collections_scroll_view = rootView.findViewById(R.id.collections_scroll_view);
		diagnose_book_noBookRl = rootView.findViewById(R.id.diagnose_book_noBookRl);
		diagnose_book_diagnoseBtn = rootView.findViewById(R.id.diagnose_book_diagnoseBtn);
		book_style = (TextView) rootView.findViewById(R.id.book_style);
		book_explain = (TextView) rootView.findViewById(R.id.book_explain);
		book_avoid = (TextView) rootView.findViewById(R.id.book_avoid);
		shareLl = rootView.findViewById(R.id.shareLl);
		diagnose_book_mingxingtongkuan = rootView.findViewById(R.id.diagnose_book_mingxingtongkuan);
		sameStyleIvs = new ImageView[] {
				(ImageView) rootView.findViewById(R.id.samestyle_oneIv),
				(ImageView) rootView.findViewById(R.id.samestyle_twoIv),
				(ImageView) rootView.findViewById(R.id.samestyle_one_roundIv),
				(ImageView) rootView.findViewById(R.id.samestyle_two_roundIv),
				(ImageView) rootView.findViewById(R.id.samestyle_three_roundIv),
				(ImageView) rootView.findViewById(R.id.samestyle_four_roundIv),
				(ImageView) rootView.findViewById(R.id.samestyle_five_roundIv),
				(ImageView) rootView.findViewById(R.id.samestyle_six_roundIv),
				(ImageView) rootView.findViewById(R.id.samestyle_seven_roundIv),
				(ImageView) rootView.findViewById(R.id.samestyle_eight_roundIv),
				(ImageView) rootView.findViewById(R.id.samestyle_nine_roundIv) };

		diagnose_book_diagnoseBtn.setOnClickListener(this);
		shareLl.setOnClickListener(this);
		diagnose_book_mingxingtongkuan.setOnClickListener(this);
		for (int i = 0; i < sameStyleIvs.length; i++) {
			sameStyleIvs[i].setOnClickListener(this);
		}
	}

	/**
	 * Reloads the book from the database. The store keeps one book (bookId 1); with none, the
	 * page asks the user to take the diagnosis.
	 */
	public void getData() {
		UserDiagnoseBookDbService dbService = new UserDiagnoseBookDbService(context);
		mBook = dbService.getUserBookFromDb(LocalBusiness.getInstance().getUserId(context));
		if (mBook == null) {
			// With the list reset, a stale slot tag can no longer match a poster once the book is
			// gone.
			sameStyleList = new ArrayList<PosterEntity>();
			collections_scroll_view.setVisibility(View.GONE);
			diagnose_book_noBookRl.setVisibility(View.VISIBLE);
			return;
		}
		sameStyleList = dbService.getSameStylePoster();
		diagnose_book_noBookRl.setVisibility(View.GONE);
		collections_scroll_view.setVisibility(View.VISIBLE);

		book_style.setText(mBook.getStyle());
		book_explain.setText(mBook.getExplain());
		book_avoid.setText(mBook.getAvoid());

		for (int i = 0; i < sameStyleIvs.length; i++) {
			ImageView iv = sameStyleIvs[i];
			// Slots fill in order and the extra ones hide. With four posters, the two large
			// pictures and the first two round ones show and the other seven are GONE. Posters
			// beyond the eleventh are not shown.
			if (i < sameStyleList.size()) {
				iv.setVisibility(View.VISIBLE);
				// R.id.samestyle_oneIv serves only as the tag key here; onClick reads the index
				// back with the same key.
				iv.setTag(R.id.samestyle_oneIv, i);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.hairscan_loading,
						R.drawable.hairscan_loading);
				mImageLoader.get(sameStyleList.get(i).getImgUrl(), listener);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
		// The more-styles link shows only when at least one same-style poster exists.
		diagnose_book_mingxingtongkuan.setVisibility(sameStyleList.size() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.diagnose_book_diagnoseBtn:
			// Sends the user to the diagnosis flow through the owning activity.
			context.toHairSetting(MyHairStyleActivty.TO_HAIR_SETTING);
			break;
		case R.id.shareLl:
			share();
			break;
		case R.id.diagnose_book_mingxingtongkuan:
			if (mBook != null) {
				Intent intent = new Intent(context, SpecialDetailActivity.class);
				// Opens the detail page with the DiagnoseMore flag and the book's style id,
				// instead of the ZhuanTiID used by the topic grid.
				intent.putExtra("DiagnoseMore", true);
				intent.putExtra("Style_ID", mBook.getStyle_id());
				context.startActivity(intent);
			}
			break;
		default:
			Object index = v.getTag(R.id.samestyle_oneIv);
			// The size check covers a tag left from an earlier, longer list. A view without the
			// tag does nothing.
			if (index instanceof Integer && (Integer) index < sameStyleList.size()) {
				PosterEntity pe = sameStyleList.get((Integer) index);
				Intent mIntent = new Intent(context, ScanInfoActivity.class);
				// The poster page is opened with the poster's name as its title and its group id.
				mIntent.putExtra("title", pe.getName());
				mIntent.putExtra("groupId", pe.getGroupId());
				context.startActivity(mIntent);
			}
			break;
		}
	}

	/**
	 * Shares the book's big picture with its page as the link. The stored book carries both; the
	 * values LocalBusiness kept from the last diagnosis fill in when the stored ones are empty.
	 */
	private void share() {
		if (mBook == null) {
			return;
		}
		String imgUrl = TextUtils.isEmpty(mBook.getBookUrl()) ? LocalBusiness.UserDiagnoseBookShareImgUrl : mBook.getBookUrl();
		String callBackUrl = TextUtils.isEmpty(mBook.getBookCallBackUrl()) ? LocalBusiness.UserDiagnoseBookCallBackUrl
				: mBook.getBookCallBackUrl();
		ShareMenuShowUtil menuShowUtil = new ShareMenuShowUtil(context, "", "",
				context.getResources().getString(R.string.diagnose_book_title), imgUrl, false, 1, callBackUrl);
		menuShowUtil.showShareMenu();
	}

}

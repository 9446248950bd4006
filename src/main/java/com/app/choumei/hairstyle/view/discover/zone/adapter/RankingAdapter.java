/*
 * Binds a list of ranking entries to the rows of a ranking list. getView reuses rows through a
 * ViewHolder tag and gives the current user's row its own background selector. Other users at
 * ranks 1 to 3 get a medal image and a coloured name, and every other row shows a plain number;
 * getDrawableResId and getTextColor map the rank to that medal and colour. Avatars are loaded
 * through ImageBmpCache, and setDataList swaps the whole list and refreshes the view.
 */
package com.app.choumei.hairstyle.view.discover.zone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.RankEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;

/**设置今日明星榜和理发店排行榜数据适配器
 */
public class RankingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;	
	/**
	 * Starts empty, so getCount returns 0 until setDataList is called.
	 */
	private ArrayList<RankEntity> list=new ArrayList<RankEntity>();;
	ImageBmpCache mImageBmpCache;
	private Context context;
	private String headFileDir;
	private Drawable defUserHeadLoadingDrawable;
	private int sectionTag=1;//1：用户榜   2：理发店榜
	/**
	 * getTextColor indexes this by rank minus one.
	 */
	private String[] color={"#f75550","#fd8845","#ffb919"};//前 后三名的颜色
	
	class ViewHolder {
		ImageView rank_topthree_Iv;
		TextView rank_numberTv;
		MyImageView rank_userHeadIv;
		TextView rank_userNameTv;
		TextView rank_userLevelTv;
		TextView rank_praiseNumTv;
	}
	public RankingAdapter(Context context,int sectionTag) {
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
		this.mImageBmpCache=new ImageBmpCache();
		headFileDir=UrlConst.HeadPortraitDir+context.getString(R.string.file_user_head);
		defUserHeadLoadingDrawable = context.getResources().getDrawable(R.drawable.zone_topic_user_head);
		this.sectionTag=sectionTag;

	}

	public void setDataList(ArrayList<RankEntity>list){
		this.list=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.ranking_item, null);
			mHolder=new ViewHolder();
			mHolder.rank_topthree_Iv=(ImageView) convertView.findViewById(R.id.rank_topthree_Iv);
			mHolder.rank_numberTv=(TextView) convertView.findViewById(R.id.rank_numberTv);
			mHolder.rank_userHeadIv = (MyImageView) convertView.findViewById(R.id.rank_userHeadIv);
			mHolder.rank_userNameTv = (TextView) convertView.findViewById(R.id.rank_userNameTv);
			mHolder.rank_userLevelTv = (TextView) convertView.findViewById(R.id.rank_userLevelTv);
			mHolder.rank_praiseNumTv = (TextView) convertView.findViewById(R.id.rank_praiseNumTv);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		RankEntity mEntity = list.get(position);
		// The background is set on every bind so that a reused row which showed the current user
		// goes back to the ordinary selector.
		if(mEntity.isIfMe()){
			convertView.setBackgroundResource(R.drawable.rank_me_selector);
		}else {
			convertView.setBackgroundResource(R.drawable.rank_other_selector);
		}
		// The medal branch needs a rank from 1 to 3 and an entry that is not the current user. For
		// example, rank 2 of another user gets rank_top2 and the name colour "#fd8845", while the
		// current user at rank 2 shows the number "2" in "#3b3b3b". Both branches set visibility
		// and name colour so that recycled rows don't keep their earlier state.
		if (mEntity.getRank()>=1&&mEntity.getRank()<=3&&!mEntity.isIfMe()) {
			mHolder.rank_topthree_Iv.setVisibility(View.VISIBLE);
			mHolder.rank_numberTv.setVisibility(View.INVISIBLE);
			mHolder.rank_topthree_Iv.setBackgroundResource(getDrawableResId(mEntity.getRank()));
			mHolder.rank_userNameTv.setTextColor(getTextColor(mEntity.getRank()));
		}else {
			mHolder.rank_topthree_Iv.setVisibility(View.INVISIBLE);
			mHolder.rank_numberTv.setVisibility(View.VISIBLE);
			mHolder.rank_userNameTv.setTextColor(Color.parseColor("#3b3b3b"));
			mHolder.rank_numberTv.setText(mEntity.getRank()+"");
		}
		
		/*按尺寸请求头像*/
		int reqWid=AndroidUtils.dipTopx(34f, context);
		// The avatar is requested at 34dp square with no source size, and the user-head drawable
		// shows while it loads.
		mImageBmpCache.getBmpFromCache(
				mHolder.rank_userHeadIv
				, mEntity.getImg()
				, reqWid
				, reqWid
				, 0
				, 0
				, headFileDir
				,defUserHeadLoadingDrawable
				,true, null, false,true);
		mHolder.rank_userLevelTv.setText(mEntity.getGrade());
		mHolder.rank_userNameTv.setText(mEntity.getNickname());
		mHolder.rank_praiseNumTv.setText(mEntity.getScore()+"");
		return convertView;
	}
	/**
	 * Maps ranks 1, 2 and 3 to the three entries of color. Any other value falls back to the first
	 * colour, but getView calls this only for ranks 1 to 3.
	 */
	private int getTextColor(int position){
		int id=Color.parseColor(color[0]);
		switch (position) {
		case 1:
			id=Color.parseColor(color[0]);
			break;
		case 2:
			id=Color.parseColor(color[1]);
			break;
		case 3:
			id=Color.parseColor(color[2]);
			break;

		}
		return id;
	}
	/**
	 * Maps the rank to the three medal drawables in the same way, falling back to rank_top1.
	 */
	private int getDrawableResId(int position){
		int id=R.drawable.rank_top1;
		switch (position) {
		case 1:
			id=R.drawable.rank_top1;
			break;
		case 2:
			id=R.drawable.rank_top2;
			break;
		case 3:
			id=R.drawable.rank_top3;
			break;

		}
		return id;
	}
}

/*
 * Binds the full list of downloadable hair-style packs to list rows and moves each row between
 * three states: downloaded, downloading and ready to download. getView picks the state by first
 * checking whether the pack's unzipped folder exists and is non-empty, then checking the entity's
 * loading flag, and wires the row's views to match. Tapping download builds a DownZipTask around
 * the row's progress views, records it in downTasks and starts it; tapping the cancel icon sets
 * that task's stop flag. Covers come from the Volley ImageLoader, and pressing a cover opens
 * ViewMoreHairsDetailActivity for its entity.
 */
package com.app.choumei.hairstyle.view.discover.changehair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MoreHairsCategoryEntity;
import com.app.choumei.hairstyle.inject.DownZipTask;
import com.app.choumei.hairstyle.view.discover.changehair.ViewMoreHairsDetailActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HairMuseumAdapter extends BaseAdapter implements OnClickListener, OnTouchListener
{
    private ArrayList<MoreHairsCategoryEntity> listData;
    private Context mContext;
    LayoutInflater mInflater;
    private ImageBmpCache mBmpCache;
    private ImageLoader mImageLoader;
    // The download running for each pack, so that a redrawn row shows it instead of starting another.
    private HashMap<MoreHairsCategoryEntity, DownZipTask> downTasks = new HashMap<MoreHairsCategoryEntity, DownZipTask>();

    public HairMuseumAdapter(Context context, ArrayList<MoreHairsCategoryEntity> mlist, RequestQueue mQueue, ImageLoader imageLoader)
    {
        this.mContext = context;
        this.listData = mlist;
        mInflater = LayoutInflater.from(mContext);
        mBmpCache = new ImageBmpCache();
        mImageLoader = imageLoader;
        // Both the zip and unzip directories are created up front, with any missing parents, so
        // both paths exist before any row is drawn.
        File zipFile = new File(UrlConst.zipDir);
        File unzipFile = new File(UrlConst.unZipDir);
        if (!zipFile.exists())
        {
            zipFile.mkdirs();
        }
        if (!unzipFile.exists())
        {
            unzipFile.mkdirs();
        }
    }

    public void setDataChange(ArrayList<MoreHairsCategoryEntity> mlist)
    {
        this.listData = mlist;
        notifyDataSetChanged();
    }

    // 获取数量
    @Override
    public int getCount()
    {
        return listData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the entity's hashCode, not the row position.
        return listData.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final MoreHairsCategoryEntity mEntity = (MoreHairsCategoryEntity) getItem(position);
        ViewHolder mHolder;
        if (convertView == null)
        {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.more_hairs_cateshow_item, null);
            mHolder.morehairs_categoryIv = (MyImageView) convertView.findViewById(R.id.morehairs_categoryIv);
            mHolder.morehairs_cateNameTv = (TextView) convertView.findViewById(R.id.morehairs_cateNameTv);
            mHolder.morehairs_cateNumTv = (TextView) convertView.findViewById(R.id.morehairs_cateNumTv);
            mHolder.morehairs_dlTv = (TextView) convertView.findViewById(R.id.morehairs_dlTv);
            mHolder.morehair_dl_Rl = (RelativeLayout) convertView.findViewById(R.id.morehair_dl_Rl);
            mHolder.morehair_dlProgressBar = (ProgressBar) convertView.findViewById(R.id.morehair_dlProgressBar);
            mHolder.morehair_cancleDlIv = (ImageView) convertView.findViewById(R.id.morehair_cancleDlIv);
            convertView.setTag(mHolder);
        }
        else
        {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Any Volley request still pending for a recycled row is cancelled before the new one
        // starts, so an older cover cannot land in a row that now shows another pack. The loading
        // drawable is shown while the image loads and also if it fails.
        ImageLoader.ImageListener mListener = ImageLoader.getImageListener(mHolder.morehairs_categoryIv, R.drawable.hairscan_loading, R.drawable.hairscan_loading);
        if (mHolder.imageContainer != null)
        {
            mHolder.imageContainer.cancelRequest();
        }
        mHolder.imageContainer = mImageLoader.get(mEntity.getImg(), mListener);
        mHolder.morehairs_cateNameTv.setText(mEntity.getCategory_name());
        mHolder.morehairs_cateNumTv.setText(String.valueOf(mEntity.getTotalnum()) + "款");
        // The pack's folder is named after the zip file. For a download URL ending in
        // "/packs/short01.zip", zipName is "short01" and the folder checked is unZipDir +
        // "short01". Android's File.separator is "/", which matches URL paths.
        String downUrl = mEntity.getDownurl();
        String zipName =
                mEntity.getDownurl().substring(downUrl.lastIndexOf(File.separator) + 1, downUrl.lastIndexOf("."));
        final File zipFile = new File(UrlConst.unZipDir + zipName);
        // A folder that exists and lists at least one entry counts as downloaded. list() is null
        // when the path is not a directory, and that case falls through to the other branches.
        // This branch also clears the loading flag, so a finished download stops showing progress
        // on the next redraw.
        if (zipFile.exists() && zipFile.list() != null && zipFile.list().length > 0)
        {
            mEntity.setIfDowned(true);
            // The button stays visible as a label but no longer reacts to taps.
            mHolder.morehairs_dlTv.setClickable(false);
            mHolder.morehairs_dlTv.setVisibility(View.VISIBLE);
            mHolder.morehair_dl_Rl.setVisibility(View.GONE);
            mHolder.morehairs_dlTv.setText(R.string.hairs_museum_down_loaded);
            mHolder.morehairs_dlTv.setBackgroundResource(R.drawable.morehairs_cateshow_dled_tv_selector);
            mEntity.setLoadingNow(false);
        }else if(mEntity.isLoadingNow()){
            // For an entity whose download is running, the row shows the progress layout, and the
            // cancel icon's tag points at that running task.
            DownZipTask downTask = downTasks.get(mEntity);
            mHolder.morehairs_dlTv.setVisibility(View.GONE);
            View progressRl = mHolder.morehair_dl_Rl;
            progressRl.setVisibility(View.VISIBLE);
            View cancleIv = mHolder.morehair_cancleDlIv;
            cancleIv.setTag(downTask);
            cancleIv.setOnClickListener(this);
            mEntity.setLoadingNow(true);
        }else{
            // In the ready-to-download state, the button carries the entity plus this row's
            // progress bar, progress layout and cancel icon under keyed tags. onClick receives
            // only the button view, so it reaches the row's other views through these tags.
            mEntity.setIfDowned(false);
            mHolder.morehairs_dlTv.setTag(mEntity);
            mHolder.morehairs_dlTv.setTag(R.string.tag_progressbar, mHolder.morehair_dlProgressBar);
            mHolder.morehairs_dlTv.setTag(R.string.tag_progress_rl, mHolder.morehair_dl_Rl);
            mHolder.morehairs_dlTv.setTag(R.string.tag_progress_cancle_iv, mHolder.morehair_cancleDlIv);
            mHolder.morehairs_dlTv.setTag(R.string.tag_down_obj, mEntity);
            mHolder.morehairs_dlTv.setClickable(true);
            mHolder.morehairs_dlTv.setVisibility(View.VISIBLE);
            mHolder.morehairs_dlTv.setText(R.string.morehairs_download);
            mHolder.morehairs_dlTv.setBackgroundResource(R.drawable.btn_login);
            mHolder.morehair_dl_Rl.setVisibility(View.GONE);
            mHolder.morehairs_dlTv.setOnClickListener(this);
            mHolder.morehair_cancleDlIv.setOnClickListener(this);
        }
        mHolder.morehairs_categoryIv.setTag(mEntity);
        mHolder.morehairs_categoryIv.setOnTouchListener(this);
        return convertView;
    }

    class ViewHolder
    {
        public MyImageView morehairs_categoryIv;
        public TextView morehairs_cateNameTv;
        public TextView morehairs_cateNumTv;
        public TextView morehairs_dlTv;
        public ProgressBar morehair_dlProgressBar;
        public RelativeLayout morehair_dl_Rl;
        public ImageView morehair_cancleDlIv;
        /**
         * Pending Volley request for this row's cover, kept so the next getView on the recycled
         * row can cancel it.
         */
        public ImageLoader.ImageContainer imageContainer;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 开始下载文件
            case R.id.morehairs_dlTv:
                // The button's plain tag is the entity, and its keyed tags are the row views set
                // in getView's last branch. The button is hidden and the progress layout shown
                // before the task runs. The cancel icon is tagged with the task, and the task is
                // recorded for the entity, so a redraw during loading re-attaches the cancel icon
                // to it.
                String downUrl = ((MoreHairsCategoryEntity) v.getTag()).getDownurl();
                final DownZipTask downTask =
                        new DownZipTask(mContext, (ProgressBar) v.getTag(R.string.tag_progressbar),
                                (RelativeLayout) v.getTag(R.string.tag_progress_rl), (TextView) v);
                v.setVisibility(View.GONE);
                View progressRl = (View) v.getTag(R.string.tag_progress_rl);
                progressRl.setVisibility(View.VISIBLE);
                View cancleIv = (View) v.getTag(R.string.tag_progress_cancle_iv);
                cancleIv.setTag(downTask);
                downTasks.put((MoreHairsCategoryEntity) v.getTag(), downTask);
                downTask.execute(downUrl);
                ((MoreHairsCategoryEntity)v.getTag()).setLoadingNow(true);
                break;
            case R.id.morehair_cancleDlIv:
                // This tag is set either at download start or by getView's loading branch. It is
                // null when neither has run for this icon, and then the tap does nothing. Stopping
                // only sets the task's flag; the row's views are not changed here.
                final DownZipTask stoppedTask = (DownZipTask) v.getTag();
                if (null != stoppedTask)
                {
                    stoppedTask.setStopFlag(true);
                }
                break;
        }
    }

    // Color matrix that darkens the image while it is pressed
    public final float[] BT_SELECTED =
            new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };

    // Identity color matrix restoring the normal image
    public final float[] BT_NOT_SELECTED =
            new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (v.getId())
        {
            case R.id.morehairs_categoryIv:
                ImageView iv = (ImageView) v;
                MoreHairsCategoryEntity mEntity = (MoreHairsCategoryEntity) v.getTag();
                // Darken the cover on down and restore it on cancel or up. On up, also open the
                // pack's detail screen with the entity under "DetailInfo".
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        iv.setDrawingCacheEnabled(true);
                        iv.setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv.setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                        break;
                    case MotionEvent.ACTION_UP:
                        iv.setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                        Intent mIntent = new Intent(mContext, ViewMoreHairsDetailActivity.class);
                        mIntent.putExtra("DetailInfo", mEntity);
                        mContext.startActivity(mIntent);
                        break;
                }
                // Consuming every event keeps the whole gesture coming to this listener, so the
                // image view gets no click of its own.
                return true;
        }
        return true;
    }

}

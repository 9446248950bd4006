/*
 * Binds a list of already-downloaded hair-style categories to list rows. Each row shows the
 * category's cover, its name, its style count and a delete button; the cover is read from that
 * category's unzipped folder through ImageBmpCache. Tapping delete asks for confirmation, then
 * removes the folder, drops the entity from the list, redraws and broadcasts the removed entity
 * under an update action. Pressing the cover darkens it with a color filter, and on release it
 * opens ViewMoreHairsDetailActivity for that entity. Rows are recycled through ViewHolder, and the
 * adapter itself is the click and touch listener, telling views apart by id.
 */
package com.app.choumei.hairstyle.view.discover.changehair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MoreHairsCategoryEntity;
import com.app.choumei.hairstyle.util.CommonDialog;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.view.discover.changehair.ViewMoreHairsDetailActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.io.File;
import java.util.ArrayList;

public class HairDlAdapter extends BaseAdapter implements OnClickListener, OnTouchListener
{
    /**
     * This is the same list object the caller passes in, so removals in onClick change the
     * caller's list too; setDataChange swaps in another list.
     */
    private ArrayList<MoreHairsCategoryEntity> listData;
    private Context mContext;
    LayoutInflater mInflater;
    private ImageBmpCache mImageBmpCache;
    private ImageLoader mImageLoader;
    /**
     * Loading drawable, read once here and passed to the cache on every getView call.
     */
    private Drawable defDrawable;

    public HairDlAdapter(Context context, ArrayList<MoreHairsCategoryEntity> mlist, RequestQueue mQueue, ImageLoader imageLoader)
    {
        this.mContext = context;
        this.listData = mlist;
        mInflater = LayoutInflater.from(mContext);
        mImageBmpCache = new ImageBmpCache();
        this.mImageLoader = imageLoader;
        defDrawable = context.getResources().getDrawable(R.drawable.hairscan_loading);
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
        // The id is the entity's hashCode, so it depends on the entity rather than on the row
        // position.
        return listData.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each entity is marked downloaded whenever its row is drawn.
        final MoreHairsCategoryEntity mEntity = (MoreHairsCategoryEntity) getItem(position);
        mEntity.setIfDowned(true);
        final ViewHolder mHolder;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null)
        {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.more_hairs_cate_dl_item, null);
            mHolder.morehairs_categoryIv = (MyImageView) convertView.findViewById(R.id.morehairs_categoryIv);
            mHolder.morehairs_cateNameTv = (TextView) convertView.findViewById(R.id.morehairs_cateNameTv);
            mHolder.morehairs_cateNumTv = (TextView) convertView.findViewById(R.id.morehairs_cateNumTv);
            mHolder.morehairs_deleteTv = (TextView) convertView.findViewById(R.id.morehairs_deleteTv);
            convertView.setTag(mHolder);
        }
        else
        {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The cover is looked up by file name in the category's unzipped folder. For an image URL
        // ending in "/a/Cover.JPG" and category id 7, the name is "cover.jpg" in unZipDir + "7/".
        // With no "/" in the URL, lastIndexOf gives -1, so the whole URL is used as the name.
        String tempPath_1 = UrlConst.unZipDir + mEntity.getCategory_id() + "/";
        String tempUrl = mEntity.getImg();
        String tempUrl_1 = tempUrl.substring(tempUrl.lastIndexOf("/") + 1, tempUrl.length()).toLowerCase();
        mImageBmpCache.getBmpFromCache(mHolder.morehairs_categoryIv, tempUrl_1, 0, 0, 0, 0, tempPath_1, defDrawable, false, null, false, true);
        mHolder.morehairs_cateNameTv.setText(mEntity.getCategory_name());
        mHolder.morehairs_cateNumTv.setText(String.valueOf(mEntity.getTotalnum()) + "款");
        // The entity is stored under a key on the delete button and as the plain tag on the cover,
        // so the shared click and touch handlers can find the row's entity without knowing its
        // position.
        mHolder.morehairs_deleteTv.setTag(R.string.tag_down_obj, mEntity);
        mHolder.morehairs_deleteTv.setOnClickListener(this);
        mHolder.morehairs_categoryIv.setTag(mEntity);
        mHolder.morehairs_categoryIv.setOnTouchListener(this);
        return convertView;
    }

    class ViewHolder
    {
        public MyImageView morehairs_categoryIv;
        public TextView morehairs_cateNameTv;
        public TextView morehairs_cateNumTv;
        public TextView morehairs_deleteTv;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The confirm button deletes, while the cancel button only closes the shared dialog.
            case R.id.morehairs_deleteTv:
                CommonDialog.getInstance(mContext).showDialog(mContext, "", mContext.getString(R.string.msg_delete_hint),
                        mContext.getString(R.string.cancel), mContext.getString(R.string.ok), new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                CommonDialog.getInstance(mContext).closeDialog();
                            }
                        }, new OnClickListener()
                        {
                            @Override
                            public void onClick(View v1)
                            {
                                // Here v is the outer delete button, because this listener's own
                                // parameter is named v1; the button's keyed tag gives the entity
                                // to remove.
                                MoreHairsCategoryEntity mEntity = (MoreHairsCategoryEntity) v.getTag(R.string.tag_down_obj);
                                String fileName = UrlConst.unZipDir + mEntity.getCategory_id();
                                File file = new File(fileName);
                                // Removes the category's whole unzipped folder, not a single
                                // file.
                                FileUtils.deleteDirectory(file.getPath());
                                // Removal mutates listData, then notifyDataSetChanged redraws so
                                // the row disappears. The broadcast carries the removed entity
                                // under "DownInfo".
                                listData.remove(mEntity);
                                notifyDataSetChanged();
                                Intent mIntent = new Intent("com.app.choumei.hairstyle.MoreHairMuseumFragment.update");
                                mIntent.putExtra("DownInfo", mEntity);
                                mContext.sendBroadcast(mIntent);
                                CommonDialog.getInstance(mContext).closeDialog();
                            }
                        });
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
                mEntity.setIfDowned(true);
                // ACTION_DOWN darkens the cover, and ACTION_CANCEL and ACTION_UP restore the
                // identity filter. Only ACTION_UP opens the detail screen, passing the entity
                // under "DetailInfo". Other actions such as ACTION_MOVE leave the filter as it is.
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
                // Returning true consumes each touch event on the cover, so the gesture keeps
                // arriving here up to ACTION_UP.
                return true;
        }
        return true;
    }

}

/*
 * Binds a JSONArray of products to list rows inflated from item_consumption_detail. Each row keeps
 * a Holder as its tag, so recycled rows skip the view lookups. A row shows the item name, the
 * money string followed by the price, and "X" followed by the count, and its hair style view is
 * hidden.
 */
package com.app.choumei.hairstyle.view.discover.pay4last.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表数据适配器
 */
public class ProductListAdapter extends BaseAdapter {

    /**
     * Caches the four row views so getView looks them up only once, when the row is first
     * inflated.
     */
    class Holder {
        TextView tv_item_title;             // 项目标题
        TextView tv_item_money;             // 项目价格
        TextView tv_item_count;             // 数量
        TextView tv_hair_style;             // 发型
    }

    private Context context;
    private JSONArray data;

    public ProductListAdapter(Context context, JSONArray products) {
        super();
        this.context = context;
        this.data = products;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject yields null for an entry that is not a JSON object or a position out of
        // range.
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new row is inflated only when the list has no recycled view to offer; otherwise the
        // cached Holder is read from the tag.
        if(convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consumption_detail, null);
            holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
            holder.tv_item_money = (TextView) convertView.findViewById(R.id.tv_item_money);
            holder.tv_hair_style = (TextView) convertView.findViewById(R.id.tv_hair_style);
            holder.tv_item_count = (TextView) convertView.findViewById(R.id.tv_item_count);
            convertView.setTag(holder);
        }
        else holder = (Holder) convertView.getTag();

        final JSONObject itemData = data.optJSONObject(position);
        // When the entry is not a JSON object, the row is returned with its texts unchanged.
        if(itemData != null) {
            holder.tv_item_title.setText(itemData.optString("itemname"));
            holder.tv_item_money.setText(new StringBuilder(context.getString(R.string.money)).append(itemData.optString("price")).toString());
            // optInt falls back to 0 when "num" is missing or not numeric, so a count of 2 shows
            // "X2" and a missing one shows "X0".
            holder.tv_item_count.setText(new StringBuilder("X").append(itemData.optInt("num")).toString());
            holder.tv_hair_style.setVisibility(View.GONE);
        }
        return convertView;
    }

}

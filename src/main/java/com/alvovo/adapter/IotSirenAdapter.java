/*
 * Lists IotDevice entries as rows with device ID, device name and a type icon drawn from the
 * image_type_siren_ set. Rows are recycled through a Holder kept in the view's tag, and getView
 * refreshes all three views for the device at the given position each time it runs. Its icon chain
 * has nine branches, one more than a chain ending at type 8, because type 9 also gets its own
 * icon.
 */
package com.alvovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovo.bean.IotDevice;
import com.ixroto.util.MResource;

import java.util.List;

public class IotSirenAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<IotDevice> lists;

    /**
     * Keeps a reference to the caller's list, not a copy, so rows follow that list's contents at
     * each refresh; the list must be non-null, as getCount calls size on it.
     */
    public IotSirenAdapter(Context context, List<IotDevice> list) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        lists = list;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public String getItem(int i) {
        // Returns only the device name, so the ID and type must be read from the list by any
        // caller needing them.
        return lists.get(i).getDeviceName();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class Holder {
        public TextView tv_id;
        public TextView tv_name;
        public ImageView image_type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // When no recycled row is passed in, the layout is inflated and its three views are found
        // once and stored in the tag; otherwise the cached Holder is reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(MResource.getIdByName("R.layout.item_list_siren"), null);
            holder.tv_id = (TextView) convertView.findViewById(MResource.getIdByName("R.id.item_siren_id"));
            holder.tv_name = (TextView) convertView.findViewById(MResource.getIdByName("R.id.item_siren_name"));
            holder.image_type = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.item_siren_type"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Both texts are set on every call, so a reused row never shows the ID or name of the
        // device it held before.
        holder.tv_id.setText(lists.get(position).getDeviceID());
        holder.tv_name.setText(lists.get(position).getDeviceName());
        // The first matching branch wins; types 1 and 103 share image_type_siren_renti, while 8
        // and 9 each map to a single code. Every comparison calls getDeviceType again, so a type
        // matching no branch, such as 10, is read sixteen times before the else branch clears the
        // image.
        if (lists.get(position).getDeviceType() == 1 || lists.get(position).getDeviceType() == 103) { //人体感应
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_renti"));
        } else if (lists.get(position).getDeviceType() == 2 || lists.get(position).getDeviceType() == 101) { //门磁
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_menci"));
        } else if (lists.get(position).getDeviceType() == 3 || lists.get(position).getDeviceType() == 106) { //燃气
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_ranqi"));
        } else if (lists.get(position).getDeviceType() == 4 || lists.get(position).getDeviceType() == 102) { //烟雾
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_yanwu"));
        } else if (lists.get(position).getDeviceType() == 5 || lists.get(position).getDeviceType() == 105) { //水浸
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_shuijin"));
        } else if (lists.get(position).getDeviceType() == 6 || lists.get(position).getDeviceType() == 104) { //遥控
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_yaokong"));
        } else if (lists.get(position).getDeviceType() == 7 || lists.get(position).getDeviceType() == 107) { //报警器
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_siren"));
        } else if (lists.get(position).getDeviceType() == 8) { //温度
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_wendu"));
        } else if (lists.get(position).getDeviceType() == 9) { //猫眼
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren_maoyan"));
        } else {
            holder.image_type.setImageDrawable(null);
        }
        // Types with no branch clear the image, so a recycled row does not keep its earlier icon.
        return convertView;
    }
}

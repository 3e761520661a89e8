/*
 * Lists IotDevice entries as rows showing the device ID, the device name and a type icon. getView
 * inflates the row layout only when no recycled view is given, caches the three child views in a
 * Holder set as the view's tag, and then fills them from the device at that position. The icon is
 * picked by a chain of type-code checks, with each icon reachable from one or two codes.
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

public class IotBindedAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<IotDevice> lists;

    /**
     * Stores the caller's list reference, so later edits to that list show up on the next refresh;
     * a null list would fail as soon as getCount calls size.
     */
    public IotBindedAdapter(Context context, List<IotDevice> list) {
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
        // Returns the device name instead of the IotDevice, so callers of getItem see no ID or
        // type.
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
        // New rows are inflated and their views located once; reused rows skip that work by
        // reading the Holder stored in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(MResource.getIdByName("R.layout.item_list_bind"), null);
            holder.tv_id = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_item_id"));
            holder.tv_name = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_item_name"));
            holder.image_type = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.image_item_type"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // ID and name are written on every call, so a recycled row always drops the texts of its
        // previous device.
        holder.tv_id.setText(lists.get(position).getDeviceID());
        holder.tv_name.setText(lists.get(position).getDeviceName());
        // Checks run top to bottom and stop at the first match: type 2 or 101 loads
        // image_type_menci, type 8 alone loads image_type_wendu. Each comparison calls
        // getDeviceType again, so a type outside all branches, such as 9, is read fifteen times
        // before the image is cleared.
        if (lists.get(position).getDeviceType() == 1 || lists.get(position).getDeviceType() == 103) { //人体感应
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_renti"));
        } else if (lists.get(position).getDeviceType() == 2 || lists.get(position).getDeviceType() == 101) { //门磁
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_menci"));
        } else if (lists.get(position).getDeviceType() == 3 || lists.get(position).getDeviceType() == 106) { //燃气
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_ranqi"));
        } else if (lists.get(position).getDeviceType() == 4 || lists.get(position).getDeviceType() == 102) { //烟雾
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_yanwu"));
        } else if (lists.get(position).getDeviceType() == 5 || lists.get(position).getDeviceType() == 105) { //水浸
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_shuijin"));
        } else if (lists.get(position).getDeviceType() == 6 || lists.get(position).getDeviceType() == 104) { //遥控
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_yaokong"));
        } else if (lists.get(position).getDeviceType() == 7 || lists.get(position).getDeviceType() == 107) { //报警器
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_siren"));
        } else if (lists.get(position).getDeviceType() == 8) { //温度
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_type_wendu"));
        } else {
            holder.image_type.setImageDrawable(null);
        }
        // A type outside the checked values clears the image, so a reused row shows no previous
        // icon.
        return convertView;
    }
}

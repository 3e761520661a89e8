/*
 * Feeds a grid with one cell per IotDevice, showing the device name and an icon picked from the
 * device's type code. Cells are recycled through a Holder kept in the view's tag, and getView
 * rebinds both the name and the icon each time, so the cell always matches the device at that
 * index.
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

public class GridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<IotDevice> lists;

    /**
     * Holds the caller's list itself, not a copy; it must not be null because getCount calls size
     * on it, and changes to it appear once the grid refreshes.
     */
    public GridAdapter(Context context, List<IotDevice> list) {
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
        // Gives back only the device name, so code that needs the type or other fields must read
        // the list directly.
        return lists.get(i).getDeviceName();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class Holder {
        public TextView tv_name;
        public ImageView image_type;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Holder holder;
        // Without a recycled view, the cell layout is inflated and its two child views are looked
        // up once, then cached in the tag for later calls.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(MResource.getIdByName("R.layout.item_grid"), null);
            holder.tv_name = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_item_grid_name"));
            holder.image_type = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.tv_item_grid_type"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_name.setText(lists.get(i).getDeviceName());
        // Branches are tried in order and the first match wins; each one except the last accepts
        // two codes for one icon, e.g. type 1 and type 103 both load image_renti, while type 8
        // alone loads image_wendu. getDeviceType is called again for every comparison, so a type
        // such as 9 that matches nothing is read fifteen times before reaching the else branch.
        if (lists.get(i).getDeviceType() == 1 || lists.get(i).getDeviceType() == 103) { //人体感应
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_renti"));
        } else if (lists.get(i).getDeviceType() == 2 || lists.get(i).getDeviceType() == 101) { //门磁
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_menci"));
        } else if (lists.get(i).getDeviceType() == 3 || lists.get(i).getDeviceType() == 106) { //燃气
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_ranqi"));
        } else if (lists.get(i).getDeviceType() == 4 || lists.get(i).getDeviceType() == 102) { //烟雾
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_yanwu"));
        } else if (lists.get(i).getDeviceType() == 5 || lists.get(i).getDeviceType() == 105) { //水浸
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_shuijin"));
        } else if (lists.get(i).getDeviceType() == 6 || lists.get(i).getDeviceType() == 104) { //遥控
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_yaokong"));
        } else if (lists.get(i).getDeviceType() == 7 || lists.get(i).getDeviceType() == 107) { //报警器
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_siren"));
        } else if (lists.get(i).getDeviceType() == 8) { //温度
            holder.image_type.setImageResource(MResource.getIdByName("R.drawable.image_wendu"));
        } else {
            holder.image_type.setImageDrawable(null);
        }
        // Any other type shows no image, so a recycled cell does not keep the icon it showed before.
        return convertView;
    }
}

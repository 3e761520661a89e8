/*
 * Shows bound devices in a list, one row per Devices entry, with its getDevice() text and a fixed
 * bound-door icon. The list is kept by reference rather than copied, so the caller's edits appear
 * once the adapter is told its data changed. Rows are recycled through a Holder stored in the view
 * tag, so each inflated row looks up its views only once.
 */
package com.ixroto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroto.domain.Devices;
import com.ixroto.util.MResource;
import com.ixroto.util.Utils;

import java.util.List;

public class DoorListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Devices> list;

    public DoorListAdapter(Context context, List<Devices> list) {
        super();
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // The layout is chosen only when a row is first inflated; recycled rows keep whichever
            // mode they were built in.
            convertView = Utils.isRightToLeftMode() ? inflater.inflate(MResource.getIdByName("R.layout.binddoor_items_rightmode"), null)
                    : inflater.inflate(MResource.getIdByName("R.layout.binddoor_items"), null);
            holder = new Holder();
            holder.mTextView = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_doorbell_name"));
            holder.mImageView = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.iv_doorbell"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Devices item = (Devices) getItem(position);
        holder.mTextView.setText(item.getDevice());
        // Every row gets the same icon, whatever the device.
        holder.mImageView.setBackgroundResource(MResource.getIdByName("R.drawable.door_binded"));
        return convertView;
    }

    class Holder {
        public TextView mTextView;
        public ImageView mImageView;
    }
}

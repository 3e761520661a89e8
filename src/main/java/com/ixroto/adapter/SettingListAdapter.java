/*
 * Lists an array of strings, one per row, with the string as the item and the position as its id.
 * The row layout follows right-to-left mode as it stands when a row is first inflated.
 */
package com.ixroto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixroto.util.MResource;
import com.ixroto.util.Utils;

public class SettingListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] list;

    public SettingListAdapter(Context context, String[] list) {
        super();
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.length;
    }

    public Object getItem(int position) {
        return list[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = Utils.isRightToLeftMode() ? inflater.inflate(MResource.getIdByName("R.layout.item_setting_list_rightmode"), null)
                    : inflater.inflate(MResource.getIdByName("R.layout.item_setting_list"), null);
        }
        // With no holder, the text view is looked up on every bind, whether the row is recycled or
        // not.
        TextView tv = (TextView) convertView.findViewById(MResource.getIdByName("R.id.textview"));

        tv.setText(list[position]);

        return convertView;
    }
}

/*
 * Supplies ListView rows for a list of AlarmRecord objects, one row per record, showing its device
 * ID, device name, alarm content and alarm time. getView inflates the row layout only when no
 * recycled view is passed in, keeps its four TextViews in a Holder stored as the view's tag, and
 * rebinds them from the record at that position on every call.
 */
package com.alvovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovo.bean.AlarmRecord;
import com.ixroto.util.MResource;

import java.util.List;

/**
 * 报警记录列表适配器
 */
public class AlarmRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<AlarmRecord> lists;

    /**
     * Keeps the caller's list reference rather than a copy, so rows reflect whatever that list
     * holds at the next refresh; the list must not be null, since getCount calls size on it.
     */
    public AlarmRecordAdapter(Context context, List<AlarmRecord> list) {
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
        // Returns the record's device name, not the record, so callers needing the ID, content or
        // time must read them from the list themselves.
        return lists.get(i).getDeviceName();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class Holder {
        public TextView tv_id;
        public TextView tv_name;
        public TextView tv_content;
        public TextView tv_time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means no row can be reused, so the layout is inflated and its views
        // are found once; a reused row takes its Holder back from the tag instead.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(MResource.getIdByName("R.layout.item_list_record"), null);
            holder.tv_id = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_item_record_id"));
            holder.tv_name = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_item_record_name"));
            holder.tv_content = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_item_record_content"));
            holder.tv_time = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_item_record_time"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // All four texts are set on every call, so a recycled row never keeps text from the
        // position it showed before.
        holder.tv_id.setText(lists.get(position).getDeviceID());
        holder.tv_name.setText(lists.get(position).getDeviceName());
        holder.tv_content.setText(lists.get(position).getAlarmContent());
        holder.tv_time.setText(lists.get(position).getAlarmTime());
        return convertView;
    }
}

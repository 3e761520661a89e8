/*
 * Lists the areas from anychatUtil's areaList, one row per area, each with the same area icon and
 * the area's name. Tapping a row opens SmartAreaDeviceActivity with flag "area", the id this
 * screen received, the area id as "type" and the area name.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroto.util.MResource;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.SmartArea;

import java.util.List;

public class SmartAreaActivity extends BaseAppCompatActivity {

    private Button back;
    private TextView title;
    private ListView listView;
    private ProgressBar progress;
    private List<SmartArea> arealist;

    private int id;

    /**
     * While this is false, initView binds the list at once; the progress bar is shown only when it
     * is true.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView("R.layout.activity_device_smarthome");
        arealist = anychatUtil.getInstance().areaList;
        Bundle bun = getIntent().getExtras();
        // Passed through unchanged to the device screen.
        id = bun.getInt("id");
        initView();
    }

    private void initView() {
        back = (Button) findViewById("R.id.btn_smart_back");
        title = (TextView) findViewById("R.id.smart_title");
        title.setText(MResource.getIdByName("R.string.smart_main_area"));

        listView = (ListView) findViewById("R.id.smart_device_list");
        progress = (ProgressBar) findViewById("R.id.device_progress");
        if (loading) {
            progress.setVisibility(View.VISIBLE);
        } else {
            // The list is read again from the singleton just before binding.
            arealist = anychatUtil.getInstance().areaList;
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(listener);
        }
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * listView 的adapter
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when there is no recycled view; the holder stored in the tag
            // saves repeated findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        MResource.getIdByName("R.layout.smart_device_item"), null);
                holder = new ViewHolder();
                holder.imgPicture = (ImageView) convertView
                        .findViewById(MResource.getIdByName("R.id.smart_device_item_icon"));
                holder.textName = (TextView) convertView
                        .findViewById(MResource.getIdByName("R.id.smart_device_item_name"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imgPicture.setImageResource(MResource.getIdByName("R.drawable.smart_customearea"));
            String area = arealist.get(position).getAreaName();
            holder.textName.setText(area);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Row data comes straight from arealist, so positions match the list indexes.
            return arealist.get(position);
        }

        @Override
        public int getCount() {
            return arealist.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    private class ViewHolder {
        ImageView imgPicture;
        TextView textName;
    }

    /**
     * 点击listview item事件
     */
    private OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
            // The area id is sent as "type", which SmartAreaDeviceActivity uses to request that
            // area's devices.
            String type = arealist.get(position).getAreaId();
            String areaName = arealist.get(position).getAreaName();
            Intent intent = new Intent(SmartAreaActivity.this, SmartAreaDeviceActivity.class);
            intent.putExtra("flag", "area");
            intent.putExtra("id", id);
            intent.putExtra("type", type);
            intent.putExtra("areaName", areaName);
            startActivity(intent);
        }
    };
}

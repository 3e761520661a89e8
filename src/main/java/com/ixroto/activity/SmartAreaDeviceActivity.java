/*
 * Shows the devices in one area and lets each one be switched on or off. The area's device uids
 * are requested using the "type" extra. Each uid is matched by suffix against the singleton's
 * deviceList, and the matches fill mList for the list adapter. A row's toggle sends the opposite
 * state and, only on success, stores it locally and redraws the list.
 */
package com.ixroto.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;
import com.ixroto.util.anychatUtil.AnychatCallback;
import com.smarthome.bean.SmartDevice;

import java.util.ArrayList;
import java.util.List;

public class SmartAreaDeviceActivity extends BaseAppCompatActivity {

    private Button back;
    private TextView title;
    private ListView listView;
    private ProgressBar progress;

    private String type;
    /**
     * Starts empty; the adapter is set only after the area request succeeds and fills this list.
     */
    private List<SmartDevice> mList = new ArrayList<SmartDevice>();
    private int id;
    private String flag;

    private List<String> areaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView("R.layout.activity_device_smarthome");
        Bundle bun = getIntent().getExtras();
        flag = bun.getString("flag");
        id = bun.getInt("id");
        type = bun.getString("type");
        initView();
        // initView must run first, because the request callbacks use listView and progress.
        initAreaDeviceData();

    }

    private void initAreaDeviceData() {
        byte[] b = RequestSmart.requestAreaDevice(type);
        anychatUtil.getInstance().sendRequest(id, b, new AnychatCallback() {
            @Override
            public void onSuccess(String response) {
                // 获得该房间的　设备uid
                areaList = anychatUtil.getInstance().areaDeviceList;
                List<SmartDevice> list = anychatUtil.getInstance().deviceList;
                // A device is added when its uid ends with an area uid; for example, area uid "01"
                // matches device uid "A01".
                for (int i = 0; i < areaList.size(); i++) {
                    String uid = areaList.get(i);
                    for (int j = 0; j < list.size(); j++) {
                        SmartDevice device = list.get(j);
                        if (device.getDeviceUid().endsWith(uid)) {
                            mList.add(device);
                        }
                    }
                }
                // The list stays empty until this point, and the spinner shown by initView is
                // hidden once the adapter is bound.
                listView.setAdapter(adapter);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void OnFail(String response) {
                // A timeout comes on the timer's thread, so the views change on the UI thread.
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    BaseMethod.showToast(MResource.getIdByName("R.string.smart_link_fail"), getApplicationContext());
                });
            }
        });
    }

    private void initView() {
        back = (Button) findViewById("R.id.btn_smart_back");
        title = (TextView) findViewById("R.id.smart_title");

        listView = (ListView) findViewById("R.id.smart_device_list");
        // Coming from SmartAreaActivity, flag is "area": the title shows the area name and a
        // spinner is shown. Otherwise the title shows the type string.
        if (flag.equals("area")) {
            title.setText(getIntent().getExtras().getString("areaName"));
            progress = (ProgressBar) findViewById("R.id.device_progress");
            progress.setVisibility(View.VISIBLE);
        } else {
            title.setText(type);
        }
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(MResource.getIdByName("R.layout.smart_simple_device_item"), null);
                holder = new ViewHolder();
                holder.imgPicture = (ImageView) convertView
                        .findViewById(MResource.getIdByName("R.id.smart_device_simple_icon"));
                holder.textName = (TextView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_name"));
                holder.openOrclose = (ImageView) convertView
                        .findViewById(MResource.getIdByName("R.id.smart_device_simple_open"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SmartDevice device = mList.get(position);
            // Stays 0 when the device type ends with none of the suffixes below.
            int picID = 0;
            String deviceType = device.getDeviceType();
            if (deviceType.endsWith("灯")) {
                picID = MResource.getIdByName("R.drawable.smart_dengpao");
            } else if (deviceType.endsWith("插座")) {
                picID = MResource.getIdByName("R.drawable.smart_chazuo");
            } else if (deviceType.endsWith("窗帘")) {
                picID = MResource.getIdByName("R.drawable.smart_chuanlian");
            } else if (deviceType.endsWith("开关")) {
                picID = MResource.getIdByName("R.drawable.smart_kaiguan");
            } else if (deviceType.endsWith("红外")) {
                picID = MResource.getIdByName("R.drawable.smart_hongwaikongzhi");
            } else if (deviceType.endsWith("其它")) {
                picID = MResource.getIdByName("R.drawable.smart_qita");
            }
            String name = device.getDeviceName();
            String open = device.getDeviceSate();
            final String uid = device.getDeviceUid();
            // The state is parsed as a number; "0" shows the off icon and any other value shows
            // the on icon.
            final int state = Integer.parseInt(open);
            holder.imgPicture.setImageResource(picID);
            holder.textName.setText(name);
            if (open.equals("0")) {
                holder.openOrclose.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
            } else {
                holder.openOrclose.setImageResource(MResource.getIdByName("R.drawable.smart_kai_03"));
            }

            holder.openOrclose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the opposite state: state 0 sends "1" and state 1 sends "0".
                    byte[] b = RequestSmart.requestAlterDevice(uid, (1 - state) + "");
                    anychatUtil.getInstance().sendRequest(id, b, new AnychatCallback() {
                        @Override
                        public void onSuccess(String _response) {
                            // The local state changes only after the device confirms, so the icon
                            // flips only on success.
                            device.setDeviceSate((1 - state) + "");
                            notifyDataSetChanged();
                            System.out.println(device.getDeviceSate() + "..." + state);
                        }

                        @Override
                        public void OnFail(String _response) {
                            // On failure the stored state is left as it was and only a toast is
                            // shown.
                            BaseMethod.showToast(MResource.getIdByName("R.string.smart_contral_device_fail"),
                                    SmartAreaDeviceActivity.this);
                        }
                    });
                }
            });

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    private class ViewHolder {
        ImageView imgPicture;
        TextView textName;
        ImageView openOrclose;
    }
}

/*
 * Lists the smart-home devices that can take infrared control and lets the user open one. onCreate
 * reads the "id" extra, wires the views, then filters the shared anychatUtil device list into
 * mList. The adapter is attached only when mList is not empty. Otherwise the list is hidden and a
 * toast is shown. Tapping a row starts SmartIrDeviceActivity with the same id and the chosen
 * device's uid.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.SmartDevice;

import java.util.ArrayList;
import java.util.List;

public class SmartIrActivity extends BaseAppCompatActivity{

    private ListView listView;
    private Button back;
    private TextView title;
    private ProgressBar progress;
    private List<SmartDevice> mList = new ArrayList<SmartDevice>();
    private int id;
    private int picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView("R.layout.activity_device_smarthome");
        // The starting intent must carry extras with an int "id". That id is kept only to pass on
        // to the next screen.
        id = getIntent().getExtras().getInt("id");
        initView();
        initData();
        // The adapter and the list both read mList, so it must be filled before this check; an
        // empty result never attaches an adapter.
        if (!mList.isEmpty()){
            listView.setAdapter(adapter);
        }else {
            listView.setVisibility(View.INVISIBLE);
            BaseMethod.showToast(MResource.getIdByName("R.string.smart_no_device"),getApplicationContext());
        }
    }

    private void initData() {
        // The shared list is read directly and must not be null. Only devices whose type string
        // ends with the suffix below are copied into mList, so mList grows once per matching
        // device.
        List<SmartDevice> list = anychatUtil.getInstance().deviceList;
        for (int i = 0; i < list.size(); i++) {
            //获取到设备信息
            SmartDevice device = list.get(i);
            String deviceType = device.getDeviceType();
            if (deviceType.endsWith("红外")) {
                mList.add(device);
            }
        }
        // The same icon is used for every row; it is set here so it exists before the adapter
        // draws any row.
        picture = MResource.getIdByName("R.drawable.smart_hongwaikongzhi");
}

    //初始化布局
    private void initView() {
        back = (Button) findViewById("R.id.btn_smart_back");
        title = (TextView) findViewById("R.id.smart_title");
        listView = (ListView) findViewById("R.id.smart_device_list");
        progress = (ProgressBar) findViewById("R.id.device_progress");
        title.setText(MResource.getIdByName("R.string.smart_ir_transp_device"));
        listView.setOnItemClickListener(listItemClick);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Serves mList directly. The item id is simply the row position, so row 3 has id 3.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused. The holder stored in the tag saves repeating
            // the findViewById lookups on each rebind.
            if (view == null){
                view = getLayoutInflater().inflate(MResource.getIdByName("R.layout.smart_simple_device_item"),null);
                holder = new ViewHolder();
                holder.imgPicture = (ImageView) view.findViewById(MResource.getIdByName("R.id.smart_device_simple_icon"));
                holder.textName = (TextView) view.findViewById(MResource.getIdByName("R.id.smart_device_simple_name"));
                holder.openOrclose = (ImageView) view.findViewById(MResource.getIdByName("R.id.smart_device_simple_open"));
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            SmartDevice smartDevice = mList.get(position);
            String deviceName = smartDevice.getDeviceName();
            holder.imgPicture.setImageResource(picture);
            holder.textName.setText(deviceName);
            // These rows only lead to another screen, so the on/off indicator is removed and takes
            // no space.
            holder.openOrclose.setVisibility(View.GONE);
            return view;
        }

    };

    private class ViewHolder {
        ImageView imgPicture;
        TextView textName;
        ImageView openOrclose;
    }

    //点击条目事件
    private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition goes through the adapter's getItem, so this is the mList entry at
            // that position.
            SmartDevice item = (SmartDevice) parent.getItemAtPosition(position);
            String irTranspDeviceUid = item.getDeviceUid();
            Intent intent = new Intent(SmartIrActivity.this, SmartIrDeviceActivity.class);
            // This uses the qualified field because the listener's own id parameter, the row id,
            // shadows it here.
            intent.putExtra("id", SmartIrActivity.this.id);
            intent.putExtra("irTranspDeviceUid", irTranspDeviceUid);
            startActivity(intent);
            progress.setVisibility(View.GONE);
        }
    };
}

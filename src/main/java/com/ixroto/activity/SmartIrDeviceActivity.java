/*
 * Shows the infrared devices for one transparent device, whose uid comes in the intent. If
 * anychatUtil already holds a non-empty irDeviceList, it is shown as it stands. Otherwise a
 * request built from the uid is sent under the given id while an animated progress image runs. On
 * success the shared list is read again and attached. On failure the animation stops and a toast
 * is shown for known states. Tapping a row starts SmartIrControlActivity with the id and the row's
 * index, name and type.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.SmartIrDevice;

import java.util.List;

public class SmartIrDeviceActivity extends BaseAppCompatActivity {

    private ListView listView;
    private Button back;
    private TextView title;
    private ImageView progress;
    private AnimationDrawable anim;
    private String uid;
    /**
     * This stays null until a non-empty cached list or a successful reply assigns it. The adapter
     * is attached only after that, so getCount never sees null.
     */
    private List<SmartIrDevice> mList;
    private int id;
    private int picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView("R.layout.activity_device_ir_smarthome");
        // Both extras must be present; uid is needed only when the list has to be requested.
        id = getIntent().getExtras().getInt("id");
        uid = getIntent().getExtras().getString("irTranspDeviceUid");
        //初始化布局
        initView();
        List<SmartIrDevice> list = anychatUtil.getInstance().irDeviceList;
        //判断是否包含有数据
        if (list != null && !list.isEmpty()) {
            //给ListView设置数据
            mList = anychatUtil.getInstance().irDeviceList;
            // The click listener is set together with the adapter, so rows can only be tapped once
            // data is showing.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(listItemClick);
        } else {
            //做网络请求数据
            progress.setVisibility(View.VISIBLE);
            // The progress view's background must be an AnimationDrawable. It is stored before the
            // request goes out so both callbacks can stop it.
            anim = (AnimationDrawable) progress.getBackground();
            anim.start();
            initData();
        }
    }

    //请求获取数据
    private void initData() {
        // The request bytes are built from the uid alone; sendRequest is given the id as the
        // target to send them to.
        final byte[] request = RequestSmart.requestIrDevices(uid);
        anychatUtil.getInstance().sendRequest(id, request, new anychatUtil.AnychatCallback() {
            @Override
            public void onSuccess(String data) {
                //停止动画
                anim.stop();
                progress.setVisibility(View.GONE);
                // The data argument is not read. The callback relies on anychatUtil having
                // refreshed irDeviceList, and mList is reassigned to that shared list.
                mList = anychatUtil.getInstance().irDeviceList;
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(listItemClick);
            }

            @Override
            public void OnFail(final String state) {
                // A timeout comes on the timer's thread, so the views change on the UI thread.
                runOnUiThread(() -> {
                    //停止动画
                    anim.stop();
                    progress.setVisibility(View.GONE);
                    // Any state other than these two stops the animation but shows no message, so
                    // the list stays empty.
                    if (state.equals("timeout")) {
                        BaseMethod.showToast(MResource.getIdByName("R.string.smart_link_time_out"), getApplicationContext());
                    } else if (state.equals("noDevice")) {
                        BaseMethod.showToast(MResource.getIdByName("R.string.smart_no_add_device"), getApplicationContext());
                    }
                });
            }
        });
    }

    //初始化布局
    private void initView() {
        back = (Button) findViewById("R.id.btn_smart_back");
        title = (TextView) findViewById("R.id.smart_title");
        listView = (ListView) findViewById("R.id.smart_device_ir_list");
        progress = (ImageView) findViewById("R.id.ir_progress");
        title.setText(MResource.getIdByName("R.string.smart_ir_device"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // mList is the shared list itself, not a copy, so the row count follows whatever that
            // list holds when the ListView asks.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflation happens only for a new row. Reused rows get their holder back from the
                // tag.
                convertView = getLayoutInflater().inflate(MResource.getIdByName("R.layout.smart_simple_device_item"), null);
                holder = new ViewHolder();
                holder.imgPicture = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_icon"));
                holder.textName = (TextView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_name"));
                holder.openOrclose = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_open"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SmartIrDevice smartIrDevice = mList.get(position);
            String irDeviceName = smartIrDevice.getIrDeviceName();
            holder.imgPicture.setImageResource(picture);
            holder.textName.setText(irDeviceName);
            // INVISIBLE hides the on/off indicator but keeps its space in the row layout.
            holder.openOrclose.setVisibility(View.INVISIBLE);
            return convertView;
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
            // This is the mList entry at the tapped position, returned by the adapter's getItem.
            SmartIrDevice item = (SmartIrDevice) parent.getItemAtPosition(position);
            String irDeviceIndex = item.getIrDeviceIndex();
            String irDeviceName = item.getIrDeviceName();
            String irDeviceType = item.getIrDeviceType();
            Intent intent = new Intent(SmartIrDeviceActivity.this, SmartIrControlActivity.class);
            // The field is qualified because the id parameter of onItemClick shadows it.
            intent.putExtra("id", SmartIrDeviceActivity.this.id);
            // The index, name and type are passed as strings taken straight from the tapped
            // device.
            intent.putExtra("index", irDeviceIndex);
            intent.putExtra("name", irDeviceName);
            intent.putExtra("type", irDeviceType);
            startActivity(intent);
        }
    };
}

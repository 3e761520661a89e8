/*
 * Shows the devices that belong to one area or scene, each with an icon, a name and an on/off
 * button. newInstance stores a list of device uids and an id in the arguments. onCreate picks the
 * matching devices from the shared device list held by anychatUtil. Tapping a row's button sends a
 * state-change request through anychatUtil using that id. On success the adapter flips the
 * device's state locally and redraws. A single isChanging flag shared by all rows allows only one
 * request at a time.
 */
package com.smarthome.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.SmartDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能场景和智能区域的fragment
 */
public class AreaFragment extends Fragment {

    private static final String TAG = "AreaFragment";
    private View view;
    private ListView listView;
    List<String> areaDevice;
    List<SmartDevice> smartDevice;
    List<SmartDevice> inAreaDevice;
    private int mId;

    /**
     * The uid list and id travel through the fragment arguments, so they are still there if the
     * fragment is recreated. onCreate reads them back under the same keys.
     */
    public static AreaFragment newInstance(ArrayList<String> scene, int id) {
        AreaFragment fragment = new AreaFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("deviceList", scene);
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        areaDevice = bundle.getStringArrayList("deviceList");
        
        mId = bundle.getInt("id");
        // Takes a reference to the singleton's list, not a copy. initData filters whatever that
        // list holds at this moment.
        smartDevice = anychatUtil.getInstance().deviceList;
        MyLog.d(TAG, "SceneFragment.SceneFragment():" + areaDevice.size());
        if (inAreaDevice == null) {
            inAreaDevice = new ArrayList<>();
        }
        initData();
    }

    /**
     * Rebuilds inAreaDevice by matching each requested uid against every known device, keeping the
     * order of the uid list. A uid with no match adds nothing. A uid listed twice, or matched by
     * two devices, adds that many rows. Cost is uids × devices comparisons.
     */
    private void initData() {
        // Clearing first keeps a repeated call from appending the same devices again.
        inAreaDevice.clear();
        for (int j = 0; j < areaDevice.size(); j++) {
            String a = areaDevice.get(j);
            for (SmartDevice device : smartDevice) {
                System.out.println(device.getDeviceUid() + "mmmm" + a);
                if (device.getDeviceUid().equals(a)) {
                    inAreaDevice.add(device);
                }
            }
        }
    }

    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(MResource.getIdByName("R.layout.smart_scene_fragment"), null, false);

        listView = (ListView) view.findViewById(MResource.getIdByName("R.id.smart_fragment_list"));
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Shared by every row. While one toggle request is in flight, a tap on any row only shows the
     * busy toast.
     */
    private boolean isChanging = false;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return inAreaDevice.size();
        }

        @Override
        public Object getItem(int position) {
            return inAreaDevice.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call, and the passed-in convertView is not
            // reused.
            convertView = inflater.inflate(MResource.getIdByName("R.layout.smart_simple_device_item"), null);
            final SmartDevice trueDevice = inAreaDevice.get(position);
            System.out.println((trueDevice == null) + "llllllllllllllllllllllllll;;;;;;;;;;;;;;");
            final String deviceName = trueDevice.getDeviceName();
            final String uid = trueDevice.getDeviceUid();
            final String itemDeviceType = trueDevice.getDeviceType();
            final String deviceSate = trueDevice.getDeviceSate();
            // The state string must parse as an integer. It is read once here, so the click
            // handler toggles from the state shown when this row was bound.
            final int deviceSate1 = Integer.parseInt(deviceSate);
            System.out.println("SceneFragment.enclosing_method()" + deviceName + "......." + itemDeviceType);
            // Picks the icon from the suffix of the type name. A type ending in none of these
            // leaves image at 0.
            int image = 0;
            if (itemDeviceType.endsWith("灯")) {
                image = MResource.getIdByName("R.drawable.smart_dengpao");
            } else if (itemDeviceType.endsWith("插座")) {
                image = MResource.getIdByName("R.drawable.smart_chazuo");
            } else if (itemDeviceType.endsWith("窗帘")) {
                image = MResource.getIdByName("R.drawable.smart_chuanlian");
            } else if (itemDeviceType.endsWith("开关")) {
                image = MResource.getIdByName("R.drawable.smart_kaiguan");
            } else if (itemDeviceType.endsWith("红外")) {
                image = MResource.getIdByName("R.drawable.smart_hongwaikongzhi");
            } else if (itemDeviceType.endsWith("其它")) {
                image = MResource.getIdByName("R.drawable.smart_qita");
            }
            System.out.println("SceneFragment.adapter.new:" + uid + "....." + deviceSate);
            ImageView imgIcon = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_icon"));
            imgIcon.setImageResource(image);
            TextView nameTextView = (TextView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_name"));
            nameTextView.setText(deviceName);
            ImageView open = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_open"));
            // Only the exact string "0" shows the off image. Any other state shows the on image.
            if (deviceSate.equals("0")) {
                open.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
            } else {
                open.setImageResource(MResource.getIdByName("R.drawable.smart_kai_03"));
            }
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isChanging) {
                        isChanging = true;
                        // 1 - state flips the value, so a row in state "1" requests "0" and a row
                        // in state "0" requests "1".
                        byte[] requestAlterDevice = RequestSmart.requestAlterDevice(uid, 1 - deviceSate1 + "");
                        anychatUtil.getInstance().sendRequest(mId, requestAlterDevice, new anychatUtil.AnychatCallback() {

                            @Override
                            public void onSuccess(String msg2) {
                                // The local state changes only after the request succeeds.
                                // notifyDataSetChanged then rebinds the rows, so the next tap
                                // reads the new state.
                                trueDevice.setDeviceSate(1 - deviceSate1 + "");
                                notifyDataSetChanged();
                                isChanging = false;
                            }

                            @Override
                            public void OnFail(String msg2) {
                                // An "offline" reply gets its own message, and any other failure
                                // shows the generic failure text. isChanging is reset in both
                                // cases so later taps are accepted.
                                if (msg2.equals("offline")) {
                                    int tip = MResource.getIdByName("R.string.smart_contral_device_offline");
                                    BaseMethod.showToast(tip, getActivity().getApplicationContext());
                                } else {
                                    int tip = MResource.getIdByName("R.string.smart_contral_device_fail");
                                    BaseMethod.showToast(tip, getActivity().getApplicationContext());
                                }
                                isChanging = false;
                            }
                        });
                    } else {
                        BaseMethod.showToast(MResource.getIdByName("R.string.being_modify"), getActivity().getApplicationContext());
                    }
                }
            });
            return convertView;
        }
    };

    /**
     * Lets the host redraw the rows after the shared device data changes. It does not rerun
     * initData, so the set of rows stays as built in onCreate.
     */
    public void setDataChange() {
        adapter.notifyDataSetChanged();
    }
}

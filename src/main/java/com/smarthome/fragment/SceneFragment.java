/*
 * Lists the devices in one scene, with an icon, a name and the on/off state each device has in
 * that scene. newInstance stores the scene entries in the arguments. onCreate reads them, takes
 * the shared device list from the anychatUtil singleton, and keeps only entries whose uid matches
 * a device. The inline adapter then looks up each kept entry's device again by uid to draw its
 * row. onDestroy drops all three lists.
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

import com.ixroto.util.MResource;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.SmartDevice;
import com.smarthome.bean.SmartSceneDevice;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends Fragment {
    private ListView listView;
    private LayoutInflater inflater;
    private View view;
    private List<SmartSceneDevice> sceneDevice;
    List<SmartDevice> smartDevice;
    List<SmartSceneDevice> inSceneDevice;
    /**
     * getView ignores reuseView and inflates a new row each time. The device lookup is a linear
     * scan in which the last match wins, and an entry with no matching device gets a blank row.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View reuseView, ViewGroup parent) {

            View v = inflater.inflate(
                    MResource.getIdByName("R.layout.smart_scene_item"), null);
            SmartSceneDevice ssd = sceneDevice.get(position);
            String devUid = ssd.getDeviceUid();
            String sceneState = ssd.getDeviceState();
            SmartDevice sd = null;
            for (SmartDevice s : smartDevice) {
                if (s.getDeviceUid().equals(devUid)) {
                    sd = s;
                }
            }
            if (sd == null) {
                return v;
            }
            String name = sd.getDeviceName();
            String state = sd.getDeviceType();
            int stateIcon = 0;
            // The icon is chosen by the suffix of the device type string; with no known suffix,
            // stateIcon stays 0, which sets no image.
            if (state.endsWith("灯")) {
                stateIcon = MResource
                        .getIdByName("R.drawable.smart_dengpao");
            } else if (state.endsWith("插座")) {
                stateIcon = MResource
                        .getIdByName("R.drawable.smart_chazuo");
            } else if (state.endsWith("窗帘")) {
                stateIcon = MResource
                        .getIdByName("R.drawable.smart_chuanlian");
            } else if (state.endsWith("开关")) {
                stateIcon = MResource
                        .getIdByName("R.drawable.smart_kaiguan");
            } else if (state.endsWith("红外")) {
                stateIcon = MResource
                        .getIdByName("R.drawable.smart_hongwaikongzhi");
            } else if (state.endsWith("其它")) {
                stateIcon = MResource
                        .getIdByName("R.drawable.smart_qita");
            }
            ((ImageView) v
                    .findViewById(MResource.getIdByName("R.id.smart_scene_device_item_icon")))
                    .setImageResource(stateIcon);
            ((TextView) v
                    .findViewById(MResource.getIdByName("R.id.smart_scene_device_item_name")))
                    .setText(name);
            TextView token = ((TextView) v
                    .findViewById(MResource.getIdByName("R.id.smart_scene_device_item_state")));
            // A scene state of "0" shows 关 (off); any other value shows 开 (on).
            if (sceneState.equals("0")) {
                token.setText("关");
            } else {
                token.setText("开");
            }
            return v;
        }

        @Override
        public Object getItem(int position) {
            return sceneDevice.get(position);
        }

        @Override
        public int getCount() {
            return sceneDevice.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    };

    public static SceneFragment newInstance(ArrayList<SmartSceneDevice> list) {
        SceneFragment f = new SceneFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("sceneDeviceList", list);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is null on a fresh instance and again after onDestroy, so it is created here
        // before initData clears it.
        if (inSceneDevice == null) {
            inSceneDevice = new ArrayList<SmartSceneDevice>();

        }
        sceneDevice = getArguments().getParcelableArrayList(
                "sceneDeviceList");
        smartDevice = anychatUtil.getInstance().deviceList;
        initData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sceneDevice = null;
        smartDevice = null;
        inSceneDevice = null;
    }

    /**
     * An entry is added once for each device whose uid matches it, so unmatched entries are
     * dropped. sceneDevice then points at the filtered list that the adapter reads.
     */
    private void initData() {
        inSceneDevice.clear();
        for (int i = 0; i < sceneDevice.size(); i++) {
            SmartSceneDevice sds = sceneDevice.get(i);
            String uid = sds.getDeviceUid();
            for (SmartDevice s : smartDevice) {
                if (s.getDeviceUid().equals(uid)) {
                    inSceneDevice.add(sds);
                }
            }
        }
        sceneDevice = inSceneDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that getView can inflate rows later.
        this.inflater = inflater;
        view = inflater.inflate(
                MResource.getIdByName("R.layout.smart_scene_fragment"), null,
                false);
        listView = (ListView) view.findViewById(MResource
                .getIdByName("R.id.smart_fragment_list"));
        listView.setAdapter(adapter);
        return view;

    }
}

/*
 * Shows the shared scene list in a four-column grid and turns taps into scene actions. Two
 * reserved scene ids act as pseudo-scenes: -1 switches all scene devices on and -2 switches them
 * off. These two get fixed icons and can be neither edited nor deleted. Outside edit mode, a tap
 * on a regular scene posts that SenceInfo on EventBus. In edit mode it opens ZigSceneActivity with
 * the scene id. The all-on and all-off actions collect every device uid referenced in
 * sceneDetailsMap, set each matching device's state, and then post "new_device_add".
 */
package com.eltezo.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.app.activity.MainZigActivity;
import com.eltezo.app.activity.ZigSceneActivity;
import com.eltezo.app.bean.SceneDetails;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.SenceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.smarthome.view.SpaceItemDecoration;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SceneFragment extends BaseFragment {
    private static final String TAG = "SceneFragment";

    private RecyclerView rv_zig_scene;

    /**
     * Bound directly to the shared sceneInfoList, so removals elsewhere need notifyDataSetChanged.
     */
    private BaseQuickAdapter<SenceInfo, BaseViewHolder> adapter = new BaseQuickAdapter<SenceInfo, BaseViewHolder>(R.layout.fragment_zig_scene_item, MainApplication.zigData.sceneInfoList) {
        @Override
        protected void convert(BaseViewHolder helper, SenceInfo item) {
            helper.setText(R.id.tv_zig_title_device, item.getSenceName());

            // Only the two reserved ids get an icon set here. Regular scenes get no icon in this
            // method.
            if (item.getSenceId() == -1) {
                helper.setBackgroundRes(R.id.img_zig_icon_scene, R.drawable.zig_scenes_all_open);
            } else if (item.getSenceId() == -2) {
                helper.setBackgroundRes(R.id.img_zig_icon_scene, R.drawable.zig_scenes_all_close);

            }

            // The edit icon appears only in edit mode and only on regular scenes.
            if (!MainZigActivity.editMode) {
                helper.setVisible(R.id.img_zig_edit, false);

            } else {
                if (item.getSenceId() == -1 || item.getSenceId() == -2) {
                    helper.setVisible(R.id.img_zig_edit, false);
                } else {
                    helper.setVisible(R.id.img_zig_edit, true);
                }
            }

        }
    };

    /**
     * Created on first use and cleared on each later use, so one set serves every all-on or
     * all-off tap.
     */
    private Set<Integer> uidSet;

    public static SceneFragment newInstance() {
        Bundle args = new Bundle();
        SceneFragment fragment = new SceneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_zig, null);
        rv_zig_scene = (RecyclerView) view.findViewById(R.id.rv_zig_device);
        rv_zig_scene.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rv_zig_scene.addItemDecoration(new SpaceItemDecoration((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()))));
        rv_zig_scene.setAdapter(adapter);

        dealItemClick();
        return view;
    }

    private void dealItemClick() {
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            SenceInfo senceInfo = MainApplication.zigData.sceneInfoList.get(position);
            short senceId = senceInfo.getSenceId();

            // Id -1 maps to state 1 and id -2 maps to state 0. Both act the same way in and out of
            // edit mode.
            if (senceId == -1) {
                sceneAllDeviceOpenOrClose(1);

            } else if (senceId == -2) {
                sceneAllDeviceOpenOrClose(0);

            } else {
                if (!MainZigActivity.editMode) {
                    // The scene is not applied here. Applying it is left to whoever subscribes to
                    // SenceInfo events.
                    EventBus.getDefault().post(senceInfo);

                } else {
                    Intent intent = new Intent(getActivity(), ZigSceneActivity.class);
                    intent.putExtra("sceneId", senceInfo.getSenceId());
                    startActivity(intent);
                }
            }

        });

        adapter.setOnItemLongClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            SenceInfo senceInfo = MainApplication.zigData.sceneInfoList.get(position);

            // Long presses on the two reserved scenes are ignored, but the press is still
            // consumed.
            if (senceInfo.getSenceId() != -1 && senceInfo.getSenceId() != -2) {
                dealDelete(senceInfo, senceInfo.getSenceName());
            }

            return true;
        });
    }

    protected void dealDelete(SenceInfo senceInfo, String senceName) {
        Dialog dialog = new Dialog(getActivity(), R.style.CommonDialog);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_zig_delete, null);
        TextView tv_zig_dialog_delete = (TextView) dialogView.findViewById(R.id.tv_zig_dialog_delete);
        tv_zig_dialog_delete.setText(senceName);

        dialogView.findViewById(R.id.btn_zig_resume).setOnClickListener((View v) -> {
            // The scene is deleted by name, not by id, and on the UI thread before the local list
            // is updated.
            Constant.mSerial.deleteSence(senceInfo.getSenceName());
            MainApplication.zigData.sceneInfoList.remove(senceInfo);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * @param DeviceState 1:开 0:关
     */
    private void sceneAllDeviceOpenOrClose(int DeviceState) {

        if (uidSet == null) {
            uidSet = new HashSet<>();
        } else {
            uidSet.clear();
        }

        SparseArray<SceneDetails> sparseArray = MainApplication.zigData.sceneDetailsMap;
        // Walks the sparse array by index, using keyAt and then get(key) to reach each entry's
        // SceneDetails.
        for (int i = 0; i < sparseArray.size(); i++) {
            int key = sparseArray.keyAt(i);
            SceneDetails sceneDetails = sparseArray.get(key);
            int[] uId = sceneDetails.getuId();
            // The set removes duplicate uids. A uid appearing in two scenes, for example uid 7,
            // receives only one command.
            for (int j : uId) {
                uidSet.add(j);
            }
        }

        for (Integer next : uidSet) {
            // Scans the device list once for each uid and stops at the first match. Devices that
            // belong to no scene are left untouched.
            for (DeviceInfo info : MainApplication.zigData.deviceInfoList) {
                if (next == info.getUId()) {
                    info.setDeviceState((byte) DeviceState);
                    Constant.mSerial.setDeviceState(info, DeviceState);
                    break;
                }
            }
        }

        // Posted once, after all commands are sent, so that listeners refresh their device views.
        EventBus.getDefault().post("new_device_add");
    }

    @Override
    public void notifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }
}

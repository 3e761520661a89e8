/*
 * Shows the groups in MainApplication.zigData.groupInfoList as a four-column grid of tiles. The
 * adapter wraps that shared list directly, so a click position maps straight to a GroupInfo, and
 * changes to the list appear after notifyDataSetChange. A tap opens ZigAreaActivity for that
 * group's id. A long press asks for confirmation, then deletes the group by name through
 * Constant.mSerial and removes it from the shared list.
 */
package com.eltezo.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.app.activity.MainZigActivity;
import com.eltezo.app.activity.ZigAreaActivity;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.GroupInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.smarthome.view.SpaceItemDecoration;

/**
 * 分区
 */

public class AreaFragment extends BaseFragment{

    private RecyclerView rv_zig_area;

    public static AreaFragment newInstance(){
        Bundle bundle = new Bundle();
        AreaFragment areaFragment = new AreaFragment();
        areaFragment.setArguments(bundle);
        return areaFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_zig,null);
        rv_zig_area = (RecyclerView) view.findViewById(R.id.rv_zig_device);
        rv_zig_area.setLayoutManager(new GridLayoutManager(getActivity(),4));
        // Spacing of 5 dp is converted to pixels for the current screen density before it is
        // passed to SpaceItemDecoration.
        rv_zig_area.addItemDecoration(new SpaceItemDecoration((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics())));
        // The adapter is a field initialized along with the fragment, so it already exists here
        // and holds the shared list.
        rv_zig_area.setAdapter(adapter);
        dealItemClick();
        return view;
    }

    private void dealItemClick(){
        //点击事件与长按事件

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the same list that backs the adapter, so it selects the
                // tapped tile's GroupInfo.
                GroupInfo groupInfo = MainApplication.zigData.groupInfoList.get(position);
                Intent intent = new Intent(getActivity(), ZigAreaActivity.class);
                intent.putExtra("groupId", groupInfo.getGroupId());
                startActivity(intent);
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                final GroupInfo groupInfo = MainApplication.zigData.groupInfoList.get(position);
                dealDelete(groupInfo,groupInfo.getGroupName());
                // Returning true consumes the long press, so a click does not fire as well.
                return true;
            }
        });
    }

    /**
     * Builds a modal dialog that shows the name; only the confirm button removes anything, and
     * tapping outside does not close it.
     */
    protected void dealDelete(final GroupInfo groupInfo, String name) {
        final Dialog dialog = new Dialog(getActivity(),R.style.CommonDialog);
        dialog.setCanceledOnTouchOutside(false);
        View deleteView = getActivity().getLayoutInflater().inflate(R.layout.dialog_zig_delete,null);
        TextView textView = (TextView) deleteView.findViewById(R.id.tv_zig_dialog_delete);
        textView.setText(name);
        deleteView.findViewById(R.id.btn_zig_resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the device group by name first, then removes that same object from the
                // shared list and refreshes the grid before closing the dialog.
                Constant.mSerial.deleteGroup(groupInfo.getGroupName());
                MainApplication.zigData.groupInfoList.remove(groupInfo);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        deleteView.findViewById(R.id.btn_zig_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(deleteView);
        dialog.show();
    }


    /**
     * Binds each tile's title to the group name and shows the edit icon only while the static
     * MainZigActivity.editMode flag is set. The flag is read at bind time, so a change to it shows
     * on the next refresh.
     */
    private BaseQuickAdapter<GroupInfo,BaseViewHolder> adapter = new BaseQuickAdapter<GroupInfo,BaseViewHolder>(R.layout.fragment_zig_area_item, MainApplication.zigData.groupInfoList) {
        @Override
        protected void convert(BaseViewHolder helper, GroupInfo item) {
            helper.setText(R.id.tv_zig_title_device,item.getGroupName());
            if(!MainZigActivity.editMode){
                helper.setVisible(R.id.img_zig_edit,false);
            }else {
                helper.setVisible(R.id.img_zig_edit,true);
            }
        }
    };

    @Override
    public void notifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }
}

/*
 * Hosts a three-tab screen of device, area and scene fragments for the gateway whose IP comes in
 * the intent, and drives it through one Serial that is also published in Constant. On creation it
 * shows a progress dialog. The first onStart posts "connectLanByIp", which connectLanByIp runs on
 * a background thread. That handler stores the result code and posts "connectLanByIpResult".
 * connectLanByIpResult, on the main thread, then either finishes with a toast or requests gateway
 * data and refreshes every fragment three seconds later. Permit-join, new-device and scene events
 * go over the same bus, and the tab host and ViewPager are kept in step through each other's
 * listeners.
 */
package com.eltezo.app.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltezo.app.fragment.AreaFragment;
import com.eltezo.app.fragment.BaseFragment;
import com.eltezo.app.fragment.DeviceFragment;
import com.eltezo.app.fragment.SceneFragment;
import com.eltezo.app.receiver.ZigReceiver;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.Serial;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainZigActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "MainZigActivity";
    private Serial mSerial = null;
    /**
     * Flipped by the edit menu entry and never reset in onCreate, so being static it keeps its
     * value across instances of this activity.
     */
    public static boolean editMode = false;//编辑模式
    private ViewPager vp_content;
    private FragmentTabHost ft_host;
    /**
     * Index i of this array, of titleName and of layouts all describe the same tab, and the tab id
     * is that index as a string.
     */
    private Class[] fragments = {DeviceFragment.class, AreaFragment.class, SceneFragment.class};//用于配置tab的子页面
    private int[] titleName = {R.string.smart_main_device, R.string.smart_main_area, R.string.smart_main_scene};//用于配置子页面对应的title
    private TextView[] layouts;
    private PopupWindow popupWindow;
    private ZigReceiver receiver;
    private List<Fragment> fragmentList;
    private TextView title;
    private String ip;
    private int connectIpState;
    /**
     * True only from onCreate until the first onResume, so the connect request is posted once per
     * creation and not on every return from the stopped state.
     */
    private boolean requestData = false;
    private Timer hideTimer;
    /**
     * Written on the bus background thread in connectLanByIp and read on the main thread, hence
     * volatile.
     */
    private volatile boolean connectResultPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_zig);
        requestData = true;
        MainApplication.getInstance().addActivity(this);
        ip = getIntent().getStringExtra("ip");
        // exit clears and nulls this shared data, so each new creation fetches it again before any
        // fragment reads it.
        MainApplication.zigData = Constant.ZigData.getInstance();
        // Serial must exist before the tabs and pages are built, and initTabHost must fill layouts
        // before initPage wires the pager back to it.
        initSerial();
        initView();
        initTabHost();
        initPage();
        showProgress(R.string.waiting);
        receiver = new ZigReceiver();
        // Matched by unregisterReceiver in exit, which onDestroy calls exactly once.
        registerReceiver(receiver, new IntentFilter("com.feibi.callback"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pages may show stale data after another screen, such as ZigAddActivity, has changed the
        // shared data, so every fragment is redrawn.
        for (Fragment fragment:
             fragmentList) {
            ((BaseFragment)fragment).notifyDataSetChange();
        }
    }

    @Override
    protected void onStart (){
        super.onStart();
        // Events posted while this activity is stopped are not delivered; a connection result
        // that came meanwhile is handled on the return.
        EventBus.getDefault().register(this);
        if (connectResultPending){
            connectLanByIpResult("connectLanByIpResult");
        }
        // Posted only after register above, so this activity's own connectLanByIp subscriber
        // receives it.
        if (requestData){
            EventBus.getDefault().post("connectLanByIp");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().removeActivity(this);
        // Stops a pending HideDialogTask from calling hideDialog on a destroyed activity.
        if (null != hideTimer) {
            hideTimer.cancel();
        }
        exit();
    }

    /**
     * Releases the Serial, drops the broadcast receiver and empties the shared data; it pairs with
     * the setup done in onCreate.
     */
    public void exit() {
        if (null != mSerial) {
            mSerial.releaseSource();
        }
        unregisterReceiver(receiver);
        if (null != MainApplication.zigData) {
            MainApplication.zigData.clearData();
            MainApplication.zigData = null;
        }
    }

    private void initSerial() {
        if (null == mSerial) {
            mSerial = new Serial();
        }
        mSerial.setmContext(getApplicationContext());
        // Published so the bus handlers and other classes (for example permitJoin, setSence,
        // SceneSwitchDeviceActivity) send through this same Serial.
        Constant.mSerial = mSerial;
    }

    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        vp_content = (ViewPager) findViewById(R.id.main_content_zig_show);
        ft_host = (FragmentTabHost) findViewById(R.id.main_content_zig_host);
        title = (TextView) findViewById(R.id.main_title);
        //编辑菜单
        findViewById(R.id.main_device_add).setOnClickListener(v -> initPopupWindow());
    }

    //弹出编辑菜单
    private void initPopupWindow() {
        View popView = getLayoutInflater().inflate(R.layout.zig_popupwindow_edit, null);
        popView.findViewById(R.id.tv_zig_edit).setOnClickListener(this);
        popView.findViewById(R.id.tv_zig_add_scene).setOnClickListener(this);
        popView.findViewById(R.id.tv_zig_add_area).setOnClickListener(this);
        popView.findViewById(R.id.tv_zig_device_net).setOnClickListener(this);
        // Focusable, so outside touches dismiss it; the window is dimmed to alpha 0.7 while it
        // shows, and the dismiss listener restores alpha 1.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = MainZigActivity.this.getWindow().getAttributes();
            lp1.alpha = 1f;
            MainZigActivity.this.getWindow().setAttributes(lp1);
        });
    }

    //切换tab，改变ViewPager
    private void initTabHost() {
        // tabId is the string index given to newTabSpec. For example, tab "2" selects layouts[2]
        // (the scene label) and titleName[2] (smart_main_scene), and every other label gets the
        // normal color.
        ft_host.setOnTabChangedListener(tabId -> {
            vp_content.setCurrentItem(ft_host.getCurrentTab());
            int index = Integer.parseInt(tabId);
            for (TextView tv : layouts
                    ) {
                tv.setTextColor(getResources().getColor(R.color.tabhost_text));
            }
            layouts[index].setTextColor(getResources().getColor(R.color.tabhost_text_select));
            title.setText(titleName[index]);
        });
        TextView td = (TextView) getLayoutInflater().inflate(R.layout.tab_view_zig_device, null);
        TextView ts = (TextView) getLayoutInflater().inflate(R.layout.tab_view_zig_scene, null);
        TextView ta = (TextView) getLayoutInflater().inflate(R.layout.tab_view_zig_area, null);
        // Inflated in the order device, scene, area but stored in the order device, area, scene to
        // match fragments and titleName.
        layouts = new TextView[]{td, ta, ts};
        ft_host.setup(this, getSupportFragmentManager(), R.id.main_content_zig_show);
        //动态添加Fragment
        for (int i = 0; i < layouts.length; i++) {
            TabHost.TabSpec tabSpec = ft_host.newTabSpec("" + i);
            tabSpec.setIndicator(layouts[i]);
            ft_host.addTab(tabSpec, fragments[i], null);
        }
        // Starts on the device tab.
        onPageSelected(0);
    }

    //配置ViewPager及其内容
    private void initPage() {
        // Index 0 must stay DeviceFragment, because newDeviceAdd casts it.
        fragmentList = Arrays.asList(DeviceFragment.newInstance(), AreaFragment.newInstance(), SceneFragment.newInstance());
        vp_content.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive, so notifyDataSetChange reaches
        // fragments that are not on screen.
        vp_content.setOffscreenPageLimit(2);
        vp_content.addOnPageChangeListener(this);
    }

    /**
     * Reads fragmentList only when the pager asks, so it works once initPage has assigned the
     * list.
     */
    private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override public int getCount() {
            return fragmentList.size();
        }

        @Override public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    };

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * A swipe moves the tab host, and the tab listener then highlights the label and sets the
     * title.
     */
    @Override public void onPageSelected(int position) {
        ft_host.setCurrentTab(position);
    }

    @Override public void onPageScrollStateChanged(int state) {}

    //区域、场景等按钮的点击事件
    @Override public void onClick(View v) {
        // Every branch falls through to dismissing the popup, which must exist because these views
        // live only inside it.
        switch (v.getId()) {
            case R.id.tv_zig_edit:
                editMode = !editMode;
                for (Fragment fragment:
                        fragmentList) {
                    ((BaseFragment)fragment).notifyDataSetChange();
                }
                break;
            case R.id.tv_zig_add_scene:
                startAddActivity(ZigAddActivity.class, ZigAddActivity.SCENE);
                break;
            case R.id.tv_zig_add_area:
                startAddActivity(ZigAddActivity.class, ZigAddActivity.AREA);
                break;
            case R.id.tv_zig_device_net:
                // The progress dialog is closed by newDeviceAdd when a device joins, or by
                // HideDialogTask after 20000 ms (20 s). Any earlier timer is cancelled so only the
                // latest one fires.
                Constant.firstPermitJoin = false;
                showProgress(R.string.zig_device_waiting_permit);
                if (null != hideTimer) {
                    hideTimer.cancel();
                }
                hideTimer = new Timer();
                hideTimer.schedule(new HideDialogTask(this), 20000);
                EventBus.getDefault().post("permitJoin");
                break;
        }
        popupWindow.dismiss();
    }

    //开启用于添加场景或区域的activity
    private void startAddActivity(Class<?> clazz, String type) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void permitJoin(String msg) {
        // Every String subscriber in this class receives every String post, so each one acts only
        // on its own message text.
        if (msg.equals("permitJoin")) {
            Constant.mSerial.permitJoin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newDeviceAdd(String msg) {
        if (msg.equals("new_device_add")) {
            // Closes the permit-join wait and redraws only the device page.
            hideDialog();
            ((DeviceFragment) fragmentList.get(0)).notifyDataSetChange();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void setSence(SenceInfo senceID) {
        // The scene id must be present in sceneDetailsMap. uids and data1s are parallel: uids {5,
        // 9} with data1s {1, 0} set device 5 to 1 and device 9 to 0, and a uid with no matching
        // device is skipped.
        int[] uids = MainApplication.zigData.sceneDetailsMap.get(senceID.getSenceId()).getuId();
        byte[] data1s = MainApplication.zigData.sceneDetailsMap.get(senceID.getSenceId()).getData1();
        for (int i = 0; i < uids.length; i++)//遍历改变场景内设备的on/off
        {
            for (DeviceInfo de : MainApplication.zigData.deviceInfoList) {
                if (uids[i] == de.getUId()) {
                    de.setDeviceState(data1s[i]);
                    break;
                }
            }
        }
        // Makes newDeviceAdd redraw the device page with the new states; the scene command itself
        // is sent after that post.
        EventBus.getDefault().post("new_device_add");
        Constant.mSerial.setSence(senceID.getSenceId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectLanByIpResult(String msg) {
        // Clearing the flag first makes the result handled once, whether it arrives here directly
        // or is replayed from onStart.
        if (msg.equals("connectLanByIpResult") && connectResultPending) {
            connectResultPending = false;
            // A result code of zero or less counts as a failed connection and closes the screen.
            if (connectIpState <= 0) {
                hideDialog();
                BaseMethod.showToast(R.string.new_wifi_connect_fail, this);
                finish();
            } else {
                mSerial.getGateWayInfo();
                mSerial.getDevices();
                mSerial.getSences();
                mSerial.getGroups();
                // Runs on the main thread because this handler does; after 3000 ms the dialog is
                // hidden and each fragment redrawn with whatever data has arrived by then.
                new Handler().postDelayed(()->{
                    for (Fragment fragment:
                            fragmentList) {
                        hideDialog();
                        ((BaseFragment)fragment).notifyDataSetChange();
                    }
                },3000);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void connectLanByIp(String msg) {
        if (msg.equals("connectLanByIp")) {
            // The blocking connect runs on the bus background thread. The pending flag is set
            // before the result post so the main-thread handler accepts it.
            connectIpState = mSerial.connectLANZllByIp(ip, "ffffffff");
            connectResultPending = true;
            EventBus.getDefault().post("connectLanByIpResult");
        }
    }
}

/*
 * Shows the areas in anychatUtil's areaList as a 3D image carousel that stays in step with a
 * ViewPager of AreaFragments. On the first load it requests each area's device uids one area at a
 * time. It tags every uid with "_m_" and the area id and keeps them in a static list. When that
 * chain ends, requestDataAfter closes the progress dialog, binds the pager adapter and wires the
 * carousel's switch and long-click listeners. A long click opens SmartSceneImage for a result;
 * onActivityResult stores the chosen picture index and onResume redraws that area's image. With no
 * areas, only a no-content view and a back button are shown.
 */
package com.ixroto.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;
import com.ixroto.util.anychatUtil.AnychatCallback;
import com.smarthome.bean.SmartArea;
import com.smarthome.fragment.AreaFragment;
import com.smarthome.view.CustomViewPager;
import com.smarthome.view.Image3DSwitchView;
import com.smarthome.view.Image3DView;

import java.util.ArrayList;
import java.util.List;

public class SmartArea3DActivity extends BaseFragmentActivity implements OnClickListener {
    private static final String TAG = "SmartArea3DActivity";
    private CustomViewPager pager;
    private Image3DSwitchView view;
    private Button back;
    private SharedPreferences preferences;
    private TextView title;
    /**
     * Carousel position whose image onResume replaces; set from currentPosition when an image is
     * long-clicked.
     */
    int picNum;
    private int currentPosition;
    private ProgressDialog dialog;
    private Fragment mFragment[];
    /**
     * Static, so it outlives this activity instance; once it holds uids, a later onCreate skips
     * the network fetch and reuses them.
     */
    static List<String> areaDeviceAllUid;
    List<SmartArea> arealist;
    ArrayList<String> areaDevice;

    private int[] areaPic = {MResource.getIdByName("R.drawable.room_gallery_0"),
            MResource.getIdByName("R.drawable.room_gallery_1"),
            MResource.getIdByName("R.drawable.room_gallery_2"), MResource.getIdByName("R.drawable.room_gallery_3"),
            MResource.getIdByName("R.drawable.room_gallery_4"),
            MResource.getIdByName("R.drawable.room_gallery_5"), MResource.getIdByName("R.drawable.room_gallery_6"),
            MResource.getIdByName("R.drawable.room_gallery_7"),
            MResource.getIdByName("R.drawable.room_gallery_8"), MResource.getIdByName("R.drawable.room_gallery_9"),
            MResource.getIdByName("R.drawable.room_gallery_10"),
            MResource.getIdByName("R.drawable.room_gallery_11"), MResource.getIdByName("R.drawable.room_gallery_12"),
            MResource.getIdByName("R.drawable.room_gallery_13"),
            MResource.getIdByName("R.drawable.room_more_share"), MResource.getIdByName("R.drawable.room_role_family"),
            MResource.getIdByName("R.drawable.room_role_guest"),
            MResource.getIdByName("R.drawable.room_role_master")
    };
    private int id;
    /**
     * -1 means no picture is waiting. Otherwise it indexes areaPic (0..17) and is applied once in
     * onResume, which runs after onActivityResult.
     */
    private int index = -1;
    /**
     * True while the uid request chain is running; initView then leaves the call to
     * requestDataAfter to the end of that chain.
     */
    private boolean loding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("R.layout.activity_scene_smarthome");
        view = (Image3DSwitchView) findViewById("R.id.image_switch_view");
        if (!anychatUtil.getInstance().areaList.isEmpty()) {
            pager = (CustomViewPager) findViewById("R.id.viewpager");
            // The dialog is created before initData so that both requestDataAfter and the timeout
            // handler have a dialog to cancel.
            dialog = ProgressDialog.show(this, "",
                    "Loading. Please wait...", true, true);
            Bundle bundle = getIntent().getExtras();
            // This id goes into every sendRequest call and into each AreaFragment.
            id = bundle.getInt("id", 0);
            initData();
            initView();
        } else {
            findViewById("R.id.scene_no_content").setVisibility(View.VISIBLE);
            findViewById("R.id.btn_smart_back").setOnClickListener(this);
        }
    }

    /**
     * 从网络获取数据
     */
    private void initData() {
        arealist = anychatUtil.getInstance().areaList;
        // One slot per area and pager page, filled lazily by the adapter.
        mFragment = new Fragment[arealist.size()];
        // Fetch only when the static list is absent or empty; otherwise loding stays false and
        // initView calls requestDataAfter directly.
        if (areaDeviceAllUid == null || areaDeviceAllUid.isEmpty()) {
            loding = true;
            getAllAreaDeviceUid(0);
        }

    }

    private void initView() {
        back = (Button) findViewById("R.id.btn_smart_back");
        title = (TextView) findViewById("R.id.smart_title");
        title.setText(MResource.getIdByName("R.string.smart_main_area"));
        back.setOnClickListener(this);
        title.setOnClickListener(this);
        // initData has already run by this point, so loding shows whether a fetch is in flight.
        if (!loding) {
            requestDataAfter();
        }
        preferences = getSharedPreferences("areaId", Context.MODE_PRIVATE);

        // 读取之前存好的场景图片
        for (int i = 0; i < arealist.size(); i++) {
            String areaID = arealist.get(i).getAreaId();
            String areaName = arealist.get(i).getAreaName();
            // -10 is the marker for "no picture saved for this area", which falls back to the
            // smart_add drawable.
            int picId = preferences.getInt(areaID, -10);
            Image3DView imageview = new Image3DView(getApplicationContext());
            if (picId != -10) {
                setIconTitle(areaName, picId, imageview);
            } else {
                setIconTitle(areaName, MResource.getIdByName("R.drawable.smart_add"), imageview);
            }
            MyLog.d(TAG, "picId:" + picId);
            // Images are added in arealist order, so a carousel position, an area index and a
            // pager page are the same number.
            view.addView(imageview);
        }
    }

    /**
     * 给图片添加在title
     */
    private void setIconTitle(String putTitle, int drawable, Image3DView imageview) {
        Resources res = getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, drawable);
        // Drawing goes onto a new bitmap of the same size and config, with the decoded picture
        // painted first and the title on top.
        Bitmap newBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        Paint mPaint = new Paint();
        // 抗锯齿
        mPaint.setAntiAlias(true);
        // 红色文字
        mPaint.setColor(Color.RED);

        // Text size scales with the picture: for a 390 px high bitmap, textSize is 50 and the
        // baseline y is 390 - 25 = 365.
        float textSize = bmp.getHeight() / 7.8f;
        // 设置文字大小
        mPaint.setTextSize(textSize);

        canvas.drawBitmap(bmp, 0, 0, null);

        float textWidth = mPaint.measureText(putTitle);

        // 标题水平居中
        float x = (bmp.getWidth() - textWidth) / 2;
        float y = bmp.getHeight() - textSize / 2;
        canvas.drawText(putTitle, x, y, mPaint);
        imageview.setImageBitmap(newBitmap);
        imageview.setPadding(0, 20, 0, 20);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (index != -1) {
            Image3DView imageview = new Image3DView(getApplicationContext());
            imageview.setImageResource(areaPic[index]);
            // Removing and re-adding at the same index keeps the carousel order aligned with
            // arealist.
            view.removeViewAt(picNum);
            setIconTitle(arealist.get(picNum).getAreaName(), areaPic[index], imageview);
            view.addView(imageview, picNum);
            MyLog.d(TAG, "picNum:" + picNum);
            // Reset so a later resume without a new choice leaves the image alone.
            index = -1;
            view.mInvalidate();
        }
    }

    /**
     * 将数组内每个房间的uid，全部放到一起
     */
    private void getAllAreaDeviceUid(final int i) {
        // Created lazily on the first call of the chain.
        if (areaDeviceAllUid == null) {
            areaDeviceAllUid = new ArrayList<String>();
        }
        // Each success calls this again with i + 1, so requests go out one at a time in area
        // order. With 3 areas, requests are sent for 0, 1 and 2, and the call with 3 runs
        // requestDataAfter.
        if (i < arealist.size()) {
            SmartArea area = arealist.get(i);
            int j = i + 1;
            if (i < arealist.size()) {
                final String areaId = area.getAreaId();
                final int num = j;
                byte[] b = RequestSmart.requestAreaDevice(areaId);
                anychatUtil.getInstance().sendRequest(id, b, new AnychatCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Each uid in the singleton's areaDeviceList is tagged with its area; uid
                        // "a1" in area "3" becomes "a1_m_3".
                        for (String str : anychatUtil.getInstance().areaDeviceList) {
                            // 用_m_区分，判断该设备在哪个房间
                            areaDeviceAllUid.add(str + "_m_" + areaId);
                        }
                        getAllAreaDeviceUid(num);
                    }

                    @Override
                    public void OnFail(String response) {
                        if (response != null) {
                            // On "timeout" the partial uids are dropped, the dialog is closed and the chain
                            // stops here, so requestDataAfter is not reached. Other non-null failures do nothing.
                            if (response.equals("timeout")) {
                                areaDeviceAllUid.clear();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.cancel();
                                        BaseMethod.showToast(
                                                MResource.getIdByName("R.string.str_request_data_outime"),
                                                getApplicationContext());
                                    }
                                });
                            }
                        } else {
                            // A null failure response skips this area and continues the chain with
                            // the next one.
                            getAllAreaDeviceUid(num);
                        }
                    }
                });
            }
        } else {
            requestDataAfter();
        }
    }

    /**
     * Needs dialog and pager to be set, which happens only on the non-empty path of onCreate.
     */
    public void requestDataAfter() {
        dialog.cancel();
        // The adapter is bound only here, after the uids are ready, because getItem splits them
        // into per-area lists.
        pager.setAdapter(adapter);
        view.setOnImageSwitchListener(new Image3DSwitchView.OnImageSwitchListener() {
            @Override
            public void onImageSwitch(int position) {
                // 当旋转时，相应显示的房间变化
                currentPosition = position;
                // A slot is still null when the pager has not created that page yet; then there is
                // nothing to refresh.
                if (mFragment[position] != null) {
                    ((AreaFragment) mFragment[position]).setDataChange();
                }
                // Moves the pager to match the carousel's current position.
                pager.setCurrentItem(position);
            }
        });

        view.setOnCurrentImageLongClick(new Image3DSwitchView.OnCurrentImageLongClick() {

            @Override
            public void longClick(View clickedView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Records which area was long-clicked, so onResume knows which image to
                        // replace.
                        picNum = currentPosition;
                        String areaID = arealist.get(currentPosition).getAreaId();
                        Intent intent = new Intent(SmartArea3DActivity.this, SmartSceneImage.class);
                        intent.putExtra("sceneId", areaID);
                        intent.putExtra("flag", "area");
                        // Request code 10 is the one onActivityResult checks.
                        startActivityForResult(intent, 10);
                    }
                });

            }

        });
    }

    // ViewPager 的 adapter
    private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return arealist.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Returns a cached fragment when one exists, so each area's device list is built only
            // once.
            Fragment fragment = mFragment[position];
            // 判断之前是否加载过该对象
            if (fragment == null) {
                MyLog.d(TAG, "getItem = " + areaDeviceAllUid.size());
                String areaID = arealist.get(position).getAreaId();
                // A fresh list is made for each new fragment, so the fragments never share one
                // list.
                areaDevice = new ArrayList<String>();
                for (String str : areaDeviceAllUid) {
                    // For example, "a1_m_3" splits into ["a1", "3"]; only entries whose area part
                    // equals this area id are kept.
                    String[] strs = str.split("_m_");
                    if (areaID.equals(strs[1])) {
                        areaDevice.add(strs[0]);
                    }
                }
                fragment = AreaFragment.newInstance(areaDevice, id);
                // 加载数据完之后，赋值给对应的fragment
                mFragment[position] = fragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The fragment returned here can be one the FragmentManager restored rather than one
            // from getItem; storing it keeps mFragment pointing at the live fragment that
            // onImageSwitch refreshes.
            mFragment[position] = fragment;
            return fragment;
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back button finishes; title clicks also reach this method but match nothing.
        if (v.getId() == MResource.getIdByName("R.id.btn_smart_back")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // Only result code 110 carries a "position"; any other result leaves index at -1, so
            // onResume changes nothing.
            if (resultCode == 110) {
                Bundle bundle = data.getExtras();
                index = bundle.getInt("position");
            }
        }

    }

}

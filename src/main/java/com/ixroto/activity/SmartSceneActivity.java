/*
 * Shows the scenes from anychatUtil as a 3D image carousel paired with a pager of per-scene device
 * fragments, and lets the user run the current scene or change its picture. onCreate shows a
 * placeholder when there are two or fewer scenes. Otherwise initData starts a chain of requests,
 * one scene at a time, that fills the static sceneDeviceAllUid, and initView builds the carousel
 * images from pictures saved in the "sceneId" preferences. requestDataAfter runs once the device
 * data is ready, either directly or at the end of the chain, and links the carousel to the pager.
 * A long click opens SmartSceneImage, and its result is applied in onResume.
 */
package com.ixroto.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.SmartDevice;
import com.smarthome.bean.SmartScene;
import com.smarthome.bean.SmartSceneDevice;
import com.smarthome.fragment.SceneFragment;
import com.smarthome.view.CustomViewPager;
import com.smarthome.view.Image3DSwitchView;
import com.smarthome.view.Image3DView;

import java.util.ArrayList;
import java.util.List;

public class SmartSceneActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button back, action;
    private TextView title;
    private Image3DSwitchView view;
    /**
     * sceneDevice is rebuilt on every uncached getItem call, while sceneSimpleDevice is built once
     * and then shared by both the "-1" and "-2" pages.
     */
    private ArrayList<SmartSceneDevice> sceneDevice, sceneSimpleDevice;
    private ProgressDialog dialog;
    /**
     * Fragment cache indexed by scene position, sized to scenelist in initData, so the pager
     * creates each page's fragment at most once per activity.
     */
    private Fragment[] mFragment;
    private SharedPreferences preferences;
    /**
     * Static, so it outlives this activity instance; when it is already filled, initData skips all
     * requests. Each entry's id is overwritten with the id of the scene it was fetched for.
     */
    public static List<SmartSceneDevice> sceneDeviceAllUid;
    private CustomViewPager pager;
    /**
     * Carousel position, starting at 0; the long-click handler and the run button both read the
     * scene at this position.
     */
    private int currentPosition;
    /**
     * id comes from the launching intent and is passed to every sendRequest; index -1 means no
     * picked picture is waiting to be applied in onResume.
     */
    private int id, index = -1;
    /**
     * Set while the request chain is pending, so initView leaves the requestDataAfter call to the
     * end of the chain.
     */
    private boolean loding = false;
    /**
     * Must keep the same order as SmartSceneImage's scenePic, because the picker returns a
     * position in its own array and onResume uses it as an index here.
     */
    private int[] scenePic = new int[]{
            MResource.getIdByName("R.drawable.scene_gallery_0"),
            MResource.getIdByName("R.drawable.scene_gallery_1"),
            MResource.getIdByName("R.drawable.scene_gallery_2"),
            MResource.getIdByName("R.drawable.scene_gallery_3"),
            MResource.getIdByName("R.drawable.scene_gallery_4"),
            MResource.getIdByName("R.drawable.scene_gallery_5"),
            MResource.getIdByName("R.drawable.scene_gallery_6"),
            MResource.getIdByName("R.drawable.scene_gallery_7"),
            MResource.getIdByName("R.drawable.scene_gallery_8"),
            MResource.getIdByName("R.drawable.scene_gallery_9"),
            MResource.getIdByName("R.drawable.scene_gallery_10"),
            MResource.getIdByName("R.drawable.scene_gallery_11"),
            MResource.getIdByName("R.drawable.scene_gallery_12"),
            MResource.getIdByName("R.drawable.scene_gallery_13"),
            MResource.getIdByName("R.drawable.scene_gallery_14"),

    };
    /**
     * Carousel position that was long-clicked, used in onResume to replace the image at that
     * position.
     */
    int picNum;
    /**
     * One page per scene; pages are built lazily from sceneDeviceAllUid, so the adapter is only
     * attached in requestDataAfter, once that list is complete.
     */
    private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return scenelist.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragments = mFragment[position];
            if (mFragments == null) {
                String sceneId = scenelist.get(position).getSceneId();
                // get current scene device list
                sceneDevice = new ArrayList<SmartSceneDevice>();
                // Filters the shared list by the scene id that the request chain stamped on each
                // entry.
                for (SmartSceneDevice sceneToDevice : sceneDeviceAllUid) {
                    if (sceneId.equals(sceneToDevice.getId())) {
                        sceneDevice.add(sceneToDevice);
                    }
                }

                if (sceneId.equals("-1") || sceneId.equals("-2")) {
                    // all open and all close scene
                    if (sceneSimpleDevice == null) {
                        sceneSimpleDevice = new ArrayList<SmartSceneDevice>();
                        // collect every scene device once per device uid
                        for (int i = 0; i < sceneDeviceAllUid.size(); i++) {
                            String temp = sceneDeviceAllUid.get(i).getDeviceUid();
                            // Keeps the first entry for each device uid, in order of appearance;
                            // for example, uids A, B, A give A, B. An empty sceneDeviceAllUid
                            // leaves the list empty.
                            if (i == 0) {
                                //first add
                                sceneSimpleDevice.add(sceneDeviceAllUid.get(0));
                            } else {
                                // check 2th ~
                                boolean isHave = false;
                                for (SmartSceneDevice simpleDevice : sceneSimpleDevice) {
                                    if (simpleDevice.getDeviceUid().equals(temp)) {
                                        isHave = true;
                                    }
                                }
                                if (!isHave) {
                                    sceneSimpleDevice.add(sceneDeviceAllUid.get(i));
                                }
                            }
                        }
                    }
                    // The same list object backs both the "-1" and the "-2" page, and the run
                    // handler later reads it to update device states.
                    mFragments = SceneFragment.newInstance(sceneSimpleDevice);
                } else {
                    // normal scene show current scene device
                    mFragments = SceneFragment.newInstance(sceneDevice);
                }

                mFragment[position] = mFragments;
            }
            return mFragments;
        }
    };
    private boolean isRequesting = false;
    private String curSceneName = "";
    List<SmartScene> scenelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("R.layout.activity_scene_smarthome");
        view = (Image3DSwitchView) this.findViewById("R.id.image_switch_view");
        // In this branch pager and dialog stay null and only the back button is wired up, so
        // nothing later may call requestDataAfter.
        if (anychatUtil.getInstance().sceneList.isEmpty() || anychatUtil.getInstance().sceneList.size() <= 2) {
            // scene data none
            findViewById("R.id.scene_no_content").setVisibility(View.VISIBLE);
            findViewById("R.id.btn_smart_back").setOnClickListener(this);
        } else {
            pager = (CustomViewPager) this.findViewById("R.id.viewpager");
            // Cancelable loading dialog; it is dismissed by requestDataAfter or by a failed
            // request in the chain.
            dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true, true);
            // The intent must carry extras containing "id", or getExtras() returns null here.
            id = getIntent().getExtras().getInt("id");
            initData();
            initView();
        }
    }

    private void initData() {
        scenelist = anychatUtil.getInstance().sceneList;
        mFragment = new Fragment[scenelist.size()];
        // A non-empty static list from an earlier instance is reused as is; loding stays false and
        // initView calls requestDataAfter directly.
        if (sceneDeviceAllUid == null || sceneDeviceAllUid.isEmpty()) {
            loding = true;
            getAllSceneDeviceUid(0);
        }
    }

    private void initView() {
        (back = (Button) findViewById("R.id.btn_smart_back")).setOnClickListener(this);
        (action = (Button) findViewById("R.id.btn_smart")).setVisibility(View.VISIBLE);
        action.setBackgroundResource(MResource.getIdByName("R.drawable.smart_action"));
        action.setOnClickListener(this);
        (title = (TextView) findViewById("R.id.smart_title")).setText(MResource.getIdByName("R.string.smart_main_scene"));
        title.setOnClickListener(this);
        if (!loding) {
            requestDataAfter();
        }

        // Each scene id maps to the drawable resource id that SmartSceneImage stored; -10 marks a
        // scene with no picked picture, and such a scene gets the add icon.
        preferences = getSharedPreferences("sceneId", Context.MODE_PRIVATE);

        for (int i = 0; i < scenelist.size(); i++) {
            String id = scenelist.get(i).getSceneId();
            String sName = scenelist.get(i).getSceneName();
            int value = preferences.getInt(id, -10);
            Image3DView imageView = new Image3DView(getApplicationContext());
            if (value != -10) {
                setIconTitle(sName, value, imageView);
            } else {
                setIconTitle(sName, MResource.getIdByName("R.drawable.smart_add"), imageView);
            }

            imageView.setPadding(0, 20, 0, 20);
            view.addView(imageView);
        }


    }


    /**
     * Draws the scene name in red onto a copy of the drawable. The text height is one 7.8th of the
     * bitmap height, the text is centered horizontally, and its baseline is half a text height
     * above the bottom. For example, a 300×390 bitmap gives 50px text; a name 100px wide is drawn
     * at x=100, y=365.
     */
    private void setIconTitle(String sName, int value, Image3DView imageView) {

        Resources resources = this.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, value);
        // The blank bitmap is mutable, which Canvas requires; a decoded resource bitmap need not
        // be mutable.
        Bitmap bitmapText = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bitmapText);
        Paint paint = new Paint();
        //set color
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        //set text size
        float textSize = bitmap.getHeight() / 7.8f;
        paint.setTextSize(textSize);
        //create copy
        canvas.drawBitmap(bitmap, 0, 0, null);

        //centerText
        float textWidth = paint.measureText(sName);
        canvas.drawText(sName, (bitmap.getWidth() - textWidth) / 2, bitmap.getHeight() - textSize / 2, paint);
        imageView.setImageBitmap(bitmapText);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so index is set from the picker result, and
        // picNum is the position that was long-clicked. The view at picNum is replaced at that
        // same position.
        if (index != -1) {
            Image3DView iv = new Image3DView(getApplicationContext());
            iv.setImageResource(scenePic[index]);
            // The view is removed and re-added at the same index, so carousel positions stay
            // aligned with scenelist positions.
            view.removeViewAt(picNum);
            String sName = scenelist.get(picNum).getSceneName();
            setIconTitle(sName, scenePic[index], iv);
            view.addView(iv, picNum);
            // Reset so that later resumes without a new picker result leave the carousel alone.
            index = -1;
            view.mInvalidate();
        }


    }


    /**
     * Requests run one after another: each success callback starts the request for position + 1,
     * and when position reaches the list size requestDataAfter runs. For scenes [-1, -2, 5],
     * positions 0 and 1 are skipped, one request is sent for scene 5, and position 3 ends the
     * chain.
     */
    private void getAllSceneDeviceUid(int position) {
        if (sceneDeviceAllUid == null) {
            sceneDeviceAllUid = new ArrayList<SmartSceneDevice>();
        }
        if (position < scenelist.size()) {
            final SmartScene scene = scenelist.get(position);
            final int next = position + 1;
            if (position < scenelist.size()) {
                String sceneId = scene.getSceneId();
                if (sceneId.equals("-1") || sceneId.equals("-2")) {
                    // all open and all close scenes have no own device list to request
                    getAllSceneDeviceUid(next);
                    return;
                }
                byte[] temp = RequestSmart.requestSceneDevice(sceneId);
                anychatUtil.getInstance().sendRequest(id, temp, new anychatUtil.AnychatCallback() {
                    @Override
                    public void onSuccess(String message) {
                        // The response's devices are read from anychatUtil's shared
                        // sceneDeviceList, not from the message argument.
                        List<SmartSceneDevice> smartSceneDevices = anychatUtil.getInstance().sceneDeviceList;
                        for (SmartSceneDevice sceneToDevice : smartSceneDevices) {
                            // Tags each device with its scene so that getItem and the run handler
                            // can filter by scene id.
                            sceneToDevice.setId(scene.getSceneId());
                            sceneDeviceAllUid.add(sceneToDevice);
                        }
                        getAllSceneDeviceUid(next);
                    }

                    @Override
                    public void OnFail(String message) {
                        // Only a null message moves on to the next scene. Any non-null message
                        // ends the chain there and empties the partial list, so requestDataAfter
                        // is not called. The dialog is cancelled on the UI thread, and on
                        // "timeout" a toast is shown.
                        if (message != null) {
                            sceneDeviceAllUid.clear();
                            final boolean timeout = message.equals("timeout");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.cancel();
                                    if (timeout) {
                                        BaseMethod.showToast(MResource.getIdByName("R.string.str_request_data_outime"),
                                                getApplicationContext());
                                    }
                                }
                            });
                        } else {
                            // no failure message, continue with the next scene
                            getAllSceneDeviceUid(next);
                        }
                    }
                });
            }
        } else {
            requestDataAfter();
        }
    }

    /**
     * Attaches the pager adapter only now, because getItem reads sceneDeviceAllUid, and wires the
     * carousel to the pager.
     */
    public void requestDataAfter() {
        dialog.cancel();
        pager.setAdapter(adapter);
        view.setOnImageSwitchListener(new Image3DSwitchView.OnImageSwitchListener() {
            @Override
            public void onImageSwitch(int position) {
                currentPosition = position;
                // Keeps the pager page in step with the scene shown in the carousel.
                pager.setCurrentItem(position);
            }
        });
        view.setOnCurrentImageLongClick(new Image3DSwitchView.OnCurrentImageLongClick() {
            @Override
            public void longClick(View v) {
                 String sceneId = scenelist.get(currentPosition).getSceneId();
                picNum = currentPosition;
                 Intent intent = new Intent(SmartSceneActivity.this, SmartSceneImage.class);
                 intent.putExtra("sceneId", sceneId);
                 intent.putExtra("flag", "scene");
                 // Request code 10 is the one that onActivityResult accepts.
                 startActivityForResult(intent, 10);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // This local id shadows the field id, which is why the request below uses
        // SmartSceneActivity.this.id.
        int id = v.getId();
        if (id == MResource.getIdByName("R.id.btn_smart_back")) {
            finish();
        } else if (id == MResource.getIdByName("R.id.btn_smart")) {
            // isRequesting is set here and cleared by cancel, dismiss, success or failure, so only
            // one confirmation or request is in flight at a time.
            if (!isRequesting) {
                isRequesting = true;
                new AlertDialog.Builder(SmartSceneActivity.this)
                        .setTitle(MResource.getIdByName("R.string.remind"))
                        .setMessage(
                                getResources().getString(MResource.getIdByName(
                                        "R.string.smart_comfirm_choose_scene")))
                        .setNegativeButton(MResource.getIdByName("R.string.cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                isRequesting = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isRequesting = false;
                            }
                        }).setPositiveButton(MResource.getIdByName("R.string.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final SmartScene scene = scenelist
                                .get(currentPosition);
                        curSceneName = scene.getSceneName();
                        final String sId = scene.getSceneId();
                        // The scene name goes into the request along with its id.
                        byte[] temp = RequestSmart.requestAlterScene(scene.getSceneId(), scene.getSceneName());
                        anychatUtil.getInstance().sendRequest(SmartSceneActivity.this.id, temp, new anychatUtil.AnychatCallback() {
                            @Override
                            public void onSuccess(String message) {
                                isRequesting = false;
                                BaseMethod.showToast(
                                        MResource.getIdByName("R.string.success"), getApplicationContext());
                                // all open / all close scene: update every distinct scene device
                                if (sId.equals("-1") || sId.equals("-2")) {

                                    // sceneSimpleDevice is null until the pager has built a "-1"
                                    // or "-2" page; in that case no local device state is updated.
                                    if (sceneSimpleDevice != null) {
                                        for (SmartSceneDevice ssd : sceneSimpleDevice) {
                                            synchronousState(ssd, sId);
                                        }
                                    }
                                } else {
                                    // normal scene: update only the devices of this scene
                                    for (SmartSceneDevice ssd : sceneDeviceAllUid) {
                                        if (ssd.getId().equals(sId)) {
                                            synchronousState(ssd, sId);
                                        }
                                    }
                                }
                            }

                            // Updates the local state of every device in anychatUtil's deviceList
                            // whose uid matches: "1" for scene "-1", "0" for "-2", otherwise the
                            // state stored on the scene device.
                            private void synchronousState(SmartSceneDevice ssd, String sId) {
                                String TempDeviceUid = ssd.getDeviceUid();
                                List<SmartDevice> deviceList = anychatUtil.getInstance().deviceList;
                                for (SmartDevice sd : deviceList) {
                                    String deviceUid = sd.getDeviceUid();
                                    if (TempDeviceUid.equals(deviceUid)) {
                                        // if scene id is open so this device is open
                                        if (sId.equals("-1")) {
                                            sd.setDeviceSate("1");
                                        }
                                        // if scene id is close so this device is close
                                        else if (sId.equals("-2")) {
                                            sd.setDeviceSate("0");
                                        }
                                        // normal scene takes the state stored for the scene device
                                        else {
                                            sd.setDeviceSate(ssd.getDeviceState());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void OnFail(String message) {
                                isRequesting = false;
                                BaseMethod.showToast(
                                        MResource.getIdByName("R.string.failure"), getApplicationContext());
                            }
                        });

                    }
                }).create().show();
            } else {
                // While a confirmation or request is pending, a toast names the scene that is
                // already being run.
                BaseMethod.showToast(getResources().getString(MResource.getIdByName("R.string.smart_comfirm_choose_scene_open")) + curSceneName, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the picker's result code for a scene picture; 110 (area) and RESULT_CANCELED are
        // ignored. data must carry extras containing "position".
        if (requestCode == 10 && resultCode == 100) {
            Bundle extras = data.getExtras();
            index = extras.getInt("position");
        }
    }
}

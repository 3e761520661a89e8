/*
 * Runs a two-step pick of an infrared appliance's brand and then its model for the device kind
 * held in ETGlobal.mCurrentOption, and adds the chosen model to the current group as a device with
 * its keys. initDatas asks JsonUtil for the brand list and the command data, with this activity as
 * the callback. loadBrand posts a message, and the handler shows the brands and then requests the
 * model list. loadModel and loadCmdData each set a flag, and the one that finds the other flag
 * already set posts the model refresh for the first brand. findModel fills the shared mTypeList
 * and mIndexList, which the model click reads by position; the match button needs both flags.
 */
package com.eltezo.app.activity.ir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.app.bean.ir.ETAirDevice;
import com.eltezo.app.bean.ir.ETDevice;
import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.bean.ir.ETGroup;
import com.eltezo.app.bean.ir.ETKey;
import com.eltezo.ir.etclass.AIR;
import com.eltezo.ir.etclass.ParseDVD;
import com.eltezo.ir.etclass.ParseSTB;
import com.eltezo.ir.etclass.ParseTV;
import com.eltezo.ir.etutil.IBrand;
import com.eltezo.ir.etutil.ICmdData;
import com.eltezo.ir.etutil.IModel;
import com.eltezo.ir.etutil.JsonUtil;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MyLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 品牌选择界面
 */
public class BrandActivity extends Activity implements IBrand, IModel, ICmdData {

    /**
     * What codes for LoadHandler: the brand refresh fills the brand list and starts model loading;
     * the model refresh shows the models of one brand.
     */
    private static final int MSG_REFRESH_UI_BRAND = 1;
    private static final int MSG_REFRESH_UI_MODEL = 3;
    private static String TAG = BrandActivity.class.getSimpleName();
    private Context mContext;


    /**
     * Brand names in display order. Position i here and position i in mAllBrandIndexList describe
     * the same brand, because the brand click reads both lists with one index.
     */
    private List<String> mBrandNameList = new ArrayList<>();
    private List<List<String>> mAllBrandIndexList = new ArrayList<>();
    /**
     * Brand names as given by the model data. Position i lines up with mAllModelIndexList and
     * mAllTypeList, which is how findModel turns a name into that brand's models.
     */
    private List<String> mBrandNameIsModelList = new ArrayList<>();
    private List<List<String>> mAllModelIndexList = new ArrayList<>();
    /**
     * Model names for the brand shown now, replaced by findModel. The model list's adapter is
     * built on this same list object, so a clicked position indexes it directly.
     */
    private List<String> mTypeList = new ArrayList<>();
    private List<List<String>> mAllTypeList = new ArrayList<>();
    /**
     * Parallel to mTypeList: each entry is a decimal string that the model click parses into an
     * index into the application-wide command data list.
     */
    private List<String> mIndexList = new ArrayList<>();
    private TextView device_title_bar_name;
    private LoadHandler mLoadHandler;
    private ProgressBar mLoadbar;
    private TextView mBrandText;
    private TextView mModelText;
    private ListView mBrandView;
    private ArrayAdapter<String> mBrandAdapter;
    private ListView mModelView;
    private ArrayAdapter<String> mModelAdapter;
    private Button mSmatchBtn;
    private ETGroup mGroup;
    /**
     * Copied into arg1 of the model refresh. It is read from mTypeList in loadModel before
     * findModel has run for that message, so on the first load it is 0.
     */
    private int count;
    /**
     * Brand used for the first automatic model refresh: always the first entry of mBrandNameList.
     */
    private String selectName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_brand);
        mLoadHandler = new LoadHandler(this);
        mContext = this;
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews() {
        mLoadbar = (ProgressBar) findViewById(R.id.pb_load);
        mBrandText = (TextView) findViewById(R.id.step_konw_text_brand);
        mModelText = (TextView) findViewById(R.id.step_konw_text_model);
        mSmatchBtn = (Button) findViewById(R.id.step_konw_btn_smatch);
        mBrandView = (ListView) findViewById(R.id.step_konw_list_brand);
        mModelView = (ListView) findViewById(R.id.step_konw_list_model);
        // The back button shares OnSmatchListener, which tells the two buttons apart by view id.
        findViewById(R.id.btn_smart_back).setOnClickListener(OnSmatchListener);
        device_title_bar_name = (TextView) findViewById(R.id.smart_title);
    }

    private void initEvents() {
        // Only the model list gets its click listener here. The brand list's listener is attached
        // later in findModel, once models have been shown.
        mModelView.setOnItemClickListener(OnModelItemListener);
        mSmatchBtn.setOnClickListener(OnSmatchListener);
    }

    private void initDatas() {
        // Every device built on a model click is added to this group, taken once from the global
        // current group when the screen opens.
        mGroup = ETGlobal.mCurrentGroup;
        // Each branch sets the title and requests two things: the brand list, which leads to
        // loadBrand, and the command data, which leads to loadCmdData. The code makes no
        // assumption about which callback arrives first.
        if (ETGlobal.mCurrentOption == 1) {
            device_title_bar_name.setText(R.string.str_air_intelligent_math);
            JsonUtil.getBrandListAir(mContext, this);
            JsonUtil.getCmdListAir(mContext, this);
        } else if (ETGlobal.mCurrentOption == 2) {
            device_title_bar_name.setText(R.string.str_dvd_intelligent_math);
            JsonUtil.getBrandListDvd(mContext, this);
            JsonUtil.getCmdListDvd(mContext, this);
        } else if (ETGlobal.mCurrentOption == 4) {
            device_title_bar_name.setText(R.string.str_netBox_intelligent_math);
            JsonUtil.getBrandListNetSetTopBox(mContext, this);
            JsonUtil.getCmdListNetSetTopBox(mContext, this);
        } else if (ETGlobal.mCurrentOption == 7) {
            device_title_bar_name.setText(R.string.str_tv_intelligent_math);
            JsonUtil.getBrandListTV(mContext, this);
            JsonUtil.getCmdListTV(mContext, this);
        } else if (ETGlobal.mCurrentOption == 3) {
            device_title_bar_name.setText(R.string.str_tv_intelligent_math);
            JsonUtil.getBrandListFan(mContext, this);
            JsonUtil.getCmdListFan(mContext, this);
        } else if (ETGlobal.mCurrentOption == 5) {
            device_title_bar_name.setText(R.string.str_tv_intelligent_math);
            JsonUtil.getBrandListPeojector(mContext, this);
            JsonUtil.getCmdListPeojector(mContext, this);
        } else if (ETGlobal.mCurrentOption == 4) {
            device_title_bar_name.setText(R.string.str_tv_intelligent_math);
            JsonUtil.getBrandListNetSetTopBox(mContext, this);
            JsonUtil.getCmdListNetSetTopBox(mContext, this);
        }


    }

    @Override
    public void loadBrand(List<String> brandNameList, List<List<String>> allBrandIndexList) {
        mBrandNameList = brandNameList;
        mAllBrandIndexList = allBrandIndexList;
        int count = brandNameList.size();
        Message msg = new Message();
        msg.arg1 = count;
        msg.what = MSG_REFRESH_UI_BRAND;
        mLoadHandler.sendMessage(msg);
    }

    @Override
    public void loadModel(List<String> brandName, Map<String, List<List<String>>> allModleIndexList) {
        mBrandNameIsModelList = brandName;
        mAllModelIndexList = allModleIndexList.get("allIndexList");
        mAllTypeList = allModleIndexList.get("allTypeList");
        selectName = mBrandNameList.get(0);
        count = mTypeList.size();
        // Setting this flag first and then checking the command flag means only the second of the
        // two callbacks posts the initial model refresh.
        ishaveModel = true;
        if (isHaveCmd) {
            sendModelMessafe();
        }

    }

    private void sendModelMessafe() {
        // Builds the model refresh. obj carries the brand name that the handler passes to
        // findModel.
        Message msg = new Message();
        msg.arg1 = count;
        msg.obj = selectName;
        msg.what = MSG_REFRESH_UI_MODEL;
        mLoadHandler.sendMessage(msg);
    }

    @Override
    public void loadCmdData(List<String> cmdDataList) {
        // Stored application-wide so that the model click and the smart match screen can read it.
        // Entry n is the command data for code group n, as picked through mIndexList.
        MainApplication.zigData.mCmdDataList = cmdDataList;
        System.out.println("mCmdDatalIst:"+cmdDataList);
        // Mirrors loadModel: the flag is set before checking whether the model data has already
        // arrived.
        isHaveCmd = true;
        if (ishaveModel) {
            sendModelMessafe();
        }

    }

    /**
     * 利用点击到的品牌找到相应的类别
     *
     * @param selectBrandName
     */
    private List<String> findModel(String selectBrandName) {
        // Stays empty when no brand matches or when the matching position has no type list, and in
        // those cases mTypeList and mIndexList keep their old contents.
        List<String> findedTypeList = new ArrayList<>();
        // A linear scan over every entry. If a name appears more than once, the last match wins.
        // mAllModelIndexList is assumed to be at least as long as mAllTypeList at the matched
        // position.
        for (int i = 0; i < mBrandNameIsModelList.size(); i++) {
            if (selectBrandName.equals(mBrandNameIsModelList.get(i))) {
                if (i < mAllTypeList.size()) {
                    // Shared state: the model click reads these two lists by the same position, so
                    // they must be swapped together.
                    mTypeList = mAllTypeList.get(i);
                    mIndexList = mAllModelIndexList.get(i);
                    findedTypeList = mTypeList;
                    System.out.println(mAllTypeList.size() + ".............." + mIndexList.size());
                }
            }
        }
        // Set again on every model refresh. The brand list only responds to clicks after the first
        // refresh has run.
        mBrandView.setOnItemClickListener(OnBrandItemListener);
        return findedTypeList;
    }


    private AdapterView.OnItemClickListener OnBrandItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            // Saves the chosen brand's index list for the smart match screen. The same index then
            // picks the brand name, since the two lists are parallel.
            MainApplication.zigData.mSmatchIndexList = mAllBrandIndexList.get(index);
            //点击品牌后加载相应的类别
            String selectBrandName = (String) mBrandNameList.get(index);
            // The refresh goes through the handler, so findModel and the adapter swap run in the
            // same way for clicks and for the initial load.
            Message msg = new Message();
            msg.what = MSG_REFRESH_UI_MODEL;
            msg.obj = selectBrandName;
            mLoadHandler.sendMessage(msg);
        }

    };

    /**
     * 点击型号后生成设备及其按键并加入当前分组
     */
    private AdapterView.OnItemClickListener OnModelItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            //添加
            if (ETGlobal.mCurrentOption == 1) {//空调
                // The air conditioner wraps an AIR instance, and its key values come from that
                // instance's search method. The other kinds use static parsers.
                ETAirDevice device = new ETAirDevice(new AIR());
                device.SetDeviceType(33554433);
                device.SetDeviceRes(0);
                device.SetState(0);
                String deviceName = (String) mTypeList.get(position);
                String indexStr = (String) mIndexList.get(position);
                int index = Integer.parseInt(indexStr);
                String cmdData = MainApplication.zigData.mCmdDataList.get(index);
                MyLog.d(TAG, "index  " + index + "  cmdData  " + cmdData);
                device.SetDeviceName(deviceName);
                device.SetCodeGroupIndex(index);
                device.SetCmdData(cmdData);
                int code = 49153;
                String keyName = null;
                byte[] keyValue = null;
                // Seven passes with code stepping by 1 cover 49153 to 49159. For example, pass 0
                // uses 49153 for the power key and pass 6 uses 49159 for the temperature-down key.
                for (int i = 0; i < 7; i++) {
                    switch (code) {
                        case 49153:
                            keyName = getString(R.string.str_other_power);
                            break;
                        case 49154:
                            keyName = getString(R.string.str_other_mode);
                            break;
                        case 49155:
                            keyName = getString(R.string.str_other_wind_speed);
                            break;
                        case 49156:
                            keyName = getString(R.string.str_other_wind_dir_hand);
                            break;
                        case 49157:
                            keyName = getString(R.string.str_other_wind_dir_auto);
                            break;
                        case 49158:
                            keyName = getString(R.string.str_other_tempadd);
                            break;
                        case 49159:
                            keyName = getString(R.string.str_other_tempsub);
                            break;
                    }
                    // If the lookup throws, the key is still added with a null value, so the
                    // device always gets the full set of seven keys.
                    try {
                        keyValue = device.GetAir().search(index, cmdData, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                        keyValue = null;
                    }
                    ETKey tempKey = new ETKey();
                    tempKey.SetKey(code);
                    tempKey.SetKeyName(keyName);
                    tempKey.SetKeyValue(keyValue);
                    // Air keys go into explicit slots 0 to 6. The other kinds append with
                    // AddKey(key).
                    device.AddKey(i, tempKey);
                    code++;
                }
                // Adds the device and confirms with a toast. The screen stays open, so further
                // clicks add further devices.
                mGroup.AddDevice(device);
                Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
            } else if (ETGlobal.mCurrentOption == 2) {//dvd
                // The DVD, set-top box and TV branches share one shape. They differ only in their
                // type, resource and state constants, their starting code, their pass count and
                // their parser.
                ETDevice device = new ETDevice();
                device.SetDeviceType(33554434);
                device.SetDeviceRes(1);
                device.SetDeviceState(50331651);
                String deviceName = (String) mTypeList.get(position);
                String indexStr = (String) mIndexList.get(position);
                int index = Integer.parseInt(indexStr);
                String cmdData = MainApplication.zigData.mCmdDataList.get(index);
                device.SetDeviceName(deviceName);
                device.SetCmdData(cmdData);
                device.SetCodeGroupIndex(index);
                int code = 24577;
                String keyName = null;
                byte[] keyValue = null;
                // DVD codes step by 2. Nineteen passes from 24577 end at 24613 (24577 + 2 * 18),
                // which matches the last case.
                for (int j = 0; j < 19; j++) {
                    switch (code) {
                        case 24577:
                            keyName = getString(R.string.str_dir_left);
                            break;
                        case 24579:
                            keyName = getString(R.string.str_dir_up);
                            break;
                        case 24581:
                            keyName = getString(R.string.str_other_ok);
                            break;
                        case 24583:
                            keyName = getString(R.string.str_dir_down);
                            break;
                        case 24585:
                            keyName = getString(R.string.str_dir_right);
                            break;
                        case 24587:
                            keyName = getString(R.string.str_other_power);
                            break;
                        case 24589:
                            keyName = getString(R.string.str_other_mute);
                            break;
                        case 24591:
                            keyName = getString(R.string.str_media_fb);
                            break;
                        case 24593:
                            keyName = getString(R.string.str_media_play);
                            break;
                        case 24595:
                            keyName = getString(R.string.str_media_ff);
                            break;
                        case 24597:
                            keyName = getString(R.string.str_media_front);
                            break;
                        case 24599:
                            keyName = getString(R.string.str_media_stop);
                            break;
                        case 24601:
                            keyName = getString(R.string.str_media_next);
                            break;
                        case 24603:
                            keyName = getString(R.string.str_other_standard);
                            break;
                        case 24605:
                            keyName = getString(R.string.str_media_pause);
                            break;
                        case 24607:
                            keyName = getString(R.string.str_other_title);
                            break;
                        case 24609:
                            keyName = getString(R.string.str_other_oc);
                            break;
                        case 24611:
                            keyName = getString(R.string.str_other_menu);
                            break;
                        case 24613:
                            keyName = getString(R.string.str_other_back);
                            break;
                    }
                    // A failed lookup leaves a null key value, but the key is still appended, so
                    // the key count never depends on the parse.
                    try {
                        keyValue = ParseDVD.search(index, cmdData, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                        keyValue = null;
                    }
                    ETKey tempKey = new ETKey();
                    tempKey.SetKey(code);
                    tempKey.SetKeyName(keyName);
                    tempKey.SetKeyValue(keyValue);
                    device.AddKey(tempKey);
                    // The two increments make the step of 2 that the case labels expect. A step of
                    // 1 would hit even codes, which have no case, and keyName would keep the
                    // previous label.
                    code++;
                    code++;
                }
                mGroup.AddDevice(device);
                Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
            } else if (ETGlobal.mCurrentOption == 4) {
                ETDevice device = new ETDevice();
                device.SetDeviceType(33554438);
                device.SetDeviceRes(3);
                device.SetDeviceState(50331651);
                String deviceName = (String) mTypeList.get(position);
                String indexStr = (String) mIndexList.get(position);
                int index = Integer.parseInt(indexStr);
                String cmdData = MainApplication.zigData.mCmdDataList.get(index);
                device.SetDeviceName(deviceName);
                device.SetCmdData(cmdData);
                device.SetCodeGroupIndex(index);
                int code = 16385;
                String keyName = null;
                byte[] keyValue = null;
                // Set-top box keys also step by 2. 23 passes from 16385 cover 16385 to 16429
                // (16385 + 2 * 22).
                for (int j = 0; j < 23; j++) {
                    switch (code) {
                        case 16385:
                            keyName = getString(R.string.str_media_pause);
                            break;
                        case 16387:
                            keyName = "1";
                            break;
                        case 16389:
                            keyName = "2";
                            break;
                        case 16391:
                            keyName = "3";
                            break;
                        case 16393:
                            keyName = "4";
                            break;
                        case 16395:
                            keyName = "5";
                            break;
                        case 16397:
                            keyName = "6";
                            break;
                        case 16399:
                            keyName = "7";
                            break;
                        case 16401:
                            keyName = "8";
                            break;
                        case 16403:
                            keyName = "9";
                            break;
                        case 16405:
                            keyName = getString(R.string.str_stb_guide);
                            break;
                        case 16407:
                            keyName = "0";
                            break;
                        case 16409:
                            keyName = getString(R.string.str_other_back);
                            break;
                        case 16411:
                            keyName = getString(R.string.str_dir_up);
                            break;
                        case 16413:
                            keyName = getString(R.string.str_dir_left);
                            break;
                        case 16415:
                            keyName = getString(R.string.str_other_ok);
                            break;
                        case 16417:
                            keyName = getString(R.string.str_dir_right);
                            break;
                        case 16419:
                            keyName = getString(R.string.str_dir_down);
                            break;
                        case 16421:
                            keyName = getString(R.string.str_stb_volume_in);
                            break;
                        case 16423:
                            keyName = getString(R.string.str_stb_volume_out);
                            break;
                        case 16425:
                            keyName = getString(R.string.str_stb_chanel_in);
                            break;
                        case 16427:
                            keyName = getString(R.string.str_stb_chanel_out);
                            break;
                        case 16429:
                            keyName = getString(R.string.str_other_menu);
                            break;
                    }
                    try {
                        // Uses the set-top box parser on the same index and command string that
                        // the device stores.
                        keyValue = ParseSTB.search(index, cmdData, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                        keyValue = null;
                    }
                    ETKey tempKey = new ETKey();
                    tempKey.SetKey(code);
                    tempKey.SetKeyName(keyName);
                    tempKey.SetKeyValue(keyValue);
                    device.AddKey(tempKey);
                    code++;
                    code++;
                }
                mGroup.AddDevice(device);
                Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
            } else if (ETGlobal.mCurrentOption == 7) {
                ETDevice device = new ETDevice();
                device.SetDeviceType(33554439);
                device.SetDeviceRes(6);
                device.SetDeviceState(50331651);
                String deviceName = (String) mTypeList.get(position);
                String indexStr = (String) mIndexList.get(position);
                int index = Integer.parseInt(indexStr);
                String cmdData = MainApplication.zigData.mCmdDataList.get(index);
                device.SetDeviceName(deviceName);
                device.SetCmdData(cmdData);
                device.SetCodeGroupIndex(index);
                int code = 8193;
                byte[] keyValue = null;
                String keyName = null;
                // TV codes also step by 2. Twenty-five passes from 8193 end at 8241 (8193 + 2 *
                // 24), which matches the last case.
                for (int j = 0; j < 25; j++) {
                    switch (code) {
                        case 8193:
                            keyName = getString(R.string.str_stb_volume_out);
                            break;
                        case 8195:
                            keyName = getString(R.string.str_stb_chanel_in);
                            break;
                        case 8197:
                            keyName = getString(R.string.str_other_menu);
                            break;
                        case 8199:
                            keyName = getString(R.string.str_stb_chanel_out);
                            break;
                        case 8201:
                            keyName = getString(R.string.str_stb_volume_in);
                            break;
                        case 8203:
                            keyName = getString(R.string.str_other_power);
                            break;
                        case 8205:
                            keyName = getString(R.string.str_other_mute);
                            break;
                        case 8207:
                            keyName = "1";
                            break;
                        case 8209:
                            keyName = "2";
                            break;
                        case 8211:
                            keyName = "3";
                            break;
                        case 8213:
                            keyName = "4";
                            break;
                        case 8215:
                            keyName = "5";
                            break;
                        case 8217:
                            keyName = "6";
                            break;
                        case 8219:
                            keyName = "7";
                            break;
                        case 8221:
                            keyName = "8";
                            break;
                        case 8223:
                            keyName = "9";
                            break;
                        case 8225:
                            keyName = getString(R.string.str_tv_select);
                            break;
                        case 8227:
                            keyName = "0";
                            break;
                        case 8229:
                            keyName = getString(R.string.str_tv_avtv);
                            break;
                        case 8231:
                            keyName = getString(R.string.str_other_back);
                            break;
                        case 8233:
                            keyName = getString(R.string.str_other_ok);
                            break;
                        case 8235:
                            keyName = getString(R.string.str_dir_up);
                            break;
                        case 8237:
                            keyName = getString(R.string.str_dir_left);
                            break;
                        case 8239:
                            keyName = getString(R.string.str_dir_right);
                            break;
                        case 8241:
                            keyName = getString(R.string.str_dir_down);
                            break;
                    }
                    try {
                        // A parse failure yields a null key value, as in the other branches.
                        keyValue = ParseTV.search(index, cmdData, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                        keyValue = null;
                    }
                    ETKey tempKey = new ETKey();
                    tempKey.SetKey(code);
                    tempKey.SetKeyName(keyName);
                    tempKey.SetKeyValue(keyValue);
                    device.AddKey(tempKey);
                    code++;
                    code++;
                }
                // The TV device joins the same group captured in initDatas.
                mGroup.AddDevice(device);
                Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
            }

        }

    };

    /**
     * Set by loadCmdData and loadModel. Both must be true before the initial model refresh is
     * posted and before the match button does anything.
     */
    private boolean isHaveCmd = false;
    private boolean ishaveModel = false;

    private View.OnClickListener OnSmatchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share this listener, and the view id chooses between starting smart
            // match and closing the screen.
            switch (v.getId()) {
                case R.id.step_konw_btn_smatch:
                    // Until both loads have finished, a press is ignored without any message.
                    if (ishaveModel && isHaveCmd) {
                        // If no brand has been clicked, this falls back to the first brand's index
                        // list. A list kept from an earlier brand click is not replaced.
                        if (MainApplication.zigData.mSmatchIndexList.isEmpty()) {
                            MainApplication.zigData.mSmatchIndexList = mAllBrandIndexList.get(0);
                        }
                        Intent intent = new Intent();
                        // The deviceType extra tells the next screen which parser family to use.
                        // Options without a branch here start it with no extra.
                        if (ETGlobal.mCurrentOption == 1) {
                            intent.putExtra("deviceType", "AIR");
                        } else if (ETGlobal.mCurrentOption == 2) {
                            intent.putExtra("deviceType", "DVD");
                        } else if (ETGlobal.mCurrentOption == 4) {
                            intent.putExtra("deviceType", "STB");
                        } else if (ETGlobal.mCurrentOption == 7) {
                            intent.putExtra("deviceType", "TV");
                        }
                        intent.setClass(mContext, StepKnowAirActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_smart_back:
                    finish();
                    break;

            }

        }
    };

    /**
     * Static with a weak reference, so pending messages do not keep a finished activity alive. It
     * is created in onCreate with the default constructor, so it runs on the main thread's looper,
     * where touching views is allowed.
     */
    private static class LoadHandler extends Handler {

        private WeakReference<BrandActivity> weakReference;

        private LoadHandler( BrandActivity brandActivity) {
            weakReference = new WeakReference<BrandActivity>(brandActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may have been collected after the message was posted, and then the
            // message is dropped.
            BrandActivity activity = weakReference.get();
            if (activity==null){
                return;
            }
            String str;
            switch (msg.what) {
                case MSG_REFRESH_UI_BRAND:
                    // The brand count from arg1 fills the format placeholder in the heading
                    // string.
                    str = String.format(activity.getString(R.string.str_step_know_brand), msg.arg1);
                    activity.mBrandText.setText(str);
                    // The adapter wraps mBrandNameList itself, so brand click positions index that
                    // list and mAllBrandIndexList directly.
                    activity.mBrandAdapter = new ArrayAdapter<>(activity, R.layout.item_et_brand, activity.mBrandNameList);
                    activity.mBrandView.setAdapter(activity.mBrandAdapter);
                    // Model loading starts only after the brands are shown. This is what lets
                    // loadModel read mBrandNameList.get(0).
                    if (ETGlobal.mCurrentOption == 1) {
                        JsonUtil.getModelListAir(activity, activity);
                    } else if (ETGlobal.mCurrentOption == 2) {
                        JsonUtil.getModelListDvd(activity, activity);
                    } else if (ETGlobal.mCurrentOption == 4) {
                        JsonUtil.getModelListNetSetTopBox(activity, activity);
                    } else if (ETGlobal.mCurrentOption == 7) {
                        JsonUtil.getModelListTV(activity, activity);
                    }
                    break;
                case MSG_REFRESH_UI_MODEL:
                    // The progress bar is hidden on the first model refresh and stays hidden on
                    // later brand clicks.
                    activity.mLoadbar.setVisibility(View.GONE);
                    // findModel also updates mTypeList and mIndexList, so the adapter built below
                    // lines up with the lists the model click reads.
                    List<String> mapList = activity.findModel(msg.obj.toString());
                    // The heading shows how many models the brand has, and an unknown brand shows
                    // 0 with an empty list.
                    str = String.format(activity.getString(R.string.str_step_know_model), mapList.size());
                    activity.mModelText.setText(str);
                    activity.mModelAdapter = new ArrayAdapter<>(activity, R.layout.item_et_brand, mapList);
                    activity.mModelView.setAdapter(activity.mModelAdapter);
                    break;
            }
        }
    }
}

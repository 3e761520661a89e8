/*
 * Shows the list of IR device options and routes each choice to one of two screens. Match buttons
 * store a numeric option in the static ETGlobal.mCurrentOption and open BrandActivity with a bare
 * intent, so that shared field is the only value handed on. Study buttons open
 * StepStudyDVDActivity with a device type string in the "deviceType" extra.
 */
package com.eltezo.app.activity.ir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltezo.app.bean.ir.ETGlobal;
import com.ixroto.activity.R;

public class DeviceOptionActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_et_option);
        findViewById(R.id.btn_smart_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.smart_title)).setText(R.string.str_ir_etdevice_list);
        findViewById(R.id.air_smatchBtn).setOnClickListener(this);
        findViewById(R.id.dvd_smatchBtn).setOnClickListener(this);
        findViewById(R.id.dvd_studyBtn).setOnClickListener(this);
        findViewById(R.id.fan_studyBtn).setOnClickListener(this);
        findViewById(R.id.netbox_smatchBtn).setOnClickListener(this);
        findViewById(R.id.netbox_studyBtn).setOnClickListener(this);
        findViewById(R.id.peojector_studyBtn).setOnClickListener(this);
        findViewById(R.id.tv_smatchBtn).setOnClickListener(this);
        findViewById(R.id.tv_studyBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Match choices write 1, 2, 4 or 7 before BrandActivity is started, so the value is
        // already in place when that screen is created. Air has only a match button, while FAN and
        // PJT have only study buttons.
        switch (v.getId()) {
            case R.id.btn_smart_back:
                finish();
                break;
            case R.id.air_smatchBtn:
                ETGlobal.mCurrentOption = 1;
                startBrandActivity();
                break;
            case R.id.dvd_smatchBtn:
                ETGlobal.mCurrentOption = 2;
                startBrandActivity();
                break;
            case R.id.dvd_studyBtn:
                startStepStudyActivity("DVD");
                break;
            case R.id.fan_studyBtn:
                startStepStudyActivity("FAN");
                break;
            case R.id.netbox_smatchBtn:
                ETGlobal.mCurrentOption = 4;
                startBrandActivity();
                break;
            case R.id.netbox_studyBtn:
                startStepStudyActivity("STB");
                break;
            case R.id.peojector_studyBtn:
                startStepStudyActivity("PJT");
                break;
            case R.id.tv_smatchBtn:
                ETGlobal.mCurrentOption = 7;
                startBrandActivity();
                break;
            case R.id.tv_studyBtn:
                startStepStudyActivity("TV");
                break;
        }
    }

    private void startBrandActivity() {
        Intent intent = new Intent(this, BrandActivity.class);
        startActivity(intent);
    }

    /**
     * Every study option opens the same activity, so the "deviceType" extra (DVD, FAN, STB, PJT or
     * TV) is the only thing that tells them apart.
     */
    private void startStepStudyActivity(String deviceType) {
        Intent i = new Intent(this, StepStudyDVDActivity.class);
        i.putExtra("deviceType", deviceType);
        startActivity(i);
    }

}

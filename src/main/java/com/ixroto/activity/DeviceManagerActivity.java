/*
 * Lists the addable device types. Every entry except the back button opens DeviceBindActivity with
 * type "0", which selects its number-entry and scan flow rather than the add-user flow.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MResource;

public class DeviceManagerActivity extends BaseAppCompatActivity implements
        OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_manager_device);
        initView();
    }

    private void initView() {
        Button backBtn = (Button) findViewById(R.id.btn_history_title_back);
        // The ihome3, ihome4, il and ihome5 entries get click listeners only in these two
        // packages. The ihome8 entry and the back button always get them.
        if (getPackageName().equals("com.ixroto.activity") || getPackageName().equals("com.ixroto.rollupen")) {
            LinearLayout ihome3Layout = (LinearLayout) findViewById(MResource
                    .getIdByName("R.id.device_add_ihome3"));
            LinearLayout ihome4Layout = (LinearLayout) findViewById(MResource
                    .getIdByName("R.id.device_add_ihome4"));
            LinearLayout ilLayout = (LinearLayout) findViewById(MResource
                    .getIdByName("R.id.device_add_il"));
            LinearLayout ihome5Layout = (LinearLayout) findViewById(MResource
                    .getIdByName("R.id.device_add_ihome5"));
            ihome3Layout.setOnClickListener(this);
            ihome4Layout.setOnClickListener(this);
            ilLayout.setOnClickListener(this);
            ihome5Layout.setOnClickListener(this);
        }
        LinearLayout ihome8Layout = (LinearLayout) findViewById(R.id.device_add_ihome8);
        backBtn.setOnClickListener(this);
        ihome8Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is a device entry, so all entries open the same bind screen.
        if (v.getId() == MResource.getIdByName("R.id.btn_history_title_back")) {
            finish();
        } else {
            Intent intent = new Intent(DeviceManagerActivity.this, DeviceBindActivity.class);
            // "0" is neither 1808 nor 17011, so DeviceBindActivity shows the ID field and scan
            // button and reads number from that field.
            intent.putExtra("type", "0");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from MainApplication's list, matching the addActivity call in
        // onCreate.
        MainApplication.getInstance().removeActivity(this);
    }
}

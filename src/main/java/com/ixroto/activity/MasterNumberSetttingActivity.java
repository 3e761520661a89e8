/*
 * Takes a phone number and passes it to QRCodeActivity as a one-element bracketed list in the
 * "json" extra, then closes. After trimming, input of 1 to 10 characters is rejected with a toast;
 * empty input passes and becomes "[]". Input of 11 or more characters passes whatever characters
 * it contains.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroto.appllication.MainApplication;

/**
 * 设置主手机号码
 */
public class MasterNumberSetttingActivity extends Activity implements View.OnClickListener {
    private TextView titileTv = null; //标题
    private EditText numberEt = null; //手机号输入框
    private Button okBtn = null; //确定按钮
    private Button backBtn = null;  //返回按钮

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This screen uses generated R constants directly, which lets onClick switch on the ids.
        setContentView(R.layout.activity_master_number_setting);
        initView();
    }

    private void initView() {
        titileTv = (TextView) findViewById(R.id.smart_title);
        numberEt = (EditText) findViewById(R.id.et_number);
        okBtn = (Button) findViewById(R.id.btn_ok);
        backBtn = (Button) findViewById(R.id.btn_smart_back);
        titileTv.setText(getString(R.string.master_phone));
        okBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                //设置主手机号
                if (numberEt.getText().toString().trim().length() < 11 && numberEt.getText().toString().trim().length() != 0) {
                    Toast.makeText(this, getString(R.string.enter_number), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    // For example, 13800000000 is sent as [13800000000].
                    intent.putExtra("json","[" + numberEt.getText().toString().trim() + "]");
                    startActivity(intent);
                    // Finishing here keeps Back from returning to this form after the QR screen
                    // opens.
                    finish();
                }
                break;
            case R.id.btn_smart_back:
                finish();
                break;
        }

    }
}

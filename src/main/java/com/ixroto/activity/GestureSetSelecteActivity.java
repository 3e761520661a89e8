/*
 * Settings screen with on/off switches for a login gesture, a lock gesture and, when the device
 * supports it, a fingerprint lock, each stored as a boolean in the USERINFO preferences. Turning a
 * gesture switch on shows it on at once and opens GestureSetActivity; onActivityResult turns it
 * back off if that screen returns no data. Turning the login gesture off asks for confirmation
 * through closeGesture, while turning the lock gesture off goes through DoorLockActivity.
 * setFingerprintVisibleOrGone runs after every change to match the fingerprint row to the gesture
 * states and to save the fingerprint flag.
 */
package com.ixroto.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixroto.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;

public class GestureSetSelecteActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private SharedPreferences preferences;
    private boolean loginState = false ;
    private boolean lockState = false ;
    private ImageView img_login_switch,img_lock_switch;
    private Button btn_back;
    /**
     * Set once in onCreate; while it is false, no code here touches the fingerprint row or its
     * preference.
     */
    private boolean fingerprintEnable = false;
    private boolean fingerprintState = false;
    private RelativeLayout fingerprintLayout;
    private ImageView img_fingerprint_switch;
    private View fingerLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_gesture_set_selecte);
        isSupportFingerPrint();
        preferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
        loginState = preferences.getBoolean("GESTURE_LOGIN_STATE",false);
        lockState = preferences.getBoolean("GESTURE_LOCK_STATE",false);
        fingerprintState = preferences.getBoolean("FINGERPRINT_LOCK_STATE",false);
        initView();
    }

    private void initView(){
        img_login_switch = (ImageView) findViewById(MResource.getIdByName("R.id.gesture_login_switch"));
        img_lock_switch = (ImageView) findViewById(MResource.getIdByName("R.id.gesture_lock_switch"));
        fingerprintLayout = (RelativeLayout) findViewById(R.id.fingerprint_lock);
        img_fingerprint_switch = (ImageView) findViewById(R.id.fingerprint_lock_switch);
        fingerLine = findViewById(R.id.fingerprint_line);
        btn_back = (Button) findViewById(MResource.getIdByName("R.id.btn_smart_back"));
        if (loginState){
            img_login_switch.setImageResource(MResource.getIdByName("R.drawable.smart_kai_03"));
        }
        if (lockState){
            img_lock_switch.setImageResource(MResource.getIdByName("R.drawable.smart_kai_03"));
        }
        setFingerprintVisibleOrGone();
        btn_back.setOnClickListener(this);
        img_login_switch.setOnClickListener(this);
        img_lock_switch.setOnClickListener(this);
        img_fingerprint_switch.setOnClickListener(this);
    }

    /**
     * All three must hold: sensor hardware present, at least one enrolled fingerprint and a secure
     * keyguard. If any is missing, the flag stays false.
     */
    private void isSupportFingerPrint(){
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (manager.isHardwareDetected() && manager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure()){
            fingerprintEnable = true;
        }
    }

    private void setFingerprintVisibleOrGone(){
        if (!fingerprintEnable)
            return;
        // With both gestures off, the row is hidden and the fingerprint flag is forced false, so
        // the fingerprint lock cannot stay on without a gesture.
        if (!lockState && !loginState){
            fingerprintLayout.setVisibility(View.GONE);
            fingerLine.setVisibility(View.GONE);
            fingerprintState = false;
        } else if(fingerprintLayout.getVisibility() != View.VISIBLE){
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerLine.setVisibility(View.VISIBLE);
        }
        if (fingerprintState){
            img_fingerprint_switch.setImageResource(R.drawable.smart_kai_03);
        } else {
            img_fingerprint_switch.setImageResource(R.drawable.smart_guan_03);
        }
        // Written on every call, even when unchanged, so the stored value follows the forced false
        // above.
        preferences.edit().putBoolean("FINGERPRINT_LOCK_STATE",fingerprintState).apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lock state is re-read because GestureSetActivity saves GESTURE_LOCK_STATE directly
        // while this screen is stopped; the image is set either way so it matches the stored
        // value.
        lockState = preferences.getBoolean("GESTURE_LOCK_STATE",false);
        MyLog.d("onstart","ddddddddddddddddddddddd = "+ lockState);
        if (lockState){
            img_lock_switch.setImageResource(MResource.getIdByName("R.drawable.smart_kai_03"));
        }else {
            img_lock_switch.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName("R.id.btn_smart_back")){
            finish();
        }else if (v.getId() == MResource.getIdByName("R.id.gesture_login_switch")){
            // Turning the login gesture off needs confirmation; tag 1 selects the login branch of
            // closeGesture.
            if (loginState){
                closeGesture(1);
            } else {
                // The switch is shown on before a pattern exists. Request code 100 lets
                // onActivityResult undo this if the setup screen closes without data.
                loginState = true;
                img_login_switch.setImageResource(MResource.getIdByName("R.drawable.smart_kai_03"));
                Intent intent = new Intent(GestureSetSelecteActivity.this,GestureSetActivity.class);
                intent.putExtra("gesture_type", "GESTURE_LOGIN_STATE");
                startActivityForResult(intent,100);
            }
        }else if(v.getId() == MResource.getIdByName("R.id.gesture_lock_switch")){
            if (lockState){
                // Turning the lock gesture off is routed through DoorLockActivity with the
                // CLOSE_LOCK_GES type, and its reply arrives in onActivityResult.
                Intent intent = new Intent(GestureSetSelecteActivity.this,DoorLockActivity.class);
                intent.putExtra(DoorLockActivity.TYPE,DoorLockActivity.CLOSE_LOCK_GES);
                startActivityForResult(intent,DoorLockActivity.REQUESTCODE);
            }else{
                lockState = true;
                img_lock_switch.setImageResource(MResource.getIdByName("R.drawable.smart_kai_03"));
                Intent intent = new Intent(GestureSetSelecteActivity.this,GestureSetActivity.class);
                intent.putExtra("gesture_type", "GESTURE_LOCK_STATE");
                startActivityForResult(intent,200);
            }
        } else if (v.getId() == R.id.fingerprint_lock_switch) {
            // The toggled value is applied and saved by setFingerprintVisibleOrGone, which resets
            // it to false when both gestures are off.
            if (fingerprintState){
                fingerprintState = false;
            } else {
                fingerprintState = true;
            }
            setFingerprintVisibleOrGone();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data means the child screen finished without a result intent. Request 100 reverts
        // the login switch and 200 the lock switch; only the images and fields change, and no
        // preferences are written.
        if (data == null){
            if (requestCode == 100){
                loginState = false;
                img_login_switch.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
            }
            if (requestCode == 200){
                lockState = false;
                img_lock_switch.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
            }
        } else if (requestCode == DoorLockActivity.REQUESTCODE && resultCode == DoorLockActivity.RESULTCODE){
            BaseMethod.createForgetGesDialog(this);
        }else if (resultCode == 12){
            String result = data.getStringExtra("result_type");
            if (!TextUtils.isEmpty(result)) {
                if (result.equals(DoorLockActivity.CLOSE_PAS_GES)){
                    loginState = false;
                    img_login_switch.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
                    preferences.edit().remove("GESTURE_PASSWORD").apply();
                    preferences.edit().putBoolean("GESTURE_LOGIN_STATE",loginState).apply();
                } else if(result.equals(DoorLockActivity.CLOSE_LOCK_GES)){
                    lockState = false;
                    img_lock_switch.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
                    preferences.edit().remove("GESTURE_LOCK_PASSWORD").apply();
                    preferences.edit().putBoolean("GESTURE_LOCK_STATE",lockState).apply();
                }
            }
        }
        // Runs after every result, so the fingerprint row and flag follow whatever changed above.
        setFingerprintVisibleOrGone();
    }

    /**
     * Tag 1 clears the login gesture and tag 2 the lock gesture; any other tag only re-syncs the
     * fingerprint row. Cancel does nothing, so the switch stays on.
     */
    private void closeGesture(final int tag){
        BaseMethod.createDialog(this, MResource.getIdByName("R.string.new_gesture_close"),
                new BaseMethod.DialogPerform() {
                    @Override
                    public void ok() {
                        if (tag == 1){
                            loginState = false;
                            img_login_switch.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
                            preferences.edit().remove("GESTURE_PASSWORD").apply();
                            preferences.edit().putBoolean("GESTURE_LOGIN_STATE",loginState).apply();
                        } else if(tag == 2) {
                            lockState = false;
                            img_lock_switch.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
                            preferences.edit().remove("GESTURE_LOCK_PASSWORD").apply();
                            preferences.edit().putBoolean("GESTURE_LOCK_STATE",lockState).apply();
                        }
                        setFingerprintVisibleOrGone();
                    }
                    @Override
                    public void cancel() {

                    }
                });
    }

}

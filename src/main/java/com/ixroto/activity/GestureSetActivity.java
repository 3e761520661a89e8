/*
 * Lets the user draw a gesture pattern and saves it in the USERINFO preferences under the login or
 * lock key chosen by the gesture_type extra. If a password is already saved, the user must first
 * draw it; on success gesturePassword is cleared, which switches to the new-pattern flow. In that
 * flow the first drawing of at least four points is kept in curPassword and must be repeated. The
 * lock view's listener judges each drawing in onUnlockFinished, while onSuccess and onFail update
 * the prompt. After two accepted drawings the confirm button is enabled, and saving returns result
 * code 11 with the type.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MResource;
import com.smarthome.view.GestureUnlockView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 启用手势界面
 *
 */
public class GestureSetActivity extends BaseAppCompatActivity implements View.OnClickListener{
	
	private SharedPreferences preferences;
	//已保存的密码
	private String gesturePassword = null;
	//本次新绘制的密码
	private String curPassword = null;
	private String gestureType;
	/**
	 * Counts accepted drawings in the new-pattern flow: 1 after the first drawing and 2 after a
	 * matching repeat, which enables confirm.
	 */
	private int setPasswordCount = 0;
	private GestureUnlockView lockView;
	private Button bt_gesture_sure;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        // The caller must supply gesture_type, because the equals calls below dereference it.
        gestureType = getIntent().getStringExtra("gesture_type");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName("R.layout.activity_gesture_set"));
		preferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
		// Any type other than GESTURE_LOGIN_STATE reads the lock password.
		if (gestureType.equals("GESTURE_LOGIN_STATE")){
			gesturePassword = preferences.getString("GESTURE_PASSWORD", null);
		}else {
			gesturePassword = preferences.getString("GESTURE_LOCK_PASSWORD", null);
		}
		initView();
	}

	private void initView(){
		findViewById(MResource.getIdByName("R.id.gesture_back")).setOnClickListener(this);
		lockView = (GestureUnlockView) findViewById(MResource.getIdByName("R.id.lock_view"));
		((Button)findViewById(MResource.getIdByName("R.id.gesture_again"))).setOnClickListener(this);
		bt_gesture_sure = (Button) findViewById(MResource.getIdByName("R.id.gesture_sure"));
		bt_gesture_sure.setOnClickListener(this);
		
		if (gesturePassword == null){
			lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_redraw_picture"));
		} else {
			lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_modify_password"));
		}
		lockView.setOnUnlockListener(new GestureUnlockView.OnUnlockListener() {
			// Keeps the last drawing so that onFail, which gets no argument, can tell an empty
			// drawing from a short or wrong one.
			String sPswd = "";
			@Override
			public boolean onUnlockFinished(ArrayList<Integer> arrayList) {
				// Indexes are appended as decimal text with no separator; for example, [0,4,8,5]
				// becomes "0485".
				String sPassword = "";
				Iterator<Integer> it = arrayList.iterator();
				String sIndex;
				while(it.hasNext()){
					sIndex = it.next() + "";
					sPassword += sIndex;
				}
				sPswd = sPassword;
				if (gesturePassword == null){
					if (curPassword == null){
						// Fewer than four characters is rejected. The first accepted drawing
						// becomes the candidate and reveals the two hidden views.
						if (sPassword.length() >= 4){
							curPassword = sPassword;
							findViewById(MResource.getIdByName("R.id.gesture_line")).setVisibility(View.VISIBLE);
							findViewById(MResource.getIdByName("R.id.gesture_l")).setVisibility(View.VISIBLE);
							return true;
						}
						return false;
					}
					// Once a candidate exists, each later drawing must match it exactly.
					return curPassword.equals(sPassword);
				} else {
					// With a saved password, the drawing only verifies the old pattern before a
					// new one may be set.
					return gesturePassword.equals(sPassword);
				}
			}
			
			@Override
			public void onSuccess() {
				if (gesturePassword == null){
					// Example: the first valid drawing makes the count 1 and prompts to confirm; a
					// matching second drawing makes it 2 and enables the confirm button.
					setPasswordCount ++;
					if (setPasswordCount >= 2){
						lockView.setCurTextAndColor(1,MResource.getIdByName("R.string.new_gesture_new_password"));
						bt_gesture_sure.setEnabled(true);
					} else {
						lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_confirm_again"));
					}
				} else {
					lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_redraw_new"));
					// Clearing the saved password sends the next drawing into the new-pattern
					// branch, where curPassword is still null, so it becomes the first drawing.
					gesturePassword = null;
				}
			}
			
			@Override
			public void onFail() {
				if (gesturePassword == null){
					if (curPassword == null){
						// A non-empty drawing that fails here was too short.
						if(sPswd.length() != 0){
							lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_redraw_less"));
						} 
						// This unbraced if governs only the next statement: an empty drawing, when
						// a login password is already saved, shows the redraw-new prompt.
						if (sPswd.length() == 0)
						if (preferences.getString("GESTURE_PASSWORD", null) != null){
							lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_redraw_new"));
						}
					} else {
						lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_please_try_again"));
					}
				} else {
					if (sPswd.length() != 0){
						lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_password_error"));
					} else {
						lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_modify_password"));
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName("R.id.gesture_back")){
			finish();
		} else if(v.getId() == MResource.getIdByName("R.id.gesture_again")){
			// Discards the first drawing and the count and disables confirm, so the pattern must
			// again be drawn twice.
			setPasswordCount = 0;
			curPassword = null;
			bt_gesture_sure.setEnabled(false);
			lockView.reset();
			lockView.setCurTextAndColor(0,MResource.getIdByName("R.string.new_gesture_redraw_picture"));
		} else if (v.getId() == MResource.getIdByName("R.id.gesture_sure")){
			// A type other than the two known ones saves nothing but still returns result 11.
			if (gestureType.equals("GESTURE_LOGIN_STATE")){
				preferences.edit().putString("GESTURE_PASSWORD", curPassword).apply();
				preferences.edit().putBoolean("GESTURE_LOGIN_STATE", true).apply();
			} else if(gestureType.equals("GESTURE_LOCK_STATE")) {
				preferences.edit().putString("GESTURE_LOCK_PASSWORD", curPassword).apply();
				preferences.edit().putBoolean("GESTURE_LOCK_STATE", true).apply();
			}
			Intent intent = new Intent();
			intent.putExtra("result_type",gestureType);
			// Finishing through the back button instead sets no result, so the caller receives
			// null data and switches its toggle back off.
			setResult(11, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}

/*
 * Settings screen that reads and edits two stored preferences through SPUtils: an auto-answer
 * on/off flag and a talk-time value of 10, 20 or 255. onCreate inflates the layout and calls
 * initDataAndView. That method first copies the stored values into the switch and radio group, and
 * only then attaches the listeners, so those initial setChecked and check calls trigger no writes.
 * After that, each user change is written straight back to SPUtils. The talk-time row is shown
 * only while auto-answer is on, and the back button just finishes the activity.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.SPUtils;

public class OtherActivity extends Activity {

	private Switch autoAnswerSwitch = null;
	private RadioGroup radioGroup = null;
	private RelativeLayout rl = null;
	private Button backBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView, or it throws, so
		// this call must stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏 (Activity中设置标题栏)
		setContentView(R.layout.activity_other);
		initDataAndView();
	}

	
	private void initDataAndView() {
		autoAnswerSwitch = (Switch)findViewById(R.id.switch_auto);
		radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		rl = (RelativeLayout)findViewById(R.id.rl_tall_time);
		backBtn = (Button)findViewById(R.id.back);
		
		/*************************** 自动接听开关  **************************/
		if(SPUtils.getAutoAnserState(OtherActivity.this) == true)
		{
			// The talk-time row rl is tied to the auto-answer flag: it is visible only when the
			// stored flag is true.
			autoAnswerSwitch.setChecked(true);
			rl.setVisibility(View.VISIBLE);
		}else{
			autoAnswerSwitch.setChecked(false);
			rl.setVisibility(View.GONE);
		}
		//更新通话时间
		updateTalkTime();
		autoAnswerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the row visibility and the stored flag in step with the switch on every
				// toggle.
				if(isChecked)
				{
					rl.setVisibility(View.VISIBLE);
					SPUtils.setAutoAnswer(OtherActivity.this, true);
				}else{
					rl.setVisibility(View.GONE);
					SPUtils.setAutoAnswer(OtherActivity.this, false);
				}
			}

		});
		
		
		/**************************    通话时间    **************************/
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to a stored value: rbtn_1 gives 10, rbtn_2 gives 20, and
				// any other id, including rbtn_3, gives 255.
				if (checkedId == R.id.rbtn_1) {
					SPUtils.setTalkTime(OtherActivity.this, 10);
				} else if (checkedId == R.id.rbtn_2) {
					SPUtils.setTalkTime(OtherActivity.this, 20);
				} else {
					SPUtils.setTalkTime(OtherActivity.this, 255);
				}
			}
			
		});
		
		
		
		/**************************  返回  **************************/
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}
	
	
	
	/**********************  更新通话时间    **********************/
	private void updateTalkTime() {
		// Inverse of the listener's mapping: stored 10 checks rbtn_1, 20 checks rbtn_2, and any
		// other value, such as 255, checks rbtn_3, so the three values round-trip.
		int currentState = SPUtils.getTalkTimeState(OtherActivity.this);
		if (currentState == 10 ) {
			radioGroup.check(R.id.rbtn_1);
		} else if (currentState == 20) {
			radioGroup.check(R.id.rbtn_2);
		} else {
			radioGroup.check(R.id.rbtn_3);
		}
	}
}

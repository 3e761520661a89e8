/*
 * Test step of IR learning for one key. The "type" and "key" intent extras pick which learned code
 * the test button sends to the current zig device through Constant.mSerial.Transmit. Back and next
 * mark that key as used with SetUse before closing, while repeat closes without marking it.
 */
package com.eltezo.app.activity.ir;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.utils.Constant;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;

public class StepStudyTestActivity extends Activity implements View.OnClickListener {
	
	private int mKey=0;
	private int mType=0;
	private long mId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_step_study_test);
		
		initViews();
		initDatas();
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}
	
	private void initViews() {
		
		findViewById(R.id.btn_smart_back).setOnClickListener(this);	//back
		findViewById(R.id.text_fragment_step_study_test_test).setOnClickListener(this);
		findViewById(R.id.text_fragment_step_study_test_repeat).setOnClickListener(this);
		findViewById(R.id.text_fragment_step_study_test_next).setOnClickListener(this);
	}
	
	private void initDatas() {
		
		// Both extras default to 0 when they are missing.
		mType=getIntent().getIntExtra("type", 0);
		mKey=getIntent().getIntExtra("key", 0);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_smart_back:
				// Back behaves the same as next: the key is marked used before the screen closes.
				ETGlobal.mCurrentDevice.Found(mKey).SetUse();
				finish();
				break;

			case R.id.text_fragment_step_study_test_test:
				byte[] code;
				// When mType equals 33619712 the code is looked up with FoundById(mId); otherwise
				// it is looked up by key.
				if(mType==33619712){
					code=ETGlobal.mCurrentDevice.FoundById(mId).GetKeyValue();
				}else{
					code= ETGlobal.mCurrentDevice.Found(mKey).GetKeyValue();
				}
				// Nothing is sent unless both a current device and a code are present.
				if(MainApplication.zigData.mCurrentDeviceInfo !=null && code!=null)
					Constant.mSerial.Transmit(MainApplication.zigData.mCurrentDeviceInfo,code);
				break;
			case R.id.text_fragment_step_study_test_repeat:
				finish();
				break;
			case R.id.text_fragment_step_study_test_next:
				ETGlobal.mCurrentDevice.Found(mKey).SetUse();
				finish();
				break;
			default:
				break;
		}

	}

}

/*
 * Collects two text fields of feedback, joins them into one "content" parameter and posts it to
 * "/app/feedbacks" on a background thread, then shows a success or failure toast once mHandler
 * receives the reply on the main thread. The back button finishes the screen. The save button
 * checks connectivity first, then sendContent rejects an empty first field before starting the
 * request. Each time the screen comes to the front, onResume broadcasts an INIT_ANYCHAT_SDK
 * intent. The activity adds itself to MainApplication in onCreate and removes itself in onDestroy.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseAppCompatActivity implements View.OnClickListener {
	private static final  String TAG="FeedbackActivity";
	private Button btn_feedback_back;
	private Button btn_feedback_save;
	private EditText et_feedback_content;
	private EditText et_feedback_content2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		// Android only accepts window features before content is added, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Both layouts must hold the same view ids, because the lookups below are shared by both
        // branches.
        if(Utils.isRightToLeftMode()){
        	setContentView(MResource.getIdByName("R.layout.fragment_feedback_rightmode"));
        }else{
        	setContentView(MResource.getIdByName("R.layout.fragment_feedback"));
        }
		btn_feedback_back = (Button) findViewById(MResource.getIdByName("R.id.btn_feedback_back"));
		btn_feedback_back.setOnClickListener(this);
		btn_feedback_save = (Button) findViewById(MResource.getIdByName("R.id.btn_feedback_save"));
		btn_feedback_save.setOnClickListener(this);
		et_feedback_content = (EditText) findViewById(MResource.getIdByName("R.id.et_feedback_content"));
		et_feedback_content2 = (EditText) findViewById(MResource.getIdByName("R.id.et_feedback_content2"));
		MyLog.i(TAG, "onCreate");
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Intent it = new Intent("com.ixroto.backservice.INIT_ANYCHAT_SDK");
    	sendBroadcast(it);
	}

	@Override
	protected void onStart() {
		MyLog.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		MyLog.i(TAG, "onDestroy");
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by name through MResource at runtime, so each click repeats the
		// lookup instead of comparing against constants.
		if (v.getId()==MResource.getIdByName("R.id.btn_feedback_back")) {
			MyLog.i(TAG, "点击返回按钮");
			FeedbackActivity.this.finish();
		}else if (v.getId()==MResource.getIdByName("R.id.btn_feedback_save")) {
			if (Utils.IsHaveInternet(FeedbackActivity.this) ) {
				sendContent();
			}else {
				BaseMethod.showToast(getString(MResource.getIdByName("R.string.net_unavailable")),FeedbackActivity.this);
			}
		}
		
	}
	private void sendContent(){
		final String feedback = et_feedback_content.getText().toString().trim();
		// The body is the first field, a newline, the label string, a colon, then the second
		// field; "Crash on login" and "abc" give "Crash on login\n<label>:abc". Only the first
		// field is checked for emptiness, so the second may be blank.
		final String content = feedback+"\n"+getString(MResource.getIdByName("R.string.string_feedback_info3"))+":"+et_feedback_content2.getText().toString().trim();
		if (feedback.equals("")) {
			BaseMethod.showToast(getString(MResource.getIdByName("R.string.content_is_empty")), FeedbackActivity.this);
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message is obtained outside the try, so the handler is still notified
					// when the request throws; in that case msg.obj stays null.
					Message msg = Message.obtain();
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("content", content);
						
						
							msg.obj = Utils.sendPostResquest(
									FeedbackActivity.this,
									"/app/feedbacks",
									params,
									"UTF-8"
							);
						MyLog.i(TAG, "msg.obj--->"+msg.obj);
					} catch (Exception e) {
						MyLog.i(TAG, "catch ");
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			}).start();
			// The fields are cleared as soon as the thread starts, not when the reply arrives. The
			// text was already captured in the final locals, so clearing does not change what is
			// sent, but a failed send leaves nothing to retry.
			et_feedback_content.setText("");
			et_feedback_content2.setText("");
		}
		
	}
	/**
	 * The handler is created while the activity is constructed on the main thread, so it is bound
	 * to that looper and handleMessage can show toasts.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = Utils.praseJson((String)msg.obj);
			MyLog.i(TAG, "result is:"+result);
			// Only the exact string "success" counts as success; null or any other parsed value
			// shows the failure toast.
			if(result!=null && result.equals("success")){
				BaseMethod.showToast(
						getString(MResource
								.getIdByName("R.string.feedback_success")), FeedbackActivity.this);
			}else {
				BaseMethod.showToast(
						getString(MResource
								.getIdByName("R.string.feedback_fail")), FeedbackActivity.this);
			}
		}
	
	};
}

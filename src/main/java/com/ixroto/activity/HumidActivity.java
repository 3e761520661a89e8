/*
 * Shows one sensor's temperature and humidity. It reads the id, uid and sensor name from the
 * launching intent's extras and sends one sensor request through the anychatUtil singleton. On
 * success, it fills the two text views from that singleton's temperature and humidity fields; the
 * progress bar stays visible until the callback answers.
 */
package com.ixroto.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;

/**
 * 温湿度
 */
public class HumidActivity extends BaseAppCompatActivity implements
		View.OnClickListener {
	private Button btnBack;
	private String uid;
	private int id;
	private int sensorUid;
	private TextView tvTemperature, tvhumidity, title;
	private String name;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("R.layout.activity_humid");
		// getExtras() is dereferenced directly, so the launching intent must carry extras. id and
		// uid address the request, while name is only displayed.
		id = this.getIntent().getExtras().getInt("id");
		uid = this.getIntent().getExtras().getString("uid");
		name = this.getIntent().getExtras().getString("name");
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById("R.id.temhumi_smart_title");
		title.setText("温湿度");
		String strNewSensorName = "R.id.sensor_text_name";
		TextView txtSensorName = (TextView) findViewById(strNewSensorName);
		txtSensorName.setText(name);
		tvTemperature = (TextView) this.findViewById("R.id.device_text_temperature");
		tvhumidity = (TextView) this.findViewById("R.id.device_text_humidity");
		btnBack = (Button) this.findViewById("R.id.temhumi_btn_smart_back");
		progress = (ProgressBar) this.findViewById("R.id.temhumi_progress");
		btnBack.setOnClickListener(this);
	}

	private void initData() {
		// The request bytes are built from uid alone, while id selects the target in sendRequest.
		final byte request[] = RequestSmart.requestSensorMessage(uid);
		anychatUtil.getInstance().sendRequest(id, request, new anychatUtil.AnychatCallback() {
					@Override
					public void onSuccess(String success) {
					    // The spinner is hidden when the request completes.
					    progress.setVisibility(View.GONE);
						// The readings come from fields on the singleton rather than from the
						// success string, so they are whatever the singleton last stored.
						anychatUtil instance = anychatUtil.getInstance();
						String temperater = instance.temperater;
						String humidity = instance.humidity;
						tvTemperature.setText(temperater + "℃");
						// Values are shown as received with a degree-Celsius or percent suffix; a
						// null field shows as "null" through string concatenation.
						tvhumidity.setText(humidity + "%");
					}

					@Override
					public void OnFail(String fail) {
	                    // On failure the spinner is hidden and a toast is shown, on the UI thread as a
	                    // timeout comes on the timer's; the fields keep their layout text.
	                    runOnUiThread(() -> {
	                        progress.setVisibility(View.GONE);
	                        BaseMethod.showToast(MResource.getIdByName("R.string.smart_link_fail"), getApplicationContext());
	                    });
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		if (v.getId() == MResource.getIdByName("R.id.temhumi_btn_smart_back")) {
			finish();
		}

	}
}

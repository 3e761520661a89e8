package com.ixroto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.ixroto.service.BackService;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest extends AppTestBase {

	@Test
	public void loginOpensMainScreenWhichLogsIntoAnyChatAndStartsBackService() throws Exception {
		AnyChatCoreSDK.resetForTest();
		Utils.isLogin = false;
		Application app = RuntimeEnvironment.getApplication();
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", "13900000001");
		p.put("password", "pw1234");
		Utils.sendPostResquest(app, "/app/signup", p, "UTF-8");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_login)).setText("13900000001");
		((EditText) login.findViewById(R.id.password_login)).setText("pw1234");
		login.findViewById(R.id.login_btn).performClick();
		Intent main = waitForStarted(login);
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());

		Robolectric.buildActivity(MainFragmentActivity.class, main).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackService.class.getName(), service.getComponent().getClassName());
		idle();
		assertEquals("13900000001", AnyChatCoreSDK.sent("Login", null).get(0).str);
		assertEquals(AnyChatCoreSDK.selfUserIdForTest(), com.ixroto.controlcenter.ControlCenter.selfUserId);
	}
}

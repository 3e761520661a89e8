/*
 * Robolectric tests for two device screens. One is the humidity sensor screen, which asks for
 * readings over AnyChat and shows the reply or a failure toast. The other is the master-number
 * screen, which either hands the number to the QR code screen or refuses a short entry.
 */
package com.ixroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.anychatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends AppTestBase {

	private Activity humid() throws Exception {
		// Clears the SDK's recorded traffic. The field reset and initSdk that follow make the
		// singleton helper pick up this fresh SDK.
		AnyChatCoreSDK.resetForTest();
		// the app's AnyChat helper is a singleton: let it take the fresh SDK as the app does at start
		java.lang.reflect.Field f = anychatUtil.class.getDeclaredField("anyChatCoreSDK");
		f.setAccessible(true);
		// Clearing the cached SDK on the helper is what lets initSdk set it again instead of
		// keeping the old one.
		f.set(anychatUtil.getInstance(), null);
		anychatUtil.getInstance().initSdk();
		// The extra "id" 61 is the AnyChat id the screen talks to, so its request is expected in
		// sentBuffers(61).
		Intent i = new Intent().putExtra("id", 61).putExtra("name", "Hall sensor").putExtra("uid", "00158d01")
				.putExtra("zoneType", 0);
		Activity a = Robolectric.buildActivity(HumidActivity.class, i).setup().get();
		// The first buffer sent on opening must carry the device uid taken from the intent.
		assertTrue(AnyChatCoreSDK.sentBuffers(61).get(0).contains("\"requestDeviceUid\":\"00158d01\""));
		return a;
	}

	@Test
	public void humidShowsSensorValues() throws Exception {
		Activity a = humid();
		// A successful reply with both readings is expected to show them with their units: 23
		// becomes "23℃" and 45 becomes "45%".
		AnyChatCoreSDK.deliverTransBuffer(61, "{\"command\":{\"type\":\"alarm\",\"state\":\"success\","
				+ "\"sensor\":\"temperaterhumi\",\"temperater\":\"23\",\"humidity\":\"45\"}}");
		idle();
		assertEquals("23℃", ((TextView) a.findViewById(R.id.device_text_temperature)).getText().toString());
		assertEquals("45%", ((TextView) a.findViewById(R.id.device_text_humidity)).getText().toString());
	}

	@Test
	public void humidFailureShowsToast() throws Exception {
		Activity a = humid();
		// A reply whose state is failure gives the smart-link failure toast instead of values.
		AnyChatCoreSDK.deliverTransBuffer(61, "{\"command\":{\"type\":\"alarm\",\"state\":\"failure\"}}");
		idle();
		assertEquals(a.getString(R.string.smart_link_fail), ShadowToast.getTextOfLatestToast());
	}

	private Activity master(String number) {
		// Builds the screen, types the number and presses OK. Callers check what was started and
		// what toast was shown.
		Activity a = Robolectric.buildActivity(MasterNumberSetttingActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_number)).setText(number);
		a.findViewById(R.id.btn_ok).performClick();
		return a;
	}

	@Test
	public void masterNumberOpensQrCode() {
		Activity a = master("13800000000");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
		// The number is passed on as a one-element JSON-style array in the json extra.
		assertEquals("[13800000000]", next.getStringExtra("json"));
		Activity qr = Robolectric.buildActivity(QRCodeActivity.class, next).setup().get();
		Bitmap bmp = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_qr_code)).getDrawable()).getBitmap();
		// A bitmap with a positive width shows that the QR screen drew a code from the json extra.
		assertTrue(bmp.getWidth() > 0);
		assertEquals(qr.getString(R.string.str_bind_qr_code),
				((TextView) qr.findViewById(R.id.textview_title)).getText().toString());
	}

	@Test
	public void masterNumberTooShort() {
		// Five digits are refused with a toast, and no screen is started.
		Activity a = master("13800");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.enter_number), ShadowToast.getTextOfLatestToast());
	}
}

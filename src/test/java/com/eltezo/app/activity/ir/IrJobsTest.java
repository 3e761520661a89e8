/*
 * Drives the IR remote screens under Robolectric against one hub device with id 7. Each test
 * checks which screen a button starts, what command text lands in Serial.SENT, or what the page
 * file stores. Most tests open OptionActivity first; after that, ETGlobal.mCurrentGroup holds the
 * group with uid 7, which brand, step and save actions use. Later screens read shared statics such
 * as ETGlobal.mCurrentOption and ETGlobal.mCurrentDevice, so tests set those before opening a
 * screen rather than passing them in intents. Sent commands are compared as text like
 * Transmit(7,3002): the hub id, then the key bytes in hex.
 */
package com.eltezo.app.activity.ir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.bean.ir.ETInfo;
import com.eltezo.app.bean.ir.ETPage;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.Serial;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.testutil.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.widget.EditText;

import com.eltezo.app.bean.ir.ETAirDevice;
import com.eltezo.app.bean.ir.ETDevice;
import com.eltezo.app.bean.ir.ETKey;
import com.eltezo.ir.etclass.AIR;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IrJobsTest extends AppTestBase {

	/**
	 * Plain activity built in setUp; it is the context for the page and the source component for
	 * every intent built in open.
	 */
	private Activity host;

	@Before
	public void setUp() {
		Serial.reset();
		Constant.mSerial = new Serial();
		// The first argument, 7, is the id that every expected Transmit(7,...) and IRStudy(7)
		// string and the group uid check depend on; the two shorts are passed as they are.
		DeviceInfo hub = new DeviceInfo(7, (short) 260, (short) 0x161, "IR hub");
		MainApplication.zigData.mCurrentDeviceInfo = hub;
		// The list is replaced rather than appended to, so the hub is its only entry in each test.
		MainApplication.zigData.deviceInfoList = new ArrayList<>();
		MainApplication.zigData.deviceInfoList.add(hub);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// as DeviceFragment does on tapping an IR transmitter
		ETGlobal.mPage = new ETPage(host, new ETInfo(), host.getFilesDir().getPath() + "/xml.db");
		// stepKnowAirSendsCandidateAndSavesDevice builds a second ETPage on this same xml.db path
		// to read back what saving wrote, so both paths must stay equal.
		ETGlobal.mPage.load();
	}

	/**
	 * Sets the target class on the caller's intent in place, builds the activity through setup so
	 * it is created, started and resumed, and idles before returning so the caller inspects it
	 * after its startup work.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		intent.setClass(host, cls);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	@Test
	public void optionListsGroupAndAddOpensDeviceOption() throws Exception {
		// The assertion below depends on this open: the current group afterwards carries uid 7,
		// the hub's id.
		OptionActivity a = open(OptionActivity.class, new Intent());
		assertEquals(7, ETGlobal.mCurrentGroup.GetUid());
		a.findViewById(R.id.btn_smart).performClick();
		assertEquals(DeviceOptionActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
	}

	@Test
	public void deviceOptionOpensBrandForAir() throws Exception {
		open(OptionActivity.class, new Intent());
		// OptionActivity is opened first only for the group it leaves in ETGlobal; its activity
		// object is not used.
		DeviceOptionActivity a = open(DeviceOptionActivity.class, new Intent());
		a.findViewById(R.id.air_smatchBtn).performClick();
		assertEquals(1, ETGlobal.mCurrentOption);
		assertEquals(BrandActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
	}

	@Test
	public void brandListsModelsAndMatchOpensStepKnow() throws Exception {
		open(OptionActivity.class, new Intent());
		// Option 1 is the value the air button sets in deviceOptionOpensBrandForAir, so the brand
		// screen here lists the air brands and models.
		ETGlobal.mCurrentOption = 1;
		BrandActivity a = open(BrandActivity.class, new Intent());
		ListView brands = (ListView) a.findViewById(R.id.step_konw_list_brand);
		ListView models = (ListView) a.findViewById(R.id.step_konw_list_model);
		assertEquals("Gree", brands.getAdapter().getItem(0));
		assertEquals("KFR-26GW", models.getAdapter().getItem(0));
		a.findViewById(R.id.step_konw_btn_smatch).performClick();
		// The started intent names the kind of step screen through the deviceType extra, which
		// StepKnowAirActivity reads in the later tests.
		Intent next = waitForStarted(a);
		assertEquals("AIR", next.getStringExtra("deviceType"));
	}

	/**
	 * Returns the newest entry in Serial.SENT, or null when nothing was sent; assertions pass it
	 * as the failure message so a wrong command shows in the report.
	 */
	private String lastSent() {
		return Serial.SENT.isEmpty() ? null : Serial.SENT.get(Serial.SENT.size() - 1);
	}

	/** Saves the remote under name through the Save button's name dialog. */
	private static void saveAs(StepKnowAirActivity a, String name) {
		a.findViewById(R.id.btn_smart).performClick();
		// Takes the latest dialog as the name dialog, so no other dialog may open between the
		// click and this line.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.tv_zig_edit_new_name)).setText(name);
		d.findViewById(R.id.btn_zig_resume).performClick();
	}

	@Test
	public void stepKnowAirSendsCandidateAndSavesDevice() throws Exception {
		open(OptionActivity.class, new Intent());
		ETGlobal.mCurrentOption = 1;
		// The match click runs only for the state it leaves; its started intent is not read, and
		// an intent with deviceType AIR is built by hand instead.
		open(BrandActivity.class, new Intent()).findViewById(R.id.step_konw_btn_smatch).performClick();
		StepKnowAirActivity a = open(StepKnowAirActivity.class, new Intent().putExtra("deviceType", "AIR"));
		a.findViewById(R.id.text_layout_bottom_next).performClick();
		// Next sends the current candidate code; only the prefix after the hub id is fixed, and
		// the rest of the command is not checked.
		assertTrue(lastSent(), lastSent().startsWith("Transmit(7,300101"));
		saveAs(a, "Bedroom air");
		assertEquals(1, ETGlobal.mCurrentGroup.GetDeviceCount());
		// ETXML: read back from the saved file
		ETPage page = new ETPage(host, new ETInfo(), host.getFilesDir().getPath() + "/xml.db");
		page.load();
		ETDevice saved = page.GetGroup(0).GetDevice(0);
		assertEquals("Bedroom air", saved.GetDeviceName());
		// The key count and the ETAirDevice subtype must survive the write and reload, not just
		// the name.
		assertEquals(7, saved.GetKeyCount());
		assertTrue(saved instanceof ETAirDevice);
	}

	@Test
	public void stepKnowDvdSendsCandidateAndSavesDevice() throws Exception {
		open(OptionActivity.class, new Intent());
		ETGlobal.mCurrentOption = 2;
		BrandActivity b = open(BrandActivity.class, new Intent());
		((ListView) b.findViewById(R.id.step_konw_list_brand)).performItemClick(null, 1, 0);
		// Row 1 is picked instead of the default first row, so matching starts from the second
		// brand in the list.
		b.findViewById(R.id.step_konw_btn_smatch).performClick();
		// Here the intent the brand screen actually started is reused, so its extras reach the
		// step screen unchanged.
		StepKnowAirActivity a = open(StepKnowAirActivity.class, waitForStarted(b));
		a.findViewById(R.id.text_fragment_step_know_dvd_power).performClick();
		assertTrue(lastSent(), lastSent().startsWith("Transmit(7,300202"));
		saveAs(a, "Hall DVD");
		ETDevice saved = ETGlobal.mCurrentGroup.GetDevice(0);
		assertEquals("Hall DVD", saved.GetDeviceName());
		// 24587 is 0x600B, the key the DVD power button uses in the DeviceKnow tests; its stored
		// value starts with byte 0x30, like the hand-built keys in this file.
		assertEquals(0x30, saved.Found(24587).GetKeyValue()[0]);
	}

	@Test
	public void stepKnowStbSavesEveryKeyAndSendsGuideAndAutoKeys() throws Exception {
		open(OptionActivity.class, new Intent());
		ETGlobal.mCurrentOption = 4;
		BrandActivity b = open(BrandActivity.class, new Intent());
		b.findViewById(R.id.step_konw_btn_smatch).performClick();
		// The started intent is kept so the same STB screen can be opened a second time below.
		Intent stb = waitForStarted(b);
		// saved at once, before any key is sent
		StepKnowAirActivity a = open(StepKnowAirActivity.class, stb);
		saveAs(a, "Box");
		ETDevice saved = ETGlobal.mCurrentGroup.GetDevice(0);
		// All 23 keys are stored at save time; 16429 is 0x402D, the code the STB menu button sends
		// in deviceKnowStbSendsGuideAndMenuKeys.
		assertEquals(23, saved.GetKeyCount());
		assertNotNull(saved.Found(16429).GetKeyValue());

		// A new instance from the same intent is used for the sending checks, after the first one
		// has saved.
		StepKnowAirActivity again = open(StepKnowAirActivity.class, stb);
		again.findViewById(R.id.text_fragment_step_know_stb_guide).performClick();
		// The dots leave the varying bytes unchecked; only 3003 and the guide key code 4015 in
		// that position are fixed.
		assertTrue(lastSent(), lastSent().matches("Transmit\\(7,3003....4015..\\)"));
		// holding auto steps through the code sets with the set-top box's own test key
		again.findViewById(R.id.text_layout_bottom_auto).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		// waitFor polls because the stepping runs over time while the button stays held; the
		// expected code changes to 4025.
		assertTrue(waitFor(() -> lastSent().matches("Transmit\\(7,3003....4025..\\)")));
		// The release goes to the scroll_all view rather than the auto button, ending the hold
		// started above.
		again.findViewById(R.id.scroll_all).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void deviceKnowStbSendsGuideAndMenuKeys() {
		ETDevice d = new ETDevice();
		d.SetDeviceName("Box");
		// Each key value is 0x30 then the low byte of its code: (byte) 0x4015 is 0x15 and (byte)
		// 0x402D is 0x2D, which gives the expected Transmit(7,3015) and Transmit(7,302D).
		for (int code : new int[]{0x4015, 0x402D}) {
			ETKey k = new ETKey();
			k.SetKey(code);
			k.SetKeyValue(new byte[]{0x30, (byte) code});
			d.AddKey(k);
		}
		ETGlobal.mCurrentDevice = d;
		// Screens for saved devices take their kind from the lowercase devicetype extra, unlike
		// the step screens' deviceType.
		DeviceKnowDvdActivity a = open(DeviceKnowDvdActivity.class, new Intent().putExtra("devicetype", "STB"));
		a.findViewById(R.id.text_fragment_step_know_stb_guide).performClick();
		assertEquals("Transmit(7,3015)", lastSent());
		a.findViewById(R.id.text_fragment_step_know_stb_menu).performClick();
		assertEquals("Transmit(7,302D)", lastSent());
	}

	@Test
	public void deviceKnowAirSendsPowerCode() {
		ETAirDevice d = new ETAirDevice(new AIR());
		d.SetDeviceName("Air");
		d.SetCmdData("01010136");
		ETGlobal.mCurrentDevice = d;
		DeviceKnowAirActivity a = open(DeviceKnowAirActivity.class, new Intent());
		a.findViewById(R.id.text_fragment_step_know_air_power).performClick();
		// Only the start of the sent command is compared, so later bytes of the power send are
		// free to vary.
		assertTrue(lastSent(), lastSent().startsWith("Transmit(7,300100360101"));
	}

	/**
	 * Builds a one-key device whose key 0x600B holds code and stores it in
	 * ETGlobal.mCurrentDevice, where the DeviceKnow, DeviceStudy and StepStudyTest screens in
	 * these tests find it.
	 */
	private ETDevice deviceWithPower(byte[] code) {
		ETDevice d = new ETDevice();
		d.SetDeviceName("DVD");
		ETKey k = new ETKey();
		k.SetKey(0x600B);
		k.SetKeyValue(code);
		d.AddKey(k);
		ETGlobal.mCurrentDevice = d;
		return d;
	}

	@Test
	public void deviceKnowDvdSendsStoredKey() {
		deviceWithPower(new byte[]{0x30, 0x02});
		DeviceKnowDvdActivity a = open(DeviceKnowDvdActivity.class, new Intent().putExtra("devicetype", "DVD"));
		a.findViewById(R.id.text_fragment_step_know_dvd_power).performClick();
		// The two stored bytes 0x30 and 0x02 come out as the hex text 3002 after the hub id.
		assertEquals("Transmit(7,3002)", lastSent());
	}

	@Test
	public void stepStudyLearnsKeyAndOpensTest() throws Exception {
		open(OptionActivity.class, new Intent());
		StepStudyDVDActivity a = open(StepStudyDVDActivity.class, new Intent().putExtra("deviceType", "DVD"));
		a.findViewById(R.id.text_fragment_step_know_dvd_power).performClick();
		// In study mode, power sends only the study request for hub 7; the learned data then
		// arrives as broadcasts.
		assertEquals("IRStudy(7)", lastSent());
		// the gateway's two learned packages
		byte[] first = new byte[64];
		first[0] = 0x11;
		first[1] = 0x22;
		// Two packages of 64 and 48 bytes are broadcast in that order; after the second, the
		// screen is expected to store the key and open the test screen.
		a.sendBroadcast(new Intent(StepStudyDVDActivity.ACTION_IR_STUDY_DATA_RSP)
				.putExtra("KeyIRcurlength", 64).putExtra("KeyIRdata", first));
		a.sendBroadcast(new Intent(StepStudyDVDActivity.ACTION_IR_STUDY_DATA_RSP)
				.putExtra("KeyIRcurlength", 48).putExtra("KeyIRdata", new byte[48]));
		Intent test = waitForStarted(a);
		assertEquals(StepStudyTestActivity.class.getName(), test.getComponent().getClassName());
		assertEquals(0x600B, test.getIntExtra("key", 0));
		// The stored value starts with 0x30, not with the 0x11 that the first package began with.
		assertEquals(0x30, ETGlobal.mCurrentDevice.Found(0x600B).GetKeyValue()[0]);
	}

	@Test
	public void stepStudyTestSendsLearnedKey() {
		deviceWithPower(new byte[]{0x30, 0x11});
		StepStudyTestActivity a = open(StepStudyTestActivity.class,
				new Intent().putExtra("key", 0x600B).putExtra("type", 0x02000002));
		a.findViewById(R.id.text_fragment_step_study_test_test).performClick();
		assertEquals("Transmit(7,3011)", lastSent());
		a.findViewById(R.id.text_fragment_step_study_test_next).performClick();
		// Next is expected to mark the tested key as used on the current device.
		assertTrue(ETGlobal.mCurrentDevice.Found(0x600B).isUsed());
	}

	@Test
	public void tvRemoteHoldsOnlyTvKeys() {
		deviceWithPower(new byte[]{0x30});
		DeviceKnowDvdActivity a = open(DeviceKnowDvdActivity.class, new Intent().putExtra("devicetype", "TV"));
		// The TV layout has no DVD power view at all, so findViewById returns null, and its save
		// button is hidden.
		assertNull(a.findViewById(R.id.text_fragment_step_know_dvd_power));
		assertEquals(android.view.View.GONE, a.findViewById(R.id.btn_smart).getVisibility());
		assertEquals("Power", ((android.widget.TextView) a.findViewById(R.id.text_fragment_step_know_tv_power)).getText().toString());
	}

	@Test
	public void deviceStudyDvdSendsLearnedKey() {
		deviceWithPower(new byte[]{0x30, 0x12});
		DeviceStudyDvdActivity a = open(DeviceStudyDvdActivity.class, new Intent().putExtra("devicetype", "DVD"));
		a.findViewById(R.id.text_fragment_step_know_dvd_power).performClick();
		assertEquals("Transmit(7,3012)", lastSent());
	}

	@Test
	public void optionOpensKnownDvdAndDeletesOnLongPress() throws Exception {
		OptionActivity a = open(OptionActivity.class, new Intent());
		ETDevice d = deviceWithPower(new byte[]{0x30});
		// 33554434 and 50331651 are 0x02000002 and 0x03000003; with res 1 they make the grid open
		// the DVD screen, as asserted below.
		d.SetDeviceType(33554434);
		d.SetDeviceState(50331651);
		d.SetDeviceRes(1);
		ETGlobal.mCurrentGroup.AddDevice(d);
		GridView grid = (GridView) a.findViewById(R.id.grid);
		((android.widget.BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		// The adapter is notified first because the device was added to the group directly, not
		// through the screen.
		grid.performItemClick(null, 0, 0);
		Intent next = waitForStarted(a);
		assertEquals(DeviceKnowDvdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DVD", next.getStringExtra("devicetype"));
		// The long-click listener is called directly for row 0; confirming its dialog removes the
		// device from the group.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_zig_resume).performClick();
		assertEquals(0, ETGlobal.mCurrentGroup.GetDeviceCount());
	}

	@Test
	public void stepKnowSaveRefusesEmptyName() throws Exception {
		open(OptionActivity.class, new Intent());
		ETGlobal.mCurrentOption = 1;
		open(BrandActivity.class, new Intent()).findViewById(R.id.step_konw_btn_smatch).performClick();
		StepKnowAirActivity a = open(StepKnowAirActivity.class, new Intent().putExtra("deviceType", "AIR"));
		// The name field is left empty before confirming, so the group stays empty and the screen
		// stays open.
		a.findViewById(R.id.btn_smart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_zig_resume).performClick();
		assertEquals(0, ETGlobal.mCurrentGroup.GetDeviceCount());
		assertFalse(a.isFinishing());
	}
}

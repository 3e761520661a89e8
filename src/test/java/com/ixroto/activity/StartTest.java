/*
 * Checks the two launch screens with auto-login off. WelcomeActivity started as the launcher opens
 * LoginActivity once the main looper runs one second ahead, and FlashActivity does so after two
 * seconds, when its fade ends. The clock moves only when the test idles the looper, so nothing
 * starts earlier.
 */
package com.ixroto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixroto.testutil.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensLoginAfterOneSecondWhenAutoLoginIsOff() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Advances the paused main clock exactly 1000 ms, which must be enough for the delayed
		// start to run.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void flashOpensLoginWhenTheFadeEnds() {
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(flash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}

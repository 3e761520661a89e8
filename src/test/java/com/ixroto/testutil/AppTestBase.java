package com.ixroto.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import accountserver.AccountServer;

/**
 * Starts the account server stand-in once, points the app at it through the user-defined server
 * file (SD card server.txt) and grants the permissions a user would allow.
 */
public abstract class AppTestBase {

	protected static AccountServer server;

	@Before
	public void startServerAndGrant() throws Exception {
		if (server == null) {
			server = AccountServer.start(0);
		}
		pointAppAtServer();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_TASKS,
				Manifest.permission.RESTART_PACKAGES);
	}

	/** Writes 127.0.0.1:port into the SD card's server.txt, the setting Utils.getUserDefineServer reads. */
	public static void pointAppAtServer() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, "server.txt"));
		writer.write("127.0.0.1:" + server.port() + "\n");
		writer.close();
	}

	/** Runs the main looper (and lets worker threads run) until the condition holds or 10 s pass. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits for the activity to start another screen and returns that intent (or null). */
	public static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

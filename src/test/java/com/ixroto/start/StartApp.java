/*
 * Walks the app's screens as a Robolectric test, starting from its launcher activity. Each screen
 * is built and set up, and the test waits for it to start another activity. It then prints the
 * screen's visible texts, saves a PNG of its decor view and moves on to the intent that screen
 * started. The walk ends when a screen starts nothing within the wait, or after ten screens.
 * Server setup and permission grants come from AppTestBase's @Before method, which runs before
 * start.
 */
package com.ixroto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixroto.testutil.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start: fires the manifest's launcher intent, then follows each screen that the running
 * screen opens; for each prints its class and the texts it shows, and saves it as target/screens/N-Name.png.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Limiting the launcher intent to the app's own package means queryIntentActivities
		// returns only its launcher activities; the first match is used, and an empty result would
		// throw IndexOutOfBoundsException.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		Intent intent = launch;
		File dir = new File("target/screens");
		dir.mkdirs();
		// n numbers the screens and prefixes the file names 1- to 10-; intent becomes null when
		// waitForStarted sees no new activity within its 10 s.
		for (int n = 1; intent != null && n <= 10; n++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			Activity activity = controller.get();
			// Waiting also idles the main looper for up to 10 s, so the screen's startup work has
			// run before its texts and pixels are taken.
			Intent next = waitForStarted(activity);
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("== " + n + ". " + cls.getName());
			System.out.print(texts);
			File png = new File(dir, n + "-" + cls.getSimpleName() + ".png");
			save(root, png);
			System.out.println("   screen saved: " + png.getPath());
			intent = next;
		}
	}

	private static void collectTexts(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString();
			String kind = view instanceof EditText ? "field" : "text";
			// An empty view falls back to its hint in parentheses; an empty EditText hinting
			// Password prints "field: (Password)".
			if (text.isEmpty() && tv.getHint() != null) {
				text = "(" + tv.getHint() + ")";
			}
			if (!text.isEmpty()) {
				out.append("   ").append(kind).append(": ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	private static void save(View root, File file) throws Exception {
		// A root that was never laid out has size 0, and createBitmap rejects zero sizes, so
		// 480x800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

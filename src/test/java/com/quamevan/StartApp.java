/*
 * Asks the package manager for the app's own launch intent, builds that activity under
 * Robolectric, lets three seconds of wall-clock time pass, then draws the window's decor view into
 * a bitmap and saves it as a PNG. The server is started before the launch so the screen's requests
 * have something to answer them.
 */
package com.quamevan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person (README: mvn -q test-compile exec:exec): the stand-in server up,
 * Robolectric creates JSCMobile from the manifest and opens the launcher screen, whose picture is
 * written to target/screenshots/main.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// The intent is the launcher entry that the manifest declares for this package; null means
		// there is no launcher activity, which the next line stops at.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		// asSubclass gives buildActivity a Class typed as an Activity, and throws
		// ClassCastException if the launcher names some other kind of class.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so its window is attached and
		// laid out before it is drawn.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		long until = System.currentTimeMillis() + 3000;
		// The condition only becomes true once the three seconds measured from the line above have
		// passed.
		Wait.until(() -> System.currentTimeMillis() > until);
		View root = activity.getWindow().getDecorView();
		// createBitmap throws for a zero width or height, so the decor view must have been laid
		// out by this point.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/main.png");
		// mkdirs creates target/screenshots when it is missing, or the stream below could not open
		// the file.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// compress returns false when it cannot write. The quality of 100 does not matter for
			// PNG, which is lossless.
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("screenshot " + out.getAbsolutePath());
		StubServer.stop();
	}
}

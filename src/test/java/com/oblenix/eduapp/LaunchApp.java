/*
 * Launches the app as a device would and captures its first real screen. It finds the launcher
 * activity through the package manager, runs it, waits for the activity it starts next and builds
 * that one from the same intent. It then prints the view tree and draws the decor view into a PNG.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: `mvn -q test -Dtest=LaunchApp`. Starts the stand-ins, launches the manifest's launcher activity inside
 * the manifest's Application, lets the splash run, prints the screen's view tree and saves it under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// The stub server is started before any activity runs.
		AppDriver.startServer();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		final Intent[] next = new Intent[1];
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the splash has started an activity with an explicit component; that
				// intent, extras included, is handed to buildActivity.
				next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null && next[0].getComponent() != null;
			}
		});
		Activity screen = Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		// settle gives the screen a second for its start-up work before the tree is read.
		AppDriver.settle(1000);
		View root = screen.getWindow().getDecorView();
		System.out.println("launched " + splash.getClass().getSimpleName() + " -> " + screen.getClass().getSimpleName());
		System.out.println(AppDriver.tree(root));
		// The size comes from the configured 360x640 dp screen, which at xhdpi's factor of two
		// means up to 720 by 1280 pixels; native graphics mode makes draw produce real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, screen.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 has no effect; the file is overwritten on each
		// run.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + png.getAbsolutePath());
	}
}

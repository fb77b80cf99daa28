/*
 * Resolves the manifest's launcher activity through PackageManager and builds it through its
 * lifecycle while a GenieServer on DEFAULT_PORT answers its calls, then gives it five seconds of
 * looper time. After that it prints the visible text of the activity window and of a still-showing
 * dialog, and saves the topmost of the two as a PNG. The server is stopped in finally, even when
 * the launch throws.
 */
package com.mitazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.GenieServer;

/**
 * The start command (mvn test -Pstart): starts the backend stand-in, launches the manifest's launcher activity
 * as a user opens the app, and prints what the screen shows. It walks nothing by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		GenieServer server = new GenieServer();
		server.start(GenieServer.DEFAULT_PORT);
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// get(0) throws when the manifest declares no launcher activity; when there are
			// several, the first one resolved is taken.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
			launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			// setup() runs create, start, postCreate, resume and visible, so the window is
			// attached and shown before the loop below.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// let the app run for a while as it would on a phone (the splash waits before showing its dialog)
			for (int i = 0; i < 50; i++) {
				// 50 steps of 100 ms give five seconds of looper clock; the 20 ms real sleeps let
				// background threads and server replies keep up.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
			print(activity.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			View shown = activity.getWindow().getDecorView();
			// getLatestDialog may return a dialog that was already dismissed, so only a showing
			// dialog replaces the activity window.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("=== dialog ===");
				print(dialog.getWindow().getDecorView());
				shown = dialog.getWindow().getDecorView();
			}
			screenshot(shown, launcher.getSimpleName());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void screenshot(View root, String name) throws Exception {
		// A view that has not been laid out has zero size, and createBitmap throws for that, so
		// nothing is saved.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(screenshot: " + file + ")");
	}
}

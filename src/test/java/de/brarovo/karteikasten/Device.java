// Test stand-in for the device around the app under Robolectric (see README).
package de.brarovo.karteikasten;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Test helper: the device around the app under Robolectric - a folder as mounted storage, the
 * storage permission granted, the launcher activity started as the system starts it.
 */
public final class Device {
	/**
	 * Mounts the folder as the device's storage and grants the storage permission, as a user would.
	 */
	public static void mountStorage(File folder) {
		// Robolectric gives app files the folder PUBLIC/Android/data/PACKAGE; "folder/." as PUBLIC
		// makes that FOLDER/Android/data/PACKAGE, as on a device.
		ShadowEnvironment.setExternalStoragePublicDirectory(folder.toPath().resolve("."));
		ShadowEnvironment.setExternalStorageState(folder, Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Starts the activity that the manifest names for MAIN/LAUNCHER and waits for its file scan.
	 */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent intent = new Intent(main).setClassName(app, launcher.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup();
		settle(controller.get());
		return controller;
	}

	/**
	 * Runs the main looper until no file scan shows its progress bar.
	 */
	public static void settle(Activity activity) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View bar = activity.findViewById(R.id.progress_bar);
			if (bar == null || bar.getVisibility() != View.VISIBLE)
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("file scan did not finish");
	}
}

package de.brarovo.karteikasten;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/**
 * Starts the app under Robolectric with a folder as the device's storage and prints what the start
 * screen lists: mvn -B test -Dtest=RunApp -Dstorage=FOLDER (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void start() throws Exception {
		File storage = new File(System.getProperty("storage", ".")).getAbsoluteFile();
		Device.mountStorage(storage);
		Activity start = Device.launch().get();

		ListView files = start.findViewById(R.id.files);
		System.out.println("Start screen (" + start.getClass().getName() + ") lists, storage " + storage + ":");
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) files.getAdapter().getItem(i);
			System.out.println("  " + item.get("name") + "    " + item.get("file"));
		}
	}
}

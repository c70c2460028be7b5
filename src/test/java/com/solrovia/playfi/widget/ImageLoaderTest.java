/*
 * Checks, under Robolectric, that the loader from ImageLoader.getInstance() decodes a PNG from a
 * temporary file, sets it on an ImageView, and reports the start of the load before its end to a
 * registered listener. The test writes the file and registers a listener that records event names
 * in order. It then asks for the image by a file URL and pumps the main looper until a loaded or
 * failed event arrives or ten seconds pass. The listener is removed in a finally block because the
 * loader is obtained through getInstance() and may outlive this test.
 */
package com.solrovia.playfi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Artwork is loaded into the view, and the listeners hear that the load started and ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so the PNG leaves nothing
	 * behind.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsTheArtIntoTheViewAndTellsTheListeners() throws Exception {
		// Robolectric opens local files through java.io.FileDescriptor, which needs
		// --add-opens java.base/java.io=ALL-UNNAMED on the test JVM.
		Assume.assumeTrue(Object.class.getModule().isOpen("java.io", ImageLoaderTest.class.getModule()));
		// An 8 by 8 bitmap is compressed to PNG so that the loader has a real, decodable file to
		// read. PNG ignores the quality value of 100 because the format is lossless.
		File art = folder.newFile("art.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(art)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		ImageView view = new ImageView(activity);
		activity.setContentView(view);
		// Records callback names in arrival order. events.get(0) is later checked to be "started",
		// so the start must be reported before any end.
		final List<String> events = new ArrayList<>();
		ImageLoader.ImageLoadListener listener = new ImageLoader.ImageLoadListener() {
			@Override
			public void onImageLoadStarted(String url) {
				events.add("started");
			}

			@Override
			public void onImageLoaded(String url) {
				events.add("loaded");
			}

			@Override
			public void onImageLoadFailed(String url) {
				events.add("failed");
			}
		};
		ImageLoader loader = ImageLoader.getInstance();
		loader.addListener(listener);
		try {
			String url = "file://" + art.getAbsolutePath();
			loader.displayImage(url, view, android.R.drawable.ic_menu_gallery);

			// Idling the main looper runs the callbacks posted to it, and the loop sleeps 20 ms
			// between rounds. It gives up after 10 000 ms, so on a timeout the assertions below
			// fail instead of the test hanging.
			long end = System.currentTimeMillis() + 10000;
			while (!events.contains("loaded") && !events.contains("failed") && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("started", events.get(0));
			// events.toString() is used as the failure message, so a "failed" entry shows up in
			// the report.
			assertTrue(events.toString(), events.contains("loaded"));
			assertNotNull(view.getDrawable());
		} finally {
			loader.removeListener(listener);
		}
	}
}

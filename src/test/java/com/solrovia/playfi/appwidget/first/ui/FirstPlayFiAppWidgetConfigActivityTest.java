/*
 * Saves one preset, creates a widget, opens FirstPlayFiAppWidgetConfigActivity with the configure
 * intent, then taps the first listed row. The test checks that the activity finishes with
 * RESULT_OK and the widget id, and that the preset id is stored for that widget in shared
 * preferences. Database work runs on a separate thread and blocks on get(). The list is polled,
 * with the main looper idled and the list laid out by hand, until a row exists.
 */
package com.solrovia.playfi.appwidget.first.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Placing the widget opens its set-up, which lists the saved presets; tapping one ties the widget
 * to that preset and ends the set-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstPlayFiAppWidgetConfigActivityTest {

	@Test
	public void tappingAPresetTiesTheWidgetToIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set up before the activity is built.
		AppSession.getInstance().initialize(app);
		Preset preset = new Preset(2000L, "Evening", PlaybackSource.TIDAL_MEDIA.getId(), "Jazz", "", "", "", "", 0,
				Arrays.asList("Kitchen"), Arrays.asList(0), Arrays.asList(false), false, "", "", "", "Tidal", 0, 0, "");
		// Room refuses queries on the main thread by default, so the clear and the save run on
		// another thread; get() blocks until both finish and rethrows any failure.
		Executors.newSingleThreadExecutor().submit(() -> {
			PresetRoomDatabase.getDatabase(app).clearAllTables();
			PresetRoomDatabase.getDatabase(app).presetDao().savePreset(preset);
		}).get();
		int widgetId = Shadows.shadowOf(AppWidgetManager.getInstance(app))
				.createWidget(FirstPlayFiAppWidgetProvider.class, R.layout.appwidget_first);

		// The intent the system sends when a widget is placed, carrying that widget's id.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ActivityController<FirstPlayFiAppWidgetConfigActivity> controller =
				Robolectric.buildActivity(FirstPlayFiAppWidgetConfigActivity.class, intent).setup();
		FirstPlayFiAppWidgetConfigActivity activity = controller.get();

		RecyclerView list = null;
		// Gives the list at most 10 seconds to show a row.
		long end = System.currentTimeMillis() + 10000;
		while (list == null || list.getChildCount() == 0) {
			assertTrue("no preset listed", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Delivers results the activity posted to the main thread, such as the loaded presets.
			ShadowLooper.idleMainLooper();
			list = findRecycler(activity.findViewById(R.id.appwidget_first_config_container));
			if (list != null) {
				// A RecyclerView creates its rows only when laid out, so it is measured and laid
				// out at 480 by 800 before its children are counted.
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 800);
			}
		}
		// With a single preset saved, row 0 is "Evening".
		View row = list.getChildAt(0);
		assertEquals("Evening", ((TextView) row.findViewById(R.id.title)).getText().toString());

		row.performClick();
		// Runs whatever the click posted before the result is read.
		ShadowLooper.idleMainLooper();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		// The default of -1 makes a missing extra fail this check.
		assertEquals(widgetId, Shadows.shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The id is read back from the database, group 0, rather than taken from the constructor
		// argument.
		long savedId = Executors.newSingleThreadExecutor().submit(
				() -> PresetRoomDatabase.getDatabase(app).presetDao().getPresetListByGroup(0).get(0).getId()).get();
		// The key is "preset_" plus the widget id (widget 7 gives "preset_7"); -1 means nothing
		// was stored.
		assertEquals(savedId, app.getSharedPreferences("com.solrovia.playfi.appwidget.first", 0)
				.getLong("preset_" + widgetId, -1L));
	}

	/**
	 * Depth-first search that returns the first RecyclerView found; it returns null when none is
	 * found or the view is null, since instanceof is false for null.
	 */
	private static RecyclerView findRecycler(View view) {
		if (view instanceof RecyclerView) {
			return (RecyclerView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				RecyclerView found = findRecycler(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

package com.solrovia.playfi.appwidget.first;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Placed widgets, on the update broadcast, show the saved preset that each was tied to, under the
 * name given to it (one whose preset is gone says so); a tap on a widget opens the app for its
 * preset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstPlayFiAppWidgetProviderTest {

	/** The database lives as long as the process, so each test starts from empty tables. */
	@Before
	public void emptyTheDatabase() throws Exception {
		Executors.newSingleThreadExecutor().submit(
				() -> PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()).get();
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetsShowTheirPresetAndATapOpensTheAppForIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Preset preset = new Preset(1000L, "Morning", PlaybackSource.TIDAL_MEDIA.getId(), "Album", "", "", "", "", 0,
				Arrays.asList("Kitchen"), Arrays.asList(0), Arrays.asList(false), false, "", "", "", "Tidal", 0, 0, "");
		Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getDatabase(app).presetDao().savePreset(preset)).get();

		ShadowAppWidgetManager shadow = Shadows.shadowOf(AppWidgetManager.getInstance(app));
		int[] ids = shadow.createWidgets(FirstPlayFiAppWidgetProvider.class, R.layout.appwidget_first, 2);
		FirstPlayFiAppWidgetProvider.saveWidget(app, ids[0], preset, "Wake up");
		// the update that the system (and the preset settings on a change) send to the placed widgets
		app.sendBroadcast(new Intent(app, FirstPlayFiAppWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		Wait.until(() -> "Wake up".equals(text(shadow.getViewFor(ids[0]), R.id.appwidget_first_title)));
		assertEquals("Album", text(shadow.getViewFor(ids[0]), R.id.appwidget_first_subtitle));
		assertEquals(app.getString(R.string.App_Preset_Widget_No_Preset), text(shadow.getViewFor(ids[1]), R.id.appwidget_first_title));

		shadow.getViewFor(ids[0]).performClick();
		Intent launch = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(preset.getId(), launch.getLongExtra(FirstPlayFiAppWidgetProvider.EXTRA_PRESET_ID, -1L));
	}
}

package com.solrovia.playfi.appwidget.first;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * A placed widget shows the saved preset that it was tied to, under the name given to it, and a
 * widget whose preset is gone says so.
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

	@Test
	public void widgetShowsItsPreset() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Preset preset = new Preset(1000L, "Morning", PlaybackSource.TIDAL_MEDIA.getId(), "Album", "", "", "", "", 0,
				Arrays.asList("Kitchen"), Arrays.asList(0), Arrays.asList(false), false, "", "", "", "Tidal", 0, 0, "");
		Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getDatabase(app).presetDao().savePreset(preset)).get();

		ShadowAppWidgetManager shadow = Shadows.shadowOf(AppWidgetManager.getInstance(app));
		int[] ids = shadow.createWidgets(FirstPlayFiAppWidgetProvider.class, R.layout.appwidget_first, 2);
		FirstPlayFiAppWidgetProvider.saveWidget(app, ids[0], preset, "Wake up");
		List<RemoteViews> views = new ArrayList<>();
		for (int id : ids) {
			views.add(FirstPlayFiAppWidgetProvider.buildViews(app, id,
					Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getDatabase(app).presetDao().getPresetListByGroup(0)).get()));
		}
		View first = views.get(0).apply(app, null);
		View second = views.get(1).apply(app, null);
		ShadowLooper.idleMainLooper();
		assertEquals("Wake up", ((TextView) first.findViewById(R.id.appwidget_first_title)).getText().toString());
		assertEquals("Album", ((TextView) first.findViewById(R.id.appwidget_first_subtitle)).getText().toString());
		assertEquals(app.getString(R.string.App_Preset_Widget_No_Preset),
				((TextView) second.findViewById(R.id.appwidget_first_title)).getText().toString());
	}
}

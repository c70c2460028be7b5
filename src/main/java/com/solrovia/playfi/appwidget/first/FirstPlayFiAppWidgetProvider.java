/*
 * The home-screen widget: each placed widget stands for one saved preset, chosen in the widget's
 * configuration screen. It shows the widget's name (or the preset's) and the preset's subtitle,
 * and a tap opens the app with the preset's id. The preset screens send an update when presets
 * change, so the widgets follow renames and deletions.
 */
package com.solrovia.playfi.appwidget.first;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;

import java.util.List;

public class FirstPlayFiAppWidgetProvider extends AppWidgetProvider {

    private static final String PREFERENCES = "com.solrovia.playfi.appwidget.first";
    private static final String PRESET_KEY = "preset_";
    private static final String NAME_KEY = "name_";
    /** The extra of the app's launch intent that names the preset that the widget stands for. */
    public static final String EXTRA_PRESET_ID = "com.solrovia.playfi.appwidget.first.extra_preset_id";

    /** Ties a placed widget to a preset, under the name that the user gave it. */
    public static void saveWidget(final Context context, final int appWidgetId, final Preset preset, final String name) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(PRESET_KEY + appWidgetId, preset.getId())
                .putString(NAME_KEY + appWidgetId, name)
                .apply();
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        final PendingResult result = goAsync();
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            try {
                final List<Preset> presets = PresetRoomDatabase.getDatabase(appContext).presetDao().getPresetListByGroup(0);
                for (final int appWidgetId : appWidgetIds) {
                    appWidgetManager.updateAppWidget(appWidgetId, buildViews(appContext, appWidgetId, presets));
                }
            } finally {
                result.finish();
            }
        }, "FirstPlayFiAppWidgetUpdate").start();
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (final int appWidgetId : appWidgetIds) {
            editor.remove(PRESET_KEY + appWidgetId).remove(NAME_KEY + appWidgetId);
        }
        editor.apply();
    }

    static RemoteViews buildViews(final Context context, final int appWidgetId, final List<Preset> presets) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        final long presetId = preferences.getLong(PRESET_KEY + appWidgetId, -1L);
        Preset preset = null;
        for (final Preset each : presets) {
            if (each.getId() == presetId) {
                preset = each;
                break;
            }
        }

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_first);
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (preset == null) {
            views.setTextViewText(R.id.appwidget_first_title, context.getString(R.string.App_Preset_Widget_No_Preset));
            views.setTextViewText(R.id.appwidget_first_subtitle, "");
        } else {
            final String name = preferences.getString(NAME_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_first_title, name == null || name.isEmpty() ? preset.getName() : name);
            views.setTextViewText(R.id.appwidget_first_subtitle, preset.getSubtitle() == null ? "" : preset.getSubtitle());
            if (launch != null) {
                launch.putExtra(EXTRA_PRESET_ID, preset.getId());
            }
        }
        if (launch != null) {
            views.setOnClickPendingIntent(R.id.appwidget_first_root, PendingIntent.getActivity(context, appWidgetId, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return views;
    }
}

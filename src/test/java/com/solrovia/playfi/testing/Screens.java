package com.solrovia.playfi.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A screen (fragment) that a test shows in an activity of its own, and the rows it lists. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Shows the fragment, under the tag "screen", in a new activity with the given theme (0: the
	 * activity's own).
	 */
	public static ActivityController<AppCompatActivity> host(Fragment fragment, int theme) {
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
		if (theme != 0) {
			controller.get().setTheme(theme);
		}
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "screen").commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Shows the fragment in a new activity with the given theme (0: the activity's own). */
	public static <F extends Fragment> F show(F fragment, int theme) {
		host(fragment, theme);
		return fragment;
	}

	/** Shows the fragment in a new activity. */
	public static <F extends Fragment> F show(F fragment) {
		return show(fragment, 0);
	}

	/** @return the fragment, with the one argument set */
	public static <F extends Fragment> F withArgument(F fragment, String key, Serializable value) {
		Bundle args = new Bundle();
		args.putSerializable(key, value);
		fragment.setArguments(args);
		return fragment;
	}

	/** @return the titles of the list's item rows, in their order */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ListItem && ((ListItem) item).getTitle() != null) {
				titles.add(((ListItem) item).getTitle().toString());
			}
		}
		return titles;
	}

	/** @return the texts of the screen's rows, in their order */
	public static List<String> texts(AbstractListFragment screen) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < screen.getItemCount(); i++) {
			texts.add(String.valueOf(screen.getItemAt(i).getText()));
		}
		return texts;
	}

	/** Taps the list's row at the position (counted with the header rows) and runs the main looper. */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds the app's executor service, through which the screens' lists load, as the app binds it. */
	public static void bindLoaderService() {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, AsyncTaskExecutorService.class),
				Robolectric.setupService(AsyncTaskExecutorService.class).onBind(new Intent()));
	}

	/** @return the first view of the type in the view's tree (the view itself first), or null */
	public static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			V found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

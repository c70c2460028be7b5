package com.solrovia.playfi.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivityTest;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A music service's screen in a test, against the music-service stand-in, opened as the app's
 * service list opens it: from the activity that ApplicationSingleton names for the service.
 */
public final class ServiceScreen<A extends AppCompatActivity> {

	private final ApplicationSingleton.ServiceType service;
	private final int theme;
	private ActivityController<?> controller;
	private A activity;

	public ServiceScreen(ApplicationSingleton.ServiceType service, int theme) {
		this.service = service;
		this.theme = theme;
	}

	/** Starts the stand-in and readies the app as it does when it starts. */
	public void start() throws Exception {
		MusicServiceServer.start();
		QQMusicActivityTest.bindLoaderService();
		ApplicationSingleton.getInstance().initialize(RuntimeEnvironment.getApplication());
	}

	/** Closes the screen, signs out (the service's own way) and stops the stand-in. */
	public void stop(Runnable signOut) {
		close();
		signOut.run();
		MusicServiceServer.stop();
	}

	@SuppressWarnings("unchecked")
	public A open() {
		controller = Robolectric.buildActivity(ApplicationSingleton.getServiceActivityClass(service).asSubclass(Activity.class));
		((Activity) controller.get()).setTheme(theme);
		activity = (A) controller.setup().get();
		return activity;
	}

	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** @return the fragment with the tag, once the screen shows it */
	public Fragment top(String tag) throws Exception {
		Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps a row (0: the first below the headers) of the list with the tag. */
	public AbstractListFragment tapRow(String tag, int row) throws Exception {
		AbstractListFragment list = (AbstractListFragment) top(tag);
		Screens.tap(list.getListView(), list.getListView().getHeaderViewsCount() + row);
		return list;
	}

	/** @return a tab of the pager fragment with the tag */
	public AbstractListFragment tab(String pager, int tab) throws Exception {
		return tab(top(pager), tab);
	}

	public static AbstractListFragment tab(Fragment tabs, int tab) throws Exception {
		Wait.until(() -> tabs.getChildFragmentManager().getFragments().size() > tab);
		return (AbstractListFragment) tabs.getChildFragmentManager().getFragments().get(tab);
	}

	/** @return the list, once it has that many rows (else fails with the rows and the last toast) */
	public static <F extends AbstractListFragment> F loaded(F screen, int rows) throws Exception {
		try {
			Wait.until(() -> screen.getItemCount() == rows);
		} catch (AssertionError e) {
			throw new AssertionError(screen.getItemCount() + " rows " + Screens.texts(screen) + ", toast " + ShadowToast.getTextOfLatestToast(), e);
		}
		return screen;
	}

	/**
	 * Opens the search fragment (its broadcast action and tag) and searches for the query.
	 *
	 * @return the fragment of the full results, whose children are the result tabs
	 */
	public Fragment search(String action, String tag, String query) throws Exception {
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
		Fragment search = top(tag);
		shadowOf(Looper.getMainLooper()).idle();
		SearchView searchView = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);
		searchView.setQuery(query, true);
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until(() -> search.getChildFragmentManager().findFragmentByTag("FullSearchResultsFragment") != null);
		return search.getChildFragmentManager().findFragmentByTag("FullSearchResultsFragment");
	}

	/** @return the text fields in the view, in their order */
	public static List<EditText> fields(View view) {
		List<EditText> found = new ArrayList<>();
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(fields(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}

/*
 * Opens AmazonActivity signed in, then sends the broadcast the search task uses to hand on results
 * tagged for tabs, built by hand from two empty sections. The test checks that the pager has one
 * tab for each section, titled in order. Set-up and teardown bracket every test with the server,
 * the connected zone "Kitchen" and a signed-out session.
 */
package com.solrovia.playfi.amazon.ui.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import com.dish.playfi.R;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.BrowseNodeFragment;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.ItemDescriptions;
import com.solrovia.playfi.sdk.amazon.NavigationNodeDescription;
import com.solrovia.playfi.sdk.amazon.NavigationNodeSummary;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Search results that the service tags for tabs: the Amazon screen shows them as one tab a
 * section, its tab bar coloured by the screen's theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchResultTabsFragmentTest {

	/**
	 * Built in openTheScreen; close depends on it.
	 */
	private ActivityController<AmazonActivity> controller;

	@Before
	public void openTheScreen() throws Exception {
		System.setProperty("playfi.amazon.timeservers", "time.invalid");
		MusicServiceServer.start();
		Speakers.connectZone("Kitchen");
		// The outcome is set before the activity is built, so the sign-in it starts succeeds.
		System.setProperty("lwa.standin.outcome", "success");
		AmazonSession.getInstance().initialize(RuntimeEnvironment.getApplication());
		AmazonSession.getInstance().logout();
		controller = Robolectric.buildActivity(AmazonActivity.class).setup();
	}

	@After
	public void close() {
		// The activity goes first, while the session, speakers and server it uses still exist.
		controller.pause().stop().destroy();
		AmazonSession.getInstance().logout();
		Speakers.release();
		MusicServiceServer.stop();
	}

	private Fragment shown() {
		// Runs pending transactions so a fragment that was just committed can be found.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** @return a section of results of that title, with no items of its own */
	private static ItemDescription section(String title) {
		// The section's content has an empty items list, so the section has a title but nothing to
		// list.
		NavigationNodeDescription content = new NavigationNodeDescription();
		content.setItems(new ItemDescriptions());
		NavigationNodeSummary summary = new NavigationNodeSummary();
		summary.setTitle(title);
		summary.setNavigationNodeDescription(content);
		// The summary and the description point at each other, so either one reaches the title.
		content.setSelfSummary(summary);
		ItemDescription item = new ItemDescription();
		item.setNavigationNodeSummary(summary);
		return item;
	}

	@Test
	public void tabbedResultsShowATabForEachSection() throws Exception {
		Wait.until(() -> shown() instanceof BrowseNodeFragment);
		ItemDescriptions sections = new ItemDescriptions();
		sections.setItemsList(new ItemDescription[] { section("Songs"), section("Albums") });
		// The count is set apart from the array and matches its two entries.
		sections.setItemDescCount(2);
		NavigationNodeDescription description = new NavigationNodeDescription();
		// The "TAB" display tag is what marks these results to be shown as tabs.
		description.setDisplayTagArray(new String[] { "TAB" });
		description.setItems(sections);
		BrowseSuperSet results = new BrowseSuperSet();
		results.setNodeDescription(description);
		// as the search task hands on results tagged for tabs
		Intent intent = new Intent("com.solrovia.playfi.amazon.launch_search_results_tab_fragment");
		intent.putExtra("com.solrovia.playfi.amazon.extra.search_result_object", results);
		intent.putExtra("com.solrovia.playfi.amazon.extra.search_query", "orchard");
		// The results travel as a serializable extra, together with the query.
		LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(intent);

		// Waits past the BrowseNodeFragment until the tabs fragment replaces it.
		Wait.until(() -> shown() instanceof SearchResultTabsFragment);
		PagerAdapter tabs = ((SearchResultTabsFragment) shown()).getPagerAdapter();
		// Two sections give two tabs; page 0 is "Songs" and page 1 is "Albums".
		assertEquals(2, tabs.getCount());
		assertEquals("Songs", tabs.getPageTitle(0).toString());
		assertEquals("Albums", tabs.getPageTitle(1).toString());
	}
}

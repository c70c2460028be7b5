package com.solrovia.playfi.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.AlbumContentsFragment;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;

/**
 * A Juke album's favourite from its tracks screen: the screen's menu item reads the album's state
 * from the service, adds the album to the user's favourites and takes it out again, its title
 * saying what a tap does next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumFavoriteScreenTest {

	@BeforeClass
	public static void startServer() throws Exception {
		MusicServiceServer.start();
	}

	@AfterClass
	public static void stopServer() {
		MusicServiceServer.stop();
	}

	@Before
	public void signIn() throws Exception {
		// the screen's menu handler is the Juke factory's: one of this test's application (the
		// shared one may hold an earlier test's, which its weak reference loses)
		Field handler = JukeSingleton.class.getDeclaredField("mListCache");
		handler.setAccessible(true);
		handler.set(JukeSingleton.getInstance(), new FavoriteMenuHandler(RuntimeEnvironment.getApplication()));
		JukeManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "");
		JukeManager.getInstance().login("listener@example.com", "juke-secret");
	}

	@Test
	public void theMenuItemAddsTheAlbumToTheFavouritesAndTakesItOut() throws Exception {
		JukeManager juke = JukeManager.getInstance();
		assertFalse(juke.isFavorite("301"));
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = controller.get();
		activity.setTheme(R.style.Theme_Juke);
		AlbumContentsFragment screen = new AlbumContentsFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.juke.extra.album_object", juke.getAlbum("301"));
		screen.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
		Wait.until(() -> screen.getItemCount() > 0);

		RoboMenu menu = new RoboMenu(activity);
		activity.getMenuInflater().inflate(R.menu.juke_albums_options_menu, menu);
		MenuItem favorite = menu.findItem(R.id.addToFavorite);
		screen.onPrepareOptionsMenu(menu);
		Wait.until(favorite::isEnabled);
		assertEquals(activity.getString(R.string.Add_To_Favorites), favorite.getTitle().toString());

		screen.onOptionsItemSelected(favorite);
		Wait.until(() -> favorite.isEnabled() && activity.getString(R.string.Remove_From_Favorites).contentEquals(favorite.getTitle()));
		assertTrue(juke.isFavorite("301"));

		screen.onOptionsItemSelected(favorite);
		Wait.until(() -> favorite.isEnabled() && activity.getString(R.string.Add_To_Favorites).contentEquals(favorite.getTitle()));
		assertFalse(juke.isFavorite("301"));
		controller.pause().stop().destroy();
	}
}

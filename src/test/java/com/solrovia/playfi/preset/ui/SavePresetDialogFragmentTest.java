/*
 * Shows the save-preset card in a plain AppCompat activity with the arguments it reads. It checks
 * that the title and speaker text come from those arguments. It then runs the main looper until
 * the card switches to its saved state and removes itself. Both waiting loops share one ten-second
 * deadline and fail with an assertion once it passes.
 */
package com.solrovia.playfi.preset.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The card shown when what plays was saved as a preset: it shows the preset, then says it was
 * saved and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavePresetDialogFragmentTest {

	@Test
	public void theCardShowsThePresetThenSaysSavedAndCloses() throws Exception {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		SavePresetDialogFragment card = new SavePresetDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("audio_content_source_enum", PlaybackSource.TIDAL_MEDIA);
		args.putString("album_art_url_string", "");
		args.putInt("service_icon_drawable_res", R.drawable.circle_shape);
		args.putString("title_text_string", "Jazz Radio");
		args.putString("sub_text_string", "Kitchen");
		// The card reads its source, art, service icon, title and subtitle from these argument
		// keys.
		card.setArguments(args);
		card.show(activity.getSupportFragmentManager(), "speaker.SavePresetDialogFragment");
		// Idling the main looper lets the show transaction commit, so getDialog has a view to
		// search.
		shadowOf(Looper.getMainLooper()).idle();

		View root = card.getDialog().findViewById(R.id.constraint_layout);
		assertEquals("Jazz Radio", ((TextView) root.findViewById(R.id.title)).getText().toString());
		assertEquals("Kitchen", ((TextView) root.findViewById(R.id.text1)).getText().toString());

		long end = System.currentTimeMillis() + 10000;
		// Idles the looper until the saved label becomes visible; the loop also ends if the card
		// is removed first, and the asserts that follow then decide the result.
		while (card.isAdded() && root.findViewById(R.id.preset_saved).getVisibility() != View.VISIBLE) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, root.findViewById(R.id.preset_saved).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.title).getVisibility());
		while (card.isAdded()) {
			assertTrue("not closed", System.currentTimeMillis() < end);
			// Advancing the looper's clock by 200 ms each round lets tasks posted with a delay
			// come due; a plain idle runs only tasks that are already due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}
}

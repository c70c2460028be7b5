package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's own resources reach Robolectric: an AppCompat activity with the app's theme inflates
 * the app's empty-view layout and shows one of its strings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

	@Test
	public void inflatesTheAppsOwnLayoutWithItsString() {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		TextView empty = (TextView) activity.getLayoutInflater().inflate(R.layout.generic_emptyview_text, null, false);
		empty.setText(R.string.No_Content_Found);
		assertEquals("No content found", empty.getText().toString());
	}
}

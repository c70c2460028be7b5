/*
 * Shows DSPDelayFragment with Kitchen in the zone and waits until the list has a row beyond its
 * headers. It then clicks the first speaker row and confirms the dialog that opens with its
 * positive button. The test waits for the toast that names Kitchen as the speaker the delay was
 * sent to.
 */
package com.solrovia.playfi.settings.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Audio sync in the settings: the screen lists the speakers of the zone, and the delay picked for
 * one of them is sent to that simulated speaker, which the screen confirms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DSPDelayFragmentTest {

	@Before
	public void connectAZone() throws Exception {
		Speakers.discover();
		Speakers.joinZone("Kitchen");
	}

	@After
	public void stopTheSpeakers() {
		Speakers.release();
	}

	@Test
	public void theDelayPickedForASpeakerIsSentToIt() throws Exception {
		DSPDelayFragment fragment = Screens.show(new DSPDelayFragment());
		ListView list = fragment.getListView();
		// The adapter is filled later, so the wait needs both an adapter and more items than
		// headers.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

		// Headers come first in the adapter, so the header count is the position of the first
		// speaker row.
		int row = list.getHeaderViewsCount();
		// performItemClick needs a view, so the adapter builds one for the row; the id argument is
		// 0.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		// The latest dialog is the one the click opened, and its positive button accepts the delay
		// as offered.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The expected text is formatted with Kitchen, so a toast for another speaker or an error
		// text does not match.
		String sent = fragment.getString(R.string.Audio_Sync_Sent_Successfully, "Kitchen");
		Wait.until(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sent, ShadowToast.getTextOfLatestToast());
	}
}

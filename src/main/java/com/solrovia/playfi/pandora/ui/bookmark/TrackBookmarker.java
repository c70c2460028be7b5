/*
 * Runs a bookmark request for the current track on a background task and reports the outcome as a
 * short toast or through the shared error notifier. bookmark starts a BookmarkTask only when none
 * is in flight. The task calls the user settings singleton off the main thread, then picks a
 * message from the result and clears its own reference so the next request can start. The context
 * is held weakly so a pending task does not keep it alive.
 */
package com.solrovia.playfi.pandora.ui.bookmark;

import android.content.Context;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.PandoraTrack;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;

public class TrackBookmarker
{
	private final WeakReference<Context> contextRef;
	private final String bookmarkedText;
	private final UserSettings manager = UserSettings.getInstance();
	private BookmarkTask bookmarkTask;

	public TrackBookmarker(Context context)
	{
		this.contextRef = new WeakReference<>(context);
		// Read once here, as a format string that later takes the track title.
		this.bookmarkedText = context.getResources().getString(R.string.Track_BookMarked);
	}

	public void bookmark(PandoraTrack track)
	{
		if (bookmarkTask == null)
		{
			bookmarkTask = new BookmarkTask(track);
			bookmarkTask.execute();
		}
	}

	private class BookmarkTask extends PrioritizedTask
	{
		private final PandoraTrack track;

		public BookmarkTask(PandoraTrack track)
		{
			// The track is used only for its title in the success message; the bookmark call
			// itself takes no track.
			this.track = track;
		}

		@Override
		protected PandoraResult doInBackground(Void... params)
		{
			PandoraResult result = PandoraResult.SUCCESS;

			try
			{
				manager.bookmarkTrack();
			}
			catch (PandoraException e)
			{
				result = e.getResult();
			}

			return result;
		}

		@Override
		protected void onPostExecute(PandoraResult result)
		{
			Context context = contextRef.get();
			String messageString = null;
			// These four results go to the error notifier with the current user instead of a
			// toast.
			if (result == PandoraResult.CONNECTION_TIMEOUT || result == PandoraResult.LICENSING_RESTRICTIONS
					|| result == PandoraResult.USER_NOT_ACTIVE || result == PandoraResult.ERROR_DEVICE_DISABLED)
			{
				ErrorNotifier.getInstance().handleError(result, UserSettings.getInstance().getCurrentUser());
			}
			else if (result == PandoraResult.SUCCESS)
			{
				messageString = String.format(bookmarkedText, track.getTitle());
			}
			else if (PandoraErrorMessages.MESSAGES.containsKey(result.getCode()))
			{
				messageString = PandoraErrorMessages.MESSAGES.get(result.getCode());
			}
			// The context may already have been collected by the time the task finishes.
			if (context != null && messageString != null)
			{
				Toast.makeText(context, messageString, Toast.LENGTH_SHORT).show();
			}
			bookmarkTask = null;
		}
	}

	private abstract class PrioritizedTask extends BackgroundTask2<Void, Void, PandoraResult>
	{

		public PrioritizedTask()
		{
		}

		@Override
		protected int getPriority()
		{
			// Rating tasks on the now-playing screen return 5 here.
			return 4;
		}
	}
}

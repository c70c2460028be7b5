/*
 * Drives the Pandora now-playing screen on the shared base fragment. It supplies controls, colours
 * and title, fills the track text and art, and handles rating, skipping, bookmarking, presets and
 * sign-out. One RatingTask runs at a time and is also kept in a map so onDestroy can cancel it.
 * Tapping the art toggles between full art and an explanation panel, and albumArtState stops an
 * animation from repeating. Presets play through loader 6000; its flag and preset are saved so a
 * recreated fragment restarts it. A local receiver, registered in onActivityCreated and removed in
 * onViewDestroyed, updates the title and rating buttons.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.ui.ImageSizes;
import com.solrovia.playfi.pandora.ui.bookmark.TrackBookmarker;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.presets.PresetManager;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.PandoraTrack;
import com.solrovia.playfi.services.pandora.TrackRating;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AllowedPlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask2;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NowPlayingFragment extends AbstractNowPlayingFragment
{
	/**
	 * Assigned in onStateRestored; every rating, track and menu check reads through it.
	 */
	private UserSettings playbackManager;
	private TrackBookmarker trackBookmarker;
	/**
	 * Refreshed only in updateNowPlayingViews; isControlUpdatable, onAlbumArtTapped and showInfo
	 * read this cached value.
	 */
	private PandoraTrack currentTrack;
	RelativeLayout albumArtHolder;
	View infoAlbumArt;

	/**
	 * Non-null while a rating is in flight, so taps in that time are dropped by submitRating.
	 */
	private RatingTask ratingTask;
	private BroadcastReceiver receiver;
	/**
	 * Package-private because NowPlayingReceiver reads its name for the action bar title.
	 */
	PandoraStation currentMedia;
	int mediumAnimTime;
	private TextView infoText;
	private boolean infoShowing;
	/**
	 * Package-private because PresetLoaderCallbacks clears it when the load finishes.
	 */
	boolean loaderInitialized;
	private PlayFiPreset pendingPreset;

	private final String logTag10 = "NowPlayingFragment - ";
	/**
	 * Keyed by ratingLookupKey, so each control type holds at most one entry; tasks add themselves
	 * on construction and remove themselves when they finish.
	 */
	private final Map<String, RatingTask> ratingTasks = new LinkedHashMap<>();
	/**
	 * Starts as MAXIMIZED, so a first call to maximizeAlbumArt does nothing and only
	 * minimizeAlbumArt can animate.
	 */
	private AlbumArtState albumArtState = AlbumArtState.MAXIMIZED;

	@Override
	protected boolean isShuffleSupported()
	{
		return false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only unfinished tasks are cancelled; the map is then emptied whatever their state.
		for (RatingTask task : ratingTasks.values())
		{
			if (task.getStatus() != BackgroundTask2.TaskStatus.FINISHED)
			{
				task.cancel(true);
			}
		}
		ratingTasks.clear();
	}

	@Override
	protected void onViewDestroyed()
	{
		getLocalBroadcastManager().unregisterReceiver(receiver);
		super.onViewDestroyed();
	}

	@Override
	protected final void onExternalNextNotSkippable()
	{
		// A null track also sends the skip-limit broadcast; only an ad suppresses it.
		if (currentTrack == null || !currentTrack.isAd())
		{
			Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.pandora.skip_limit_dialog_fragment");
			getLocalBroadcastManager().sendBroadcast(intent);
		}
	}

	@Override
	protected RepeatMode getRepeatMode()
	{
		return RepeatMode.REPEAT_OFF;
	}

	@Override
	protected boolean isThumbsDownEnabled()
	{
		// The thumbs state follows the current rating, and RatingTask uses it to skip resubmitting
		// a rating that is already set.
		return playbackManager.getCurrentRating() == TrackRating.THUMBS_DOWN;
	}

	@Override
	protected boolean isThumbsUpEnabled()
	{
		return playbackManager.getCurrentRating() == TrackRating.THUMBS_UP;
	}

	@Override
	protected void onPresetSaved()
	{
		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.pandora.show_saved_preset_dialog");
		intent.putExtra("audio_content_source_enum", getAudioSource());
		// A missing art URL is sent as an empty string.
		intent.putExtra("album_art_url_string", currentMedia.getArtUrl() != null ? currentMedia.getArtUrl() : "");
		intent.putExtra("service_icon_drawable_res", R.drawable.pandora_list_icon);
		intent.putExtra("title_text_string", currentMedia.getName());
		List<PlayFiDevice2> devices = controller.getDevices(getZone(), SortOrder.CONNECTED_TO_ZONE);
		StringBuilder builder = new StringBuilder();
		// The sub text is the first device name plus a count of the rest, so three devices give
		// "Name (+2)"; a null or empty list gives an empty string.
		if (devices != null && devices.size() > 0)
		{
			builder.append(devices.get(0).getName());
			if (devices.size() > 1)
			{
				builder.append(" (+");
				builder.append(devices.size() - 1);
				builder.append(")");
			}
		}
		intent.putExtra("sub_text_string", builder.toString());
		getLocalBroadcastManager().sendBroadcast(intent);
	}

	@Override
	protected CharSequence getTitle()
	{
		// Null when no station is loaded; a shuffle station shows the shuffle label instead of its
		// name.
		return currentMedia != null ? currentMedia.isShuffle()
				? getResources().getString(R.string.Pandora_Shuffle)
				: currentMedia.getName() :
				null;
	}

	@Override
	protected PlaybackSource getAudioSource()
	{
		return PlaybackSource.PANDORA_MEDIA;
	}

	@Override
	protected Zone getZone()
	{
		return appState.getCurrentZone();
	}

	@Override
	protected ArrayList<ControlType> getPlaybackControls2()
	{
		// The order here is the order the base fragment receives the controls.
		final ArrayList<ControlType> controlTypes = new ArrayList<>();

		controlTypes.add(ControlType.THUMBS_DOWN);
		controlTypes.add(ControlType.THUMBS_UP);
		controlTypes.add(ControlType.PLAY_PAUSE);
		controlTypes.add(ControlType.NEXT_TRACK);

		return controlTypes;
	}

	@Override
	protected int getActionBarColorRes()
	{
		return R.color.generic_noskin_material_now_playing_colorPrimary;
	}

	@Override
	protected int getStatusBarColorRes()
	{
		return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
	}

	@Override
	protected int getDefaultActionBarColorRes()
	{
		return R.color.pandora_material_colorPrimary;
	}

	@Override
	protected int getDefaultStatusBarColorRes()
	{
		return R.color.pandora_material_colorPrimaryDark;
	}

	@Override
	protected int getToolbarTintAttr()
	{
		return R.drawable.pandora_list_icon;
	}

	@Override
	protected void onStateRestored(Bundle savedInstanceState)
	{
		this.setHasOptionsMenu(true);
		playbackManager = UserSettings.getInstance();
		currentMedia = playbackManager.getCurrentStation();
		mediumAnimTime = getResources().getInteger(R.integer.config_mediumAnimTime);

		// The progress dialog appears only on a fresh start with a station, not after recreation.
		if (savedInstanceState == null && currentMedia != null)
		{
			showProgressDialog();
		}
	}

	@Override
	protected int getThemeResId()
	{
		return R.style.Theme_Pandora;
	}

	@Override
	protected void restoreSavedState(Bundle savedInstanceState)
	{
		infoShowing = savedInstanceState.getBoolean("info_is_showing");
		loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
		pendingPreset = (PlayFiPreset) savedInstanceState.getSerializable("play_preset");
		// Restarts the preset load if one was running when the state was saved.
		if (loaderInitialized && pendingPreset != null)
		{
			loadPreset(pendingPreset);
		}
	}

	@Override
	protected void saveState(Bundle outState)
	{
		outState.putBoolean("info_is_showing", infoShowing);
		outState.putBoolean("loader_initialized", loaderInitialized);
		outState.putSerializable("play_preset", pendingPreset);
	}

	private String ratingLookupKey(ControlType ratingType)
	{
		return "getRatingTaskLookupID-" + ratingType;
	}

	private void submitRating(ControlType ratingType)
	{
		// A second tap, on either thumb, is ignored until the running task clears this field in
		// onPostExecute.
		if (ratingTask == null)
		{
			ratingTask = new RatingTask(ratingType);
			ratingTask.execute();
		}
	}

	@Override
	protected void onNextButtonClicked(View nextButton)
	{
		// skipping goes ahead only when the player reports an allowed action
		final PlaybackAction currentAction = (PlaybackAction) player.invoke(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", appState.getCurrentZone(), true});
		// Any other result, including null, shows the skip-limit dialog instead of skipping.
		if (currentAction instanceof AllowedPlaybackAction)
		{
			super.onNextButtonClicked(nextButton);
		}
		else
		{
			Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.pandora.skip_limit_dialog_fragment");
			getLocalBroadcastManager().sendBroadcast(intent);
		}
	}

	@Override
	protected void onThumbsDownButtonClicked(View image)
	{
		submitRating(ControlType.THUMBS_DOWN);
	}

	@Override
	protected void onThumbsUpButtonClicked(View image)
	{
		submitRating(ControlType.THUMBS_UP);
	}

	@Override
	protected boolean isSeekBarSupported()
	{
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.pandora_now_playing, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected boolean isPresetSaveEnabled()
	{
		return true;
	}

	@Override
	protected void updateNowPlayingViews(ImageView artView, TextView titleText, TextView line2Text, TextView line3Text, boolean isHybridLayout)
	{
		currentTrack = playbackManager.getCurrentTrack();
		// A missing track and a non-hybrid layout both take the clearing branch below.
		if (currentTrack != null && isHybridLayout)
		{
			titleText.setText(currentTrack.getTitle());

			if (line3Text == null)
			{
				final String artistAlbum;
				String tempArtString = "";

				if (StringUtils.isNotBlank(currentTrack.getArtist()))
				{
					tempArtString = currentTrack.getArtist();
				}
				if (StringUtils.isNotBlank(currentTrack.getAlbum()))
				{
					if (StringUtils.isNotEmpty(tempArtString))
					{
						tempArtString += " - ";
					}
					tempArtString += currentTrack.getAlbum();
				}
				artistAlbum = tempArtString;
				line2Text.setText(artistAlbum);
				line2Text.setSelected(true);
			}
			else
			{
				line2Text.setText(currentTrack.getArtist());
				line3Text.setText(currentTrack.getAlbum());
			}

			final Bitmap albumArtBitmap = player.getAlbumArt(false, appState.getCurrentZone());
			// Falls back to the default art resource when the player has no bitmap.
			if (albumArtBitmap != null)
			{
				artView.setImageBitmap(albumArtBitmap);
			}
			else
			{
				artView.setImageResource(getArtResId());
			}
			// The info panel comes back only if it was showing and info is not hidden; otherwise
			// the art is shown in full.
			if (infoShowing)
			{
				if (playbackManager.isInfoHidden())
				{
					showAlbumArtOnly(artView);
				}
				else
				{
					showInfo(artView);
				}
			}
			else
			{
				showAlbumArtOnly(artView);
			}
		}
		else
		{
			AppLog.warn(logTag, logTag10 + " onTrackStarted - metadata was null");
			titleText.setText(null);
			line2Text.setText(null);
			if (line3Text != null)
			{
				line3Text.setText(null);
			}
			artView.setImageResource(getArtResId());
			infoText.setText(null);
		}
		if (getActivity() != null)
		{
			// Forces onPrepareOptionsMenu to run again so the bookmark item tracks the new track.
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		final MenuItem bookmarkItem = menu.findItem(R.id.action_bookmark);
		if (bookmarkItem != null)
		{
			// Hidden when there is no track or bookmarking is restricted.
			final boolean showBookmark = playbackManager.getCurrentTrack() != null && !playbackManager.isBookmarkRestricted();
			bookmarkItem.setVisible(showBookmark);
		}
	}

	@Override
	protected boolean isControlUpdatable(ControlType controlType)
	{
		// With no track, every control is blocked; ratings follow the track's rating permission,
		// skip is blocked for ads, and other controls stay updatable.
		if (currentTrack != null)
		{
			switch (controlType)
			{
				case THUMBS_DOWN:
				case THUMBS_UP:
					return currentTrack.isRatingAllowed();
				case NEXT_TRACK:
					return !currentTrack.isAd();
			}

			return true;
		}
		return false;
	}

	@Override
	protected void onAlbumArtTapped(View albumArt)
	{
		super.onAlbumArtTapped(albumArt);

		//album art
		if (currentTrack != null && !playbackManager.isInfoHidden())
		{
			if (infoShowing)
			{
				showAlbumArtOnly((ImageView) albumArt);
			}
			else
			{
				showInfo((ImageView) albumArt);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_add_preset:
				if (currentMedia != null && getActivity() != null)
				{
					String id = currentMedia.getId();
					String title = currentMedia.getName();
					String artUrl = currentMedia.getArtUrl();
					PresetManager.getInstance().addPresetForZone(getZone(), getAudioSource().getId(), id, title, artUrl, null, null, null, playbackManager.getUserName(), "", getActivity().getApplicationContext());
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.Preset_Added, Toast.LENGTH_SHORT);
					toast.show();
				}
				return true;
			case R.id.action_bookmark:
				final PandoraTrack track = playbackManager.getCurrentTrack();
				if (track != null)
				{
					// Ads are never bookmarked.
					final boolean showBookmark = !track.isAd();
					if (showBookmark)
					{
						trackBookmarker.bookmark(track);
					}
				}
				return true;
			case R.id.action_sign_out:
				// Dev builds skip the sign-out dialog.
				if (!ApplicationSingleton.isDevBuild())
				{
					Intent intent = new Intent();
					intent.setAction("com.solrovia.playfi.pandora.logout_dialog_fragment");
					getLocalBroadcastManager().sendBroadcast(intent);
				}
				return true;
			case R.id.action_sling_preset:
				if (currentMedia != null)
				{
					String id = currentMedia.getId();
					String title = currentMedia.getName();
					String artUrl = currentMedia.getArtUrl();
					// Unlike the add-preset item, this builds a preset without storing it and
					// plays it straight away through the loader.
					PlayFiPreset preset = PresetManager.getInstance().createPresetForZone(getZone(), getAudioSource().getId(), id, title, artUrl, null, null, null, playbackManager.getUserName(), "");
					if (preset != null)
					{
						loadPreset(preset);
					}
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("PrivateResource")
	@Override
	protected void onControlsInflated(Context context, View parentView, Bundle savedInstanceState)
	{
		infoText = parentView.findViewById(R.id.infoTextView);
		infoAlbumArt = parentView.findViewById(R.id.infoAlbumArtImageView);
		albumArtHolder = parentView.findViewById(R.id.albumArtImageViewHolder);
		// Pushes the content down by the default action bar height.
		parentView.setPadding(parentView.getPaddingLeft(), (int) (parentView.getPaddingTop() + getResources().getDimension(R.dimen.abc_action_bar_default_height_material)), parentView.getPaddingRight(), parentView.getPaddingBottom());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The bookmarker comes from the ImageSizes singleton, built with the themed context.
		trackBookmarker = ImageSizes.getInstance().getTrackBookmarker(getThemedContext());

		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrovia.playfi.pandora.rename_station_success");
		filter.addAction("com.solrovia.playfi.sdk.tidal.update_rating");
		receiver = new NowPlayingReceiver(this);
		getLocalBroadcastManager().registerReceiver(receiver, filter);
	}

	private void showInfo(ImageView albumArt)
	{
		infoShowing = true;

		final String explanation = playbackManager.getExplanation();

		final String infoString;
		// Without a track or explanation, the panel text is cleared.
		if (currentTrack != null && explanation != null)
		{
			infoString = getString(R.string.Explanation, currentTrack.getTitle(), currentTrack.getArtist(), explanation);
		}
		else
		{
			infoString = null;
		}

		infoText.setText(infoString);
		minimizeAlbumArt(albumArt);
	}

	private void showAlbumArtOnly(ImageView albumArt)
	{
		maximizeAlbumArt(albumArt);
		// The flag drops only after the maximize call has been made.
		infoShowing = false;
	}

	private void minimizeAlbumArt(ImageView albumArtImageView)
	{
		AppLog.verbose(logTag, logTag10 + " minimizeAlbumArtDisplay() called with: albumArtImageView = [" + albumArtImageView + "]");
		// The state guard keeps a repeat call from queueing another animation.
		if (albumArtState != AlbumArtState.MINIMIZED)
		{
			albumArtState = AlbumArtState.MINIMIZED;
			albumArtImageView.post(new MinimizeAlbumArtRunnable(this, albumArtImageView));
		}
	}

	private void maximizeAlbumArt(ImageView albumArtImageView)
	{
		AppLog.verbose(logTag, logTag10 + " maximizeAlbumArtDisplay() called with: albumArtImageView = [" + albumArtImageView + "]");
		if (albumArtState != AlbumArtState.MAXIMIZED)
		{
			albumArtState = AlbumArtState.MAXIMIZED;
			AnimatorSet animatorSet = new AnimatorSet();

			// Pivots on the right edge of the art view.
			albumArtImageView.setPivotX(albumArtImageView.getLeft() + albumArtImageView.getWidth());

			// Captures the info art's current margins and size and the holder's size before
			// animating, and hands them to the listener.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoAlbumArt.getLayoutParams();
			final int oldBottomMargin = params.bottomMargin;
			final int oldTopMargin = params.topMargin;
			final int oldLeftMargin = params.leftMargin;
			final int oldRightMargin = params.rightMargin;
			final int oldHeight = infoAlbumArt.getHeight();
			final int oldWidth = infoAlbumArt.getWidth();
			final int newHeight = albumArtHolder.getHeight();
			final int newWidth = albumArtHolder.getWidth();
			// Both float values are zero, so the animator supplies only timing over
			// mediumAnimTime.
			ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 0.0f);
			animator.setDuration(mediumAnimTime);
			animator.addUpdateListener(new MaximizeAlbumArtListener(this, oldWidth, newWidth, oldHeight, newHeight, oldBottomMargin, oldTopMargin, oldLeftMargin, oldRightMargin, albumArtImageView));
			animatorSet.play(animator);
			animatorSet.start();
		}
	}

	/**
	 * Tracks which layout the art was last set to, so minimize and maximize animate only on a
	 * change.
	 */
	enum AlbumArtState
	{
		MAXIMIZED,
		MINIMIZED
	}

	private void loadPreset(PlayFiPreset preset)
	{
		loaderInitialized = true;
		// Both values go into saved state, so restoreSavedState can call this again after
		// recreation.
		pendingPreset = preset;
		// Loader id 6000 must match the id PresetLoaderCallbacks destroys.
		getLoaderManager().initLoader(6000, null, new PresetLoaderCallbacks(this, preset));
	}

	private class RatingTask extends BackgroundTask2<Void, Void, PandoraResult>
	{
		private final ControlType rating;

		public RatingTask(ControlType rating)
		{
			this.rating = rating;
			// Registering here makes the task cancellable from onDestroy even before it executes.
			ratingTasks.put(ratingLookupKey(this.rating), this);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			final View selectedButton = getControlView(rating);
			setControlEnabled(selectedButton, true, false);
		}

		@Override
		protected PandoraResult doInBackground(Void... params)
		{
			PandoraResult result = PandoraResult.SUCCESS;
			TrackRating newFeedback = null;

			// A new rating is sent only when it differs from the current one; tapping the active
			// thumb yields ALREADY_SELECTED.
			switch (rating)
			{
				case THUMBS_DOWN:
					if (!isThumbsDownEnabled())
					{
						newFeedback = TrackRating.THUMBS_DOWN;
					}
					break;
				case THUMBS_UP:
					if (!isThumbsUpEnabled())
					{
						newFeedback = TrackRating.THUMBS_UP;
					}
					break;
			}

			if (newFeedback != null)
			{
				try
				{
					playbackManager.rate(newFeedback);
				}
				catch (PandoraException e)
				{
					// At the skip limit, only thumbs down shows the dialog and thumbs up fails
					// silently; any other error is broadcast for an error toast with its result.
					if (e.getResult() == PandoraResult.SKIP_LIMIT_REACHED)
					{
						if (newFeedback == TrackRating.THUMBS_DOWN)
						{
							Intent intent = new Intent();
							intent.setAction("com.solrovia.playfi.pandora.skip_limit_dialog_fragment");
							getLocalBroadcastManager().sendBroadcast(intent);
						}
					}
					else
					{
						Intent intent = new Intent();
						intent.setAction("com.solrovia.playfi.pandora.error_toast");
						intent.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", e.getResult());
						getLocalBroadcastManager().sendBroadcast(intent);
					}

					result = e.getResult();
				}
			}
			if (newFeedback == null)
			{
				result = PandoraResult.ALREADY_SELECTED;
			}
			return result;
		}

		@Override
		protected void onPostExecute(PandoraResult pandoraResult)
		{
			super.onPostExecute(pandoraResult);

			ratingTasks.remove(ratingLookupKey(rating));

			// Thumbs up always refreshes the controls; thumbs down refreshes only at the skip
			// limit or when already selected.
			if ((rating == ControlType.THUMBS_DOWN && (pandoraResult == PandoraResult.SKIP_LIMIT_REACHED || pandoraResult == PandoraResult.ALREADY_SELECTED)) || (rating == ControlType.THUMBS_UP))
			{
				updateControls();
			}
			// Clearing this lets submitRating start the next rating.
			ratingTask = null;
		}

		@Override
		protected int getPriority()
		{
			// TrackBookmarker's tasks return 4 here.
			return 5;
		}
	}


}

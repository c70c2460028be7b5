/*
 * Lists the albums held by the hosting GooglePlayMyLibraryFragmentActivity, one row per album with
 * cached or lazily loaded art and a per-row context menu, and opens an album or artist screen
 * through an Intent carrying the serialized object. A background IconUpdateThread sends an empty
 * message to UpdateHandler every five seconds, and the handler redraws the rows through
 * refreshAdapter unless a popup menu is open. The thread is started in a() and Ea() and terminated
 * in Da(), Ga() and za(). Progress shows either as a ProgressDialog, hidden through DialogHandler
 * when requestRefresh() is called, or by swapping the list for the progress container while
 * AlbumTracksTask fetches and plays an album's tracks. Both handlers hold the fragment through a
 * WeakReference and skip their work once it has been collected.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayAlbumsListFragment extends ListFragment {

	private final String LOG_TAG = "com.solrovia.playfi";

	// Logging variables
	private final String LOG_PREFIX = "GooglePlayMusicAlbumsListFragment - ";


	private TextView emptyView;
	private LinearLayout progressContainer;
	/**
	 * Assigned by showAlbumMenu and reset to null in initViews and za(); while it is non-null,
	 * refreshAdapter leaves the rows alone so the periodic redraw does not disturb the row under
	 * an open menu.
	 */
	PopupMenu popupMenu;
	
	/**
	 * The same list object as the host activity's field, not a copy; the adapter indexes this list
	 * too, so a clicked row position maps straight into it.
	 */
	private List<GooglePlayAlbum> albums;
	/**
	 * Read only by findArtistFor, which matches an album to an artist by name.
	 */
	private List<GooglePlayArtist> artists;
	/**
	 * Kept so that za() can call dismiss() on it when the fragment is destroyed.
	 */
	protected GooglePlayTrackOptions albumLoadTask;
	/**
	 * Cancelled in za() with interruption allowed, so a fetch still running does not outlive the
	 * fragment.
	 */
	AlbumTracksTask tracksTask;
	
	// Async handlers
	private UpdateHandler updateHandler;
	/**
	 * Built in the constructor rather than in a(), so requestRefresh() works even before the view
	 * exists.
	 */
	private DialogHandler dialogHandler;
	/**
	 * Null means no thread is running; every stop path nulls it, so the next start creates a fresh
	 * Thread, because a Thread object can be started only once.
	 */
	private IconUpdateThread iconUpdateThread;
	/**
	 * Created lazily and set back to null after it is dismissed, so each showProgressDialog()
	 * after that builds a new dialog.
	 */
	private ProgressDialog progressDialog;

	// Adapters
	AlbumListAdapter adapter;

	// Player and service managers
	private PlayFiController controllerManager;
	private PlayerManager playerManager;
	private GooglePlayMusicManager libraryManager;

	/**
	 * Only the dialog handler is made here; the managers and the update handler are set up later
	 * in the lifecycle.
	 */
	public GooglePlayAlbumsListFragment(){
		dialogHandler = new DialogHandler(this);
	}

	// ---------------------------------------------------------------------------------------------
	// :: Overridden Methods
	// ---------------------------------------------------------------------------------------------

	// **********************************************************
	// onCreateView() - Life Cycle Method
	// **********************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		AppLog.debug(LOG_TAG, LOG_PREFIX + "onCreateView()");

		// The managers are fetched once per instance; c() repeats the same null checks, so
		// whichever runs first fills them.
		if (controllerManager == null) {
			controllerManager = PlayFiController.getInstance();
		}
		
		if (playerManager == null){
			playerManager = PlayerManager.getInstance();
		}
		
		if(libraryManager == null){
			libraryManager = GooglePlayMusicManager.getInstance();
		}

		View v = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text,container,false);

		// The handler is replaced on every call; the thread reads this field on every loop pass,
		// so it always posts to the newest handler.
		updateHandler = new UpdateHandler(this);

		// Ea() also starts the thread, so this null guard is what keeps two update threads from
		// running at once.
		if (iconUpdateThread == null) {
			// Start the thread that will update our display of Now Playing
			iconUpdateThread = new IconUpdateThread();
			iconUpdateThread.start();
		}

		return v;
	}

	// **********************************************************
	// onActivityCreated() - Life Cycle Method
	//
	// Description: Sets up screen parameters and calls
	//   initViews()
	//
	// **********************************************************

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		AppLog.debug(LOG_TAG, LOG_PREFIX + "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		getListView().setFastScrollEnabled(false);

		if (controllerManager == null){
			controllerManager = PlayFiController.getInstance();
		}

		if (playerManager == null){
			playerManager = PlayerManager.getInstance();
		}
		
		if (libraryManager == null){
			libraryManager = GooglePlayMusicManager.getInstance();
		}

		// initViews must run after a(), because it looks up views in getView() and reads the host
		// activity's lists.
		initViews();
	}

	// **********************************************************
	// onPause() - Life Cycle Method
	//
	// Description: Handles pause tasks (such as stopping the
	//   IconUpdateThread)
	//
	// **********************************************************

	@Override
	public void onPause(){
		// Da(), Ga() and za() all stop the thread with the same null check, so when they run one
		// after another only the first does any work.
		if (iconUpdateThread != null) {
			AppLog.info(LOG_TAG, "onPause() - terminating mIconUpdateThread");
			iconUpdateThread.terminate();
			iconUpdateThread = null;
		}

		super.onPause();
	}

	// **********************************************************
	// onResume() - Life Cycle Method
	//
	// Description: Handles resume tasks (such as starting the
	//   IconUpdateThread)
	//
	// **********************************************************

	@Override
	public void onResume(){
		super.onResume();

		// The adapter stays null when initViews found no albums, so there is nothing to redraw
		// then.
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}
		// Restarts the periodic redraw that Da() stopped and nulled.
		if (iconUpdateThread == null) { 
			// start the thread that will update our display of Now Playing
			iconUpdateThread = new IconUpdateThread();
			iconUpdateThread.start();
		}
	}

	// **********************************************************
	// onStop() - Life Cycle Method
	//
	// Description: Handles stop tasks (such as stopping the
	//   IconUpdateThread)
	//
	// **********************************************************

	@Override
	public void onStop(){
		AppLog.debug(LOG_TAG, LOG_PREFIX + "onStop()");
		super.onStop();

		if (iconUpdateThread != null) {
			AppLog.info(LOG_TAG, "onStop() - terminating mIconUpdateThread");
			iconUpdateThread.terminate();
			iconUpdateThread = null;
		}
	}

	// **********************************************************
	// onDestroy() - Life Cycle Method
	//
	// Description: Handles destroy tasks (such as stopping the
	//   IconUpdateThread)
	//
	// **********************************************************

	@Override
	public void onDestroy(){
		if (iconUpdateThread != null) {
			AppLog.info(LOG_TAG, "onDestroy() - terminating mIconUpdateThread");
			iconUpdateThread.terminate();
			iconUpdateThread = null;
		}

		if (popupMenu != null) {
			popupMenu.dismiss();
			popupMenu = null;
		}

		// A load started by startAlbumLoad may still be open here, so it is dismissed before the
		// fragment goes away.
		if (albumLoadTask != null) {
			albumLoadTask.dismiss();
		}
		
		if (tracksTask != null){
			tracksTask.cancel(true);
		}

		super.onDestroy();
	}

	// **********************************************************
	// onItemClick() - Overriding base class implementation
	// **********************************************************

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows come from an adapter over this same list, so position is a direct index; a null
		// entry is ignored rather than opened.
		GooglePlayAlbum item = albums.get(position);
		if (item != null){
			Intent i = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
			Bundle b = new Bundle();
			// The album screen receives the whole album object under the key "albumobject".
			b.putSerializable("albumobject", item);
			i.putExtras(b);
			startActivityForResult(i, 0);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// :: Thread Methods
	// ---------------------------------------------------------------------------------------------

	// **********************************************************
	// IconUpdateThread - Private Class Extending Thread
	//
	// Description: A thread for controlling updates to the
	//   Now Playing icon
	//
	// **********************************************************

	private class IconUpdateThread extends Thread {
		/**
		 * Only clears the flag; run() sees it after its current five-second sleep, so the thread
		 * can post one more message after this call.
		 */
		public void terminate(){
			AppLog.debug(LOG_TAG, LOG_PREFIX + "NowPlayingIconUpdateThread - terminate()");
			running = 0;
		}

		int running;
		@Override
		public void run() {
			AppLog.debug(LOG_TAG, LOG_PREFIX + "NowPlayingIconUpdateThread - RUN()");
			// The loop runs while the flag equals 1; terminate() sets it to 0.
			running = 1;
			while(running == 1){
				// The message carries no data; UpdateHandler uses it only as a signal, and because
				// that handler was built on the thread that ran a(), handleMessage runs on that
				// thread rather than on this one.
				Message update = updateHandler.obtainMessage();
				updateHandler.sendMessage(update);
				try {
					Thread.sleep(5000);
				}
				catch (InterruptedException e) {
					// An interrupt is only logged, and the loop goes on; only terminate() ends it.
					AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// :: UI Controller Methods
	// ---------------------------------------------------------------------------------------------

	// **********************************************************
	// initViews()
	// **********************************************************

	private void initViews() {
		// Looks these views up in getView(), the layout inflated in a().
		emptyView = (TextView) getView().findViewById(android.R.id.empty);
		progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
		popupMenu = null;
		
		// If the host activity is not a GooglePlayMyLibraryFragmentActivity, the cast throws, the
		// exception is swallowed, and albums and artists keep their earlier values, which are null
		// on the first call.
		try{
			GooglePlayMyLibraryFragmentActivity activity = (GooglePlayMyLibraryFragmentActivity)getActivity();
			albums = activity.albums;
			artists = activity.artists;
		}
		catch(Exception e){}

		// With a null or empty list, only the empty text is set; no adapter or scroll listener is
		// installed, so adapter stays null.
		if (albums == null || albums.size() == 0){
			emptyView.setText(R.string.No_Matching_Albums);
		}
		else {
			setupAdapter();
			// The scroll listener gets this fragment; AlbumListAdapter.setScrolling is the
			// adapter's hook for pausing art loads during a scroll.
			getListView().setOnScrollListener(new AlbumListScrollListener(this));
		}
	}

	// **********************************************************
	// createProgressDialog()
	//
	// Description: Builds and sets up the progress dialog
	// **********************************************************

	private void createProgressDialog() {
		// setCancelable(false) stops back presses and outside touches from dismissing the dialog;
		// key events go to ProgressDismissKeyListener instead.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.Please_Wait));
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new ProgressDialogKeyListener());
	}
	
	// **********************************************************
	// setupAdapter()
	// **********************************************************

	private void setupAdapter() {

		adapter = new AlbumListAdapter(getActivity(), albums);
		setListAdapter(adapter);
	}

	// ---------------------------------------------------------------------------------------------
	// :: Custom Adapters
	// ---------------------------------------------------------------------------------------------

	// **********************************************************
	// AlbumListAdapter - Inner Class Extending ArrayAdapter
	//
	// Description: This is a subclass of ArrayAdapter for 
	//   GooglePlayAlbum. It controls the views in each row of
	//   the GPM albums or tracks tab.
	// **********************************************************

	class AlbumListAdapter extends ArrayAdapter<GooglePlayAlbum> {

		private Context context;
		private List<GooglePlayAlbum> albums;
		private LayoutInflater inflater;
		/**
		 * While true, getView shows the placeholder art for uncached albums without starting a
		 * load.
		 */
		private boolean scrolling;
		private AlbumArtLoader albumArtLoader;

		AlbumListAdapter(Context context, List<GooglePlayAlbum> albums) {
			super(context, R.layout.generic_list_item_art_text_subtext_menu, albums);
			this.context = context;
			this.albums = albums;
			this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.scrolling = false;
			// Sets the outer fragment's playerManager field, not a field of the adapter.
			playerManager = PlayerManager.getInstance();
			// The loader is built on the application context rather than the activity.
			this.albumArtLoader = new AlbumArtLoader(getActivity().getApplicationContext());
		}

		/**
		 * Turning scrolling off calls notifyDataSetChanged, so rows bound during the scroll are
		 * bound again and now request their missing art; turning it on changes nothing on screen.
		 */
		public void setScrolling(boolean scrolling) {
			this.scrolling = scrolling;
			if (!this.scrolling) {
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Counts this adapter's list, which is the same object as the fragment's albums field.
			return this.albums.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AlbumListAdapter.ViewHolder holder;
			View v;
			// A new row is inflated and its views are cached in a ViewHolder stored as the tag; a
			// recycled row reuses the holder from its tag instead of looking the views up again.
			if (convertView == null) {
				holder = new AlbumListAdapter.ViewHolder();

				v = this.inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu,parent,false);

				holder.albumArt = (android.widget.ImageView) v.findViewById(R.id.album_art);
				holder.title = (TextView)v.findViewById(R.id.text1);
				holder.subtitle = (TextView)v.findViewById(butterknife.R.id.text2);
				// The subtitle is hidden once, when the row is created; nothing here makes it
				// visible again, so recycled rows keep it hidden.
				holder.subtitle.setVisibility(View.GONE);
				holder.contextMenu = (ImageView)v.findViewById(R.id.context_menu);

				v.setTag(holder);
			}
			else {
				v = convertView;
				holder = (AlbumListAdapter.ViewHolder)convertView.getTag();
			}

			final GooglePlayAlbum album = this.albums.get(position);

			holder.title.setText(album.getAlbumTitle());

			// A null result means the art is not cached yet: the row gets the placeholder, and a
			// load is started only when the list is not scrolling.
			Drawable albumArt = albumArtLoader.getArt(album);

			if (albumArt == null) {
				holder.albumArt.setImageResource(R.drawable.google_music_album_small);
				if (!this.scrolling) {
					albumArtLoader.loadArt(album, new AlbumArtCallback(this));
				}
			} else {
				holder.albumArt.setImageDrawable(albumArt);
			}

			// A new listener is set on every bind, so on a recycled row the menu button always
			// refers to the album the row now shows.
			holder.contextMenu.setOnClickListener(new AlbumContextMenuClickListener(GooglePlayAlbumsListFragment.this, album));

			return v;
		}

		protected class ViewHolder {
			public ImageView albumArt;
			public TextView title;
			public TextView subtitle;
			public ImageView contextMenu;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are unique only among the current rows.
			return position;
		}

		@Override
		public GooglePlayAlbum getItem(int position) {
			return albums.get(position);
		}

		/**
		 * True exactly while the outer popupMenu field is non-null.
		 */
		public boolean hasPopupMenu() {
			if (GooglePlayAlbumsListFragment.this.popupMenu == null) {
				return false;
			} else {
				return true;
			}
		}

	}

	// ---------------------------------------------------------------------------------------------
	// :: UpdateUI Methods and Private Classes
	// ---------------------------------------------------------------------------------------------

	// **********************************************************
	// requestRefresh()
	//
	// Description: Send an empty message to the dialog handler
	//   in order to hide the progress dialog
	// **********************************************************

	final void requestRefresh(){
		// The value 0 is not read: DialogHandler treats any message as a request to hide the
		// progress dialog.
		dialogHandler.sendEmptyMessage(0);
	}

	// **********************************************************
	// DialogHandler - Static Class Extending Handler
	//
	// Description: This is the handler that will handle
	//   updating the dialogs, by triggering the 
	//   hideProgressDialog method
	//
	// **********************************************************

	static class DialogHandler extends Handler {

		private final WeakReference<GooglePlayAlbumsListFragment> activityRef;

		DialogHandler(GooglePlayAlbumsListFragment inputClass){
			activityRef = new WeakReference<>(inputClass);
		}

		@Override
		public void handleMessage(Message message){
			GooglePlayAlbumsListFragment activity = activityRef.get();
			if (activity != null){
				activity.hideProgressDialog(message);
			}
		}
	}

	// **********************************************************
	// showProgress()
	//
	// Description: Shows the progress bar and hides the list
	//
	// **********************************************************

	private void showProgress(){
		// Swaps the list for the progress container; showList() reverses this.
		progressContainer.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
	}

	// **********************************************************
	// showProgressDialog()
	//
	// Description: Calls createProgressDialog() if the
	//   progress dialog is null, then shows it
	//
	// **********************************************************

	final void showProgressDialog() {
		// The dialog is built only when needed and is reused until hideProgressDialog nulls it.
		if(progressDialog == null){
			createProgressDialog();
		}
		progressDialog.show();
	}

	/**
	 * Dismiss previous mProgress pop-up dialog
	 */
	private void hideProgressDialog(Message message) {
		if (progressDialog != null){
			// Only a dialog that is showing is torn down and cleared; a dialog that was built but
			// is not showing is kept for reuse.
			if(progressDialog.isShowing()){
				try{
					progressDialog.hide();
					progressDialog.cancel();
					progressDialog.dismiss();
				}catch(IllegalArgumentException e){}
				progressDialog = null;
			}
		}

	}

	// **********************************************************
	// showList()
	//
	// Description: Hides the progress bar and shows the list
	//
	// **********************************************************

	private void showList(){
		progressContainer.setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------------------------------------------------------
	// :: Animation and View Control Methods
	// ---------------------------------------------------------------------------------------------

	void showAlbumMenu(View v, GooglePlayAlbum album) {

		// The menu is anchored to the tapped view v and gets its items from
		// google_play_music_album_list_menu.
		PopupMenu pop = new PopupMenu(getActivity(),v);
		pop.getMenuInflater().inflate(R.menu.google_play_music_album_list_menu, pop.getMenu());

		pop.setOnMenuItemClickListener(new LibraryAlbumMenuListener(this, album));
		pop.setOnDismissListener(new PopupMenuDismissListener(this));
		// Stored before d() is called, so hasPopupMenu() already reports true while this menu is
		// up.
		popupMenu = pop;

		popupMenu.show();
	}

	// ---------------------------------------------------------------------------------------------
	// :: Helper Methods
	// ---------------------------------------------------------------------------------------------

	void startAlbumLoad(GooglePlayAlbum album) {
		// The callback receives this fragment and the last argument is null; the new task is kept
		// in albumLoadTask so za() can dismiss it.
		albumLoadTask = new GooglePlayTrackOptions(getActivity(), album, new LibraryPlaylistDialogCallback(this), null);
	}

	/**
	 * The message is not read; it only signals that the periodic redraw is due.
	 */
	private void refreshAdapter(Message message) {
		if (adapter != null) {
			if (!adapter.hasPopupMenu()) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Scans artists in order and returns the first whose name equals the album's artist name, with
	 * a case-sensitive equals() check; for example, an album by "A" with artists ["B", "A"]
	 * returns the second entry. Returns null if the album is null, the list is null or empty, or
	 * no names match.
	 */
	GooglePlayArtist findArtistFor(GooglePlayAlbum album) {
		
		if(artists != null && artists.size()>0) {
			for (int i = 0; i < artists.size(); i++) {
				GooglePlayArtist artist = artists.get(i);
				if (artist != null && album != null) {
					// Now check if this artists' name matches.
					AppLog.debug(LOG_TAG, LOG_PREFIX + "======= album.getArtistName() =======:" + album.getArtistName());
					AppLog.debug(LOG_TAG, LOG_PREFIX + "======= artist.getArtistName() ======:" + artist.getArtistName());
					if(album.getArtistName() != null && artist.getArtistName() != null){
						if(album.getArtistName().equals(artist.getArtistName())){
							AppLog.debug(LOG_TAG, LOG_PREFIX + "======= Got Artist for selected Album ======:");
							return artist;
						}
					}
				}
			}

		}
		return null;
	}
	
	/**
	 * Opens the artist screen the same way a row click opens the album screen, with the artist
	 * under the key "artistobject".
	 */
	void openArtist(GooglePlayArtist artist) {
		Intent i = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("artistobject", artist);
		i.putExtras(b);
		startActivityForResult(i, 0);
	}

	// ---------------------------------------------------------------------------------------------
	// :: Handlers
	// ---------------------------------------------------------------------------------------------

	static class UpdateHandler extends Handler {

		private final WeakReference<GooglePlayAlbumsListFragment> activityRef;

		/**
		 * The constructor is private, but the enclosing fragment can still call it because this is
		 * a nested class.
		 */
		private UpdateHandler(GooglePlayAlbumsListFragment inputClass) {
			activityRef = new WeakReference<>(inputClass);
		}

		@Override
		public void handleMessage(Message message) {

			GooglePlayAlbumsListFragment activity = activityRef.get();

			if (activity != null){
				activity.refreshAdapter(message);
			}
		}
	}

	/**
	 * Fetches one album's tracks and hands them to libraryManager for playback on a background
	 * thread; the progress view is shown before the fetch and the list is shown again whether the
	 * task finishes or is cancelled.
	 */
	class AlbumTracksTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

		@Override
		protected Void doInBackground(GooglePlayAlbum... params) {

			// Any call that does not pass exactly one album does nothing.
			if (params != null && 1 == params.length) {
				GooglePlayAlbum album = params[0];
				List<GooglePlayTrack> tracks = libraryManager.getAlbumTracks(album);

				// An album that yields no tracks, whether null or an empty list, starts no
				// playback.
				if (tracks != null && !tracks.isEmpty()) {
					libraryManager.playTracks(tracks);
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// When za() cancels the task, the list view is restored and the progress container is
			// hidden again.
			showList();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			showList();
			super.onPostExecute(result);
		}

	}

}

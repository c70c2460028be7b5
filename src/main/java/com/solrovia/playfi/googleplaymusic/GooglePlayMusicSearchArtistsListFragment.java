/*
 * Shows the artist results of a music search as a list, taking the artist list from the hosting
 * GooglePlayMusicSearchFragmentActivity rather than loading it here. A background IconUpdateThread
 * posts a message every five seconds to AdapterRefreshHandler, which redraws the rows on the main
 * thread unless a popup menu is open. Rows show a placeholder image until AlbumArtLoader has the
 * artist's art cached, and art loads start only while the list is not flinging. Tapping a row
 * opens the artist screen, and each row's menu button opens a popup menu. The refresh thread is
 * started when the view is built or resumed and is stopped in every teardown override.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fragment for displaying a list of Artists sourced from Google Play Music.
 */
public class GooglePlayMusicSearchArtistsListFragment extends ListFragment {
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicSearchArtistsListFragment - ";

    private TextView emptyView;
    /**
     * Non-null while a row's popup menu exists; isPopupShowing() tests only this field, so a
     * non-null value blocks the periodic list refresh.
     */
    PopupMenu popupMenu;
    private ProgressDialog progressDialog;

    /**
     * Holds the same list object the adapter wraps, so click positions index the rows exactly as
     * displayed.
     */
    private List<GooglePlayArtist> artists;
    private GooglePlayMusicManager googlePlayMusicManager;
    private PlayFiController controllerManager;
    private PlayerManager playerManager;

    private IconUpdateThread iconUpdateThread;
    private AdapterRefreshHandler refreshHandler;
    /**
     * Created with the field rather than in a lifecycle method, so it exists before any task can
     * request a dismissal.
     */
    private DismissHandler dismissHandler = new DismissHandler(this);

    ArtistsAdapter adapter;
    LoadArtistTracksTask trackLoadTask;


    /**
     * When the Activity finishes being created, initialize it.
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Each singleton is fetched only when still null, so a repeated call keeps the instances
        // already held.
        getListView().setFastScrollEnabled(false);

        if(controllerManager == null) {
            controllerManager = PlayFiController.getInstance();
        }

        if (playerManager == null) {
            playerManager = PlayerManager.getInstance();
        }

        if(googlePlayMusicManager == null) {
            googlePlayMusicManager = GooglePlayMusicManager.getInstance();
        }

        // Runs after the view exists, because initArtistList looks up the empty-text view inside
        // it.
        initArtistList();
    }

    /**
     * Create the View itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onCreateView()");

        // check singletons
        if(controllerManager == null) {
            controllerManager = PlayFiController.getInstance();
        }

        if (playerManager == null) {
            playerManager = PlayerManager.getInstance();
        }

        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // Built before the refresh thread starts, because the thread's first loop reads
        // refreshHandler straight away.
        refreshHandler = new AdapterRefreshHandler(this);
        
        // The null check stops a second thread from starting if one is still running.
        if (iconUpdateThread == null) {
        	iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

		return view;
    }

    /**
     * Suspend the View.
     */
    @Override
    public void onPause() {
        // Stopping the thread only ends its loop after its current five-second sleep, so one more
        // refresh message may still arrive.
        if (iconUpdateThread != null) {
            AppLog.info(logTag, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        super.onPause();
    }

    /**
     * Resume the View if it was suspended.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows on return so art cached while paused replaces the placeholders.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Restarts the refresh loop that the pause override stopped and set to null.
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }
    }

    /**
     * Stop the View.
     */
    @Override
    public void onStop() {
        AppLog.debug(logTag, logPrefix + "onStop()");
        super.onStop();

        // The same shutdown as on pause, repeated so the thread is stopped even if the pause
        // override did not clear it.
        if (iconUpdateThread != null) {
            AppLog.info(logTag, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

    }

    /**
     * Destroy the View.
     */
    @Override
    public void onDestroy() {
        if (iconUpdateThread != null) {
            AppLog.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        // Passing true to cancel lets a task still in doInBackground be interrupted.
        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Initialize the Artist List and Adapter.
     */
    private void initArtistList() {
    	// Looks up the standard android.R.id.empty view from the fragment's own view.
    	emptyView = getView().findViewById(android.R.id.empty);
    	
    	// Clears the menu reference so a fresh list starts with refreshes enabled.
    	popupMenu = null;
		
		// Retrieve the list of Artists passed in from the parent Activity.
		try {
			// Any exception is swallowed, for example a ClassCastException when hosted by another
			// activity type, leaving artists null and showing the empty message.
			artists = ((GooglePlayMusicSearchFragmentActivity) getActivity()).searchArtists;
		} catch (Exception e) {}

		// Both null and zero size show the "No Artists Found" text, and no adapter or scroll
		// listener is set up.
		if(artists == null || artists.size() == 0) {
			emptyView.setText(R.string.No_Artists_Found);
		} else {
			createAdapter();
	        getListView().setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Only a fling counts as scrolling; idle and touch-scroll both clear the flag,
					// which also redraws the list.
					if(OnScrollListener.SCROLL_STATE_FLING != scrollState) {
						adapter.setScrolling(false);
					} else {
						adapter.setScrolling(true);
					}
				}
	        	
	        });
		}
    }
    
    /**
     * Create the Adapter.
     */
    private void createAdapter() {
		adapter = new ArtistsAdapter(getActivity(), artists);
		setListAdapter(adapter);
    }
    
    /**
     * Create the Progress Dialog.
     */
    private void createProgressDialog() {
    	progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.Please_Wait));
		// Not cancelable by touch, so the back-key listener below is the only way to cancel.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		        if(keyCode == KeyEvent.KEYCODE_BACK) { // Back pressed.
		        	dialog.cancel();
		        	trackLoadTask.cancel(true);
		        	trackLoadTask = null;
		        }
		        
		        // Returning false leaves the key event unconsumed, so the dialog's own key
		        // handling still runs.
		        return false;
		    }
		});
    }
    
    /**
     * Show the Progress Dialog.
     */
    private void showProgressDialog() {
        // The dialog is created lazily and set to null after dismissal, so each show after a
        // dismissal builds a new one.
        if (progressDialog == null)
        	createProgressDialog();
    	
        progressDialog.show();
    }

    /**
     * Dismiss the Progress Dialog.
     * 
     * @param message
     */
    private void dismissProgressDialog(Message message) {
        // Nothing happens if no dialog is showing, so repeated dismiss requests do no harm.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
            	progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {}

            // Dropping the reference makes the next showProgressDialog() build a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Request that the Progress Dialog be dismissed.
     */
    private void requestDismissProgress() {
    	// Sent through the handler so the dialog is dismissed on the thread that owns the handler,
    	// whatever thread asked for it.
    	dismissHandler.sendEmptyMessage(0);
    }
    
    /**
     * Handler to dismiss the Progress Dialog.
     */
    static class DismissHandler extends Handler {
	    /**
	     * A weak reference lets the fragment be garbage-collected while messages are queued;
	     * handleMessage then does nothing.
	     */
	    private final WeakReference<GooglePlayMusicSearchArtistsListFragment> fragmentRef; 

	    DismissHandler(GooglePlayMusicSearchArtistsListFragment fragment) { 
	    	fragmentRef = new WeakReference<>(fragment);
	    }
        
        @Override
        public void handleMessage(Message message) {
        	GooglePlayMusicSearchArtistsListFragment fragment = fragmentRef.get();
	        if (fragment != null) {
	        	fragment.dismissProgressDialog(message);
	        }
	    }
    };
    
    /**
     * When an Artist in the list is clicked, open the Artist Activity for it.
     *
     * @param listView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        // The position indexes artists directly, which matches the rows because the adapter wraps
        // this same list.
        GooglePlayArtist selectedArtist = artists.get(position);

        if (selectedArtist != null) {
            Intent artistIntent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
            Bundle bundle = new Bundle();

            // The artist travels to the next activity as a Serializable under the key
            // "artistobject".
            bundle.putSerializable("artistobject", selectedArtist);
            artistIntent.putExtras(bundle);

            // Start the Artist Activity.
            startActivityForResult(artistIntent, 0);
        }
    }

    /**
     * Display the context menu for an Artist.
     *
     * @param viewMenuButton
     * @param selectedArtist
     */
    void showArtistMenu(final View viewMenuButton, GooglePlayArtist selectedArtist) {
        popupMenu = new PopupMenu(getActivity(), viewMenuButton);
        
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_genre_and_artist_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new ArtistMenuItemListener2(this, selectedArtist));
        // The dismiss listener is given the fragment so it can act on fragment state when the menu
        // closes.
        popupMenu.setOnDismissListener(new PopupDismissListener(this));
        
        popupMenu.show();
    }
    
    /**
     * Task to load an Artist's tracks and pass them to the Google Play Music manager.
     */
    class LoadArtistTracksTask extends AsyncTask<GooglePlayArtist, Void, Void> {
		@Override
		protected Void doInBackground(GooglePlayArtist... artists) {
			// Exactly one artist is processed; a null array or any other count skips loading
			// entirely.
			if(artists != null && 1 == artists.length) {
				List<GooglePlayTrack> tracks = googlePlayMusicManager.getArtistTracks(artists[0]);
				// Tracks are added only when the list is non-null and non-empty.
				if(tracks != null && !tracks.isEmpty())
					googlePlayMusicManager.addTracks(tracks);
			}
	
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// Both cancel and completion go through requestDismissProgress, so the dialog closes
			// either way.
			requestDismissProgress();
			super.onCancelled();
		}
	
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background work, so the dialog shows before
			// loading begins.
			showProgressDialog();
			super.onPreExecute();
		}

	    @Override
	    protected void onPostExecute(Void result) {
	    	requestDismissProgress();
	        super.onPostExecute(result);
	    }
    }

    /**
     * Refresh the Artist List.
     * 
     * @param message
     */
    private void refreshArtistList(Message message) {
    	// Skipped while a popup menu exists, so the anchored menu is not disturbed by rows being
    	// rebound.
    	if (adapter != null && !adapter.isPopupShowing()) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Handler for receiving Messages telling this Fragment to update itself.
     */
    static class AdapterRefreshHandler extends Handler {
    	/**
    	 * Same weak-reference pattern as DismissHandler, so the five-second messages never keep a
    	 * destroyed fragment alive.
    	 */
    	private final WeakReference<GooglePlayMusicSearchArtistsListFragment> fragmentRef; 

	    private AdapterRefreshHandler(GooglePlayMusicSearchArtistsListFragment fragment) { 
	    	fragmentRef = new WeakReference<>(fragment);
	    }

    	@Override
        public void handleMessage(Message message) {
            GooglePlayMusicSearchArtistsListFragment fragment = fragmentRef.get();
	        if (fragment != null) {
	        	fragment.refreshArtistList(message);
	        }
        }
    }

    /**
     * Thread which periodically signals the Refresh Handler to refresh this Fragment's
     * views.
     */
    private class IconUpdateThread extends Thread {
    	/**
    	 * 1 means run; terminate() sets 0 and the loop exits at its next check.
    	 */
    	int mRunning;
    	public void terminate() { 
            AppLog.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            this.mRunning = 0;
        }
    	public void run() {
            AppLog.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");
            this.mRunning = 1;
            // Each pass sends one refresh and then sleeps, so the first refresh is immediate and
            // later ones come about every 5000 ms.
            while(1 == mRunning) {
                final Message message = refreshHandler.obtainMessage();
                refreshHandler.sendMessage(message);

            	try{//sleep 5s before refresh
                	Thread.sleep(5000);
                }catch(InterruptedException e){
        			// An interrupt is only logged; the loop continues while mRunning is still 1.
        			AppLog.error("com.playfi","Activity - Thread Interrupted"+ e);
                }
            }
        }
    }

    /**
     * Adapter which populates the Artist List View with Artist information.
     */
    class ArtistsAdapter extends ArrayAdapter<GooglePlayArtist> {
    	private Context context;
    	private List<GooglePlayArtist> artistList;
    	private LayoutInflater inflater;
    	private boolean scrolling;
        private AlbumArtLoader imageLoader;

		class ArtistViewHolder {
	        public ImageView albumArt;
	        public TextView titleText;
	        public TextView subtitleText;
	        public ImageView menuButton;
	    }
		
		/**
		 * Constructor
		 * 
		 * @param context
		 * @param artistList
		 */
		ArtistsAdapter(Context context, List<GooglePlayArtist> artistList) {
			// The list handed to the superclass is the same one kept in artistList, so getCount
			// and getItem agree with what the superclass holds.
			super(context, R.layout.generic_list_item_art_text_subtext_menu, artistList);
			this.context = context;
			this.artistList = artistList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.scrolling = false;
			// Assigns the enclosing fragment's field, not a field of the adapter.
			playerManager = PlayerManager.getInstance();


            // Uses the application context so the loader does not hold the activity.
            imageLoader = new AlbumArtLoader(getActivity().getApplicationContext());
		}
		
		/**
		 * Set if the List is Scrolling or not.  This helps avoid extra work being done when
		 * the list is in the middle of moving.
		 * 
		 * @param scrolling
		 */
		public void setScrolling(boolean scrolling) {
			this.scrolling = scrolling;
			
			// Ending a fling redraws the list so rows drawn during it, which skipped loading, now
			// request their art.
			if(false == this.scrolling) {
				this.notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return artistList.size();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they are stable only while the list does not change.
			return position;
		}
		
		@Override
		public GooglePlayArtist getItem(int position) {
			return artistList.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArtistViewHolder holder;
			View view = null;
			
			// Inflates a new row and its holder only when no recycled view is supplied; recycled
			// rows reuse the holder stored in their tag.
			if(null == convertView) {
				holder = new ArtistViewHolder();
	            view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
	            holder.albumArt = view.findViewById(R.id.album_art);
	            holder.titleText = view.findViewById(R.id.text1);
	            holder.subtitleText = view.findViewById(R.id.text2);
	            // The subtitle is always hidden, so artist rows show only the name.
	            holder.subtitleText.setVisibility(View.GONE);
	            holder.menuButton = view.findViewById(R.id.context_menu);
	            view.setTag(holder);
			} else {
				holder = (ArtistViewHolder) convertView.getTag();
				view = convertView;
			}

			GooglePlayArtist artist = artistList.get(position);

			holder.titleText.setText(artist.getArtistName());

			// A cache hit is drawn at once; a miss draws the placeholder and may start a load.
			Drawable cachedImage = imageLoader.getCachedArt(artist);
			if (cachedImage == null) {
			    holder.albumArt.setImageResource(R.drawable.google_music_album_small);
			    // Loads are skipped during a fling; setScrolling(false) later redraws and requests
			    // them.
			    if (!scrolling) {
                    imageLoader.loadArt(artist, new AlbumArtLoader.Callback() {
                        @Override
                        public void onArtLoaded(Drawable cachedImage, String request) {
                            // Redraws the whole list instead of this row, since the recycled view
                            // may now be showing a different artist.
                            ArtistsAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            } else {
			    holder.albumArt.setImageDrawable(cachedImage);
            }
			
            // For the Menu button in the list item get the Context menu.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is set again on every bind so a recycled row's menu opens for
					// the artist it now shows.
					showArtistMenu(v, artist);
				}
            });
			
			return view;
		}
		
		/**
		 * If a Popup menu is currently showing or not.
		 * 
		 * @return boolean If the Popup menu is currently showing or not.
		 */
		public boolean isPopupShowing() {
			// Tests only whether a menu object is referenced, not whether it is on screen.
			if(null != popupMenu) {
				return true;
			} else {
				return false;
			}
		}
    }

}

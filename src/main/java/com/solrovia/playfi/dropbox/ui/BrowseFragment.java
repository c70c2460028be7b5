package com.solrovia.playfi.dropbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.dropbox.Metadata;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the Dropbox account (the path in the arguments): its folders and files. A tapped
 * folder opens in its own screen; a tapped file plays on the current zone with the folder's other
 * files after it. A file the speakers can't play is told in a toast.
 */
public class BrowseFragment extends BaseDropboxFragment {

	/** The folder shown: "" is the account's root. */
	String path = "";
	/** The folder's entries, null until they were read. */
	private ArrayList<Metadata> entries;
	private ArrayList<Metadata> loadedEntries;
	/** Why the last tapped file did not play; errorHandler tells it. */
	PlayerError errorType = PlayerError.NO_ERROR;
	/** Lets the rows be tapped again once a play request was answered. */
	final Handler handler = new Handler(Looper.getMainLooper(), message -> {
		if (getListView() != null) {
			getListView().setEnabled(true);
		}
		return true;
	});
	private final ErrorMessageHandler errorHandler = new ErrorMessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && args.getString(getPathKey()) != null) {
			path = args.getString(getPathKey());
		}
	}

	/** The argument under which the activity hands the folder's path. */
	protected String getPathKey() {
		return DropboxReceiver.EXTRA_PATH;
	}

	/** Whether the screen lists the folder's files too (or only its folders). */
	protected boolean showsFiles() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return "DropboxBrowseFragment";
	}

	@Override
	protected int getMenuResId() {
		return R.menu.dropbox_browse_menu;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.generic_loading_list;
	}

	@Override
	protected CharSequence getTitle() {
		return path.isEmpty() ? getString(R.string.Dropbox_Music_Player) : path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_now_playing) {
			send("com.solrovia.playfi.dropbox.nowplaying", null);
			return true;
		} else if (item.getItemId() == R.id.action_settings) {
			send("com.solrovia.playfi.dropbox.settings", null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	final void send(String action, String folder) {
		Intent intent = new Intent(action);
		if (folder != null) {
			intent.putExtra(DropboxReceiver.EXTRA_PATH, folder);
		}
		getBroadcastManager().sendBroadcast(intent);
	}

	/** Reads the folder in the background; the entries are kept for the success broadcast. */
	private final class ListFolderTask extends BackgroundTask<Void, Void, Boolean> {
		private ArrayList<Metadata> result;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				result = new ArrayList<>();
				for (Metadata entry : DropboxManager.getInstance().listFolder(path)) {
					if (entry.isFolder() || showsFiles()) {
						result.add(entry);
					}
				}
				return true;
			} catch (DropboxException e) {
				AppLog.warn(TAG, "folder [" + path + "] not read: " + e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Intent intent = new Intent(success ? getSuccessAction() : getFailAction());
			if (success) {
				loadedEntries = result;
				intent.putExtra("NoMoreData", true);
			}
			getBroadcastManager().sendBroadcast(intent);
		}
	}

	@Override
	protected BackgroundTask2<Void, Void, ?> createBackgroundTask(int offset, int limit) {
		return new ListFolderTask();
	}

	@Override
	protected int handleResult(Intent intent) {
		entries = loadedEntries;
		return entries != null ? entries.size() : 0;
	}

	@Override
	protected Object getAdapterData() {
		return entries;
	}

	@Override
	protected BaseAdapter createAdapter(Context context, Object data) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
		bindAdapter(adapter, data);
		return adapter;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void bindAdapter(BaseAdapter adapter, Object data) {
		ArrayAdapter<String> names = (ArrayAdapter<String>) adapter;
		names.clear();
		if (data != null) {
			for (Metadata entry : (List<Metadata>) data) {
				names.add(entry.getName());
			}
		}
		names.notifyDataSetChanged();
	}

	@Override
	protected void onItemClicked(AdapterView<?> adapterView, View view, int headerOffset, int mainPosition, long extra) {
		if (entries == null || mainPosition < 0 || mainPosition >= entries.size()) {
			return;
		}
		Metadata entry = entries.get(mainPosition);
		if (entry.isFolder()) {
			onFolderClicked(entry);
		} else {
			play(entry);
		}
	}

	/** Opens the folder in its own screen. */
	protected void onFolderClicked(Metadata folder) {
		send("com.solrovia.playfi.dropbox.browse_folder", folder.getPathDisplay());
	}

	/** Plays the folder's files on the current zone, from the tapped one. */
	private void play(Metadata file) {
		final ArrayList<Content> contents = new ArrayList<>();
		int start = 0;
		String album = path.substring(path.lastIndexOf('/') + 1);
		for (Metadata entry : entries) {
			if (!entry.isFolder()) {
				if (entry == file) {
					start = contents.size();
				}
				String name = entry.getName();
				contents.add(new Content(entry.getId(), name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, "", album));
			}
		}
		final int first = start;
		getListView().setEnabled(false);
		new Thread(() -> {
			PlayerError error;
			try {
				error = DropboxManager.getInstance().createPlayback(null, contents.toArray(new Content[0]), first,
						ApplicationSingleton.getInstance().getCurrentZone());
			} catch (DropboxException e) {
				AppLog.warn(TAG, "not played: " + e);
				error = PlayerError.INVALID_URL;
			}
			errorType = error;
			if (error == PlayerError.NO_ERROR) {
				handler.sendEmptyMessage(0);
			} else {
				errorHandler.sendEmptyMessage(0);
			}
		}, "DropboxPlay").start();
	}
}

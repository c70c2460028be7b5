package com.solrovia.playfi.sdk.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;

/**
 * Makes sure that the app's expansion file (the large media and firmware files that ship beside
 * the app) is there: true when the app uses none, or when the patch file of the given version is
 * in the app's expansion folder.
 */
public class ExpansionFileLoader extends AsyncTaskLoader<Boolean> {

	private final String packageName;

	private final boolean usingExpansionFile;

	private final int patchVersion;

	public ExpansionFileLoader(Context context, AssetManager assets, String packageName, boolean usingExpansionFile,
			int patchVersion) {
		super(context);
		this.packageName = packageName;
		this.usingExpansionFile = usingExpansionFile;
		this.patchVersion = patchVersion;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public Boolean loadInBackground() {
		if (!usingExpansionFile) {
			return true;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		return new File(folder, "patch." + patchVersion + "." + packageName + ".obb").isFile();
	}
}

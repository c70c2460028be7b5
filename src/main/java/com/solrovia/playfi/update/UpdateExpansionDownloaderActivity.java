/*
 * The app-update download screen: it shows the state of the app's expansion file. The file is
 * served only through the app store's download service, which is not part of this program, so
 * the screen finds a file that is already in place (and returns RESULT_OK) or says that the
 * download is not available and offers to check again.
 */
package com.solrovia.playfi.update;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.update.ExpansionFileLoader;

public class UpdateExpansionDownloaderActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Boolean> {

    private static final String LOG_TAG = "UpdateExpansionDownloaderActivity";
    private static final int LOADER_ID = 3020;

    private TextView statusText;
    private ProgressBar progressBar;
    private Button retryButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_expansion_downloader);
        statusText = findViewById(R.id.update_expansion_status);
        progressBar = findViewById(R.id.update_expansion_progress);
        retryButton = findViewById(R.id.update_expansion_retry);
        retryButton.setOnClickListener(v -> check(true));
        check(false);
    }

    private void check(final boolean again) {
        statusText.setText(R.string.Update_Checking_Files);
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        if (again) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        } else {
            LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
        return new ExpansionFileLoader(this, getAssets(), getPackageName(), true, UpdateUtil.getPatchVersion(this));
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Boolean> loader, final Boolean delivered) {
        AppLog.log(LOG_TAG, "expansion file delivered: " + delivered);
        progressBar.setVisibility(View.GONE);
        if (Boolean.TRUE.equals(delivered)) {
            statusText.setText(R.string.Update_Files_Ready);
            setResult(RESULT_OK);
            finish();
        } else {
            statusText.setText(R.string.Update_Download_Unavailable);
            retryButton.setVisibility(View.VISIBLE);
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Boolean> loader) {
    }
}

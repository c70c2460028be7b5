/*
 * Shows a settings list with two rows, sign out and send feedback, and hands the taps to a
 * SettingsItemClickListener built with this activity. Signing out logs out on a background thread
 * and then closes the screen with result code 673. Feedback opens a mail composer only when some
 * app can take a mailto intent.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;

/**
 * Google Play Music settings: sign out, and send feedback.
 */
public class GooglePlayMusicSettingsFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_list);
        findViews();
        getSupportActionBar().setTitle(R.string.Settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView list = findViewById(android.R.id.list);
        // The row order fixes the click positions: 0 is sign out and 1 is send feedback.
        list.setAdapter(new ArrayAdapter<>(this, R.layout.generic_list_item_simple, android.R.id.text1,
                new String[]{getString(R.string.Sign_Out), getString(R.string.Send_Feedback)}));
        list.setOnItemClickListener(new SettingsItemClickListener(this));
    }

    /**
     * Ends the session; the screens behind close and the start asks for an account again.
     */
    void signOut() {
        // The logout runs in doInBackground, off the UI thread. The result is set and the activity
        // finished only in onPostExecute, after the logout has returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                GooglePlayMusicManager.getInstance().logout();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // The caller receives 673 through onActivityResult. The library screen closes
                // itself with the same code when a library load fails.
                setResult(673);
                finish();
            }
        }.execute();
    }

    void sendFeedback() {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps. The subject is
        // filled in and the recipient is left empty.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Google_Play_Music));
        // resolveActivity returns null when no app handles the intent. Without this check
        // startActivity would throw ActivityNotFoundException, so with no mail app the tap does
        // nothing.
        if (mail.resolveActivity(getPackageManager()) != null) {
            startActivity(mail);
        }
    }
}

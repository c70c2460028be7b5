package com.solrovia.playfi.amazon.tasks;

import android.content.Intent;

import com.solrovia.playfi.amazon.ui.AmazonPlaybackLauncher;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.widget.BackgroundTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Runs an Amazon search and broadcasts whether the search results can be shown.
 */
public class AmazonSearchTask extends BackgroundTask<Void, Void, AmazonErrorCode> {
    /** Charset object to be used in encoding the URL string */
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /** AmazonSession object used to make browse calls to Amazon */
    private final AmazonSession amazonService;

    /** The search query. */
    private final String query;

    /** Broadcaster object used to send Intents within the application. Allows for intra-application communication. */
    private final LocalBroadcastManager broadcaster;

    /** Contains the search results. */
    private BrowseSuperSet searchResults;

    /**
     * Initializes this task with the specified parameters.
     *
     * @param query The search string.
     * @param broadcaster Broadcaster object used to send Intents within the application. Allows for
     *                    intra-application communication.
     */
    public AmazonSearchTask(String query, LocalBroadcastManager broadcaster) {
        this.query = query;
        this.broadcaster = broadcaster;
        this.amazonService = AmazonSession.getInstance();
    }

    /**
     * Broadcasts an Intent to show the search loading UI to the user.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.amazon.launch_search_results_loading_fragment");
        // Sent before the search starts, so the loading UI appears whatever the result.
        broadcaster.sendBroadcast(i);
    }

    /**
     * Uses the Amazon SDK to execute the search request.
     *
     * @return The resulting {@link AmazonErrorCode} status code.
     */
    @Override
    protected AmazonErrorCode doInBackground(Void... voids) {
        try {
            // Form-encodes the query so spaces and reserved characters survive in the path. For
            // example, "rock & roll" becomes "rock+%26+roll".
            String encodedQuery = URLEncoder.encode(query, UTF8_CHARSET.name());
            searchResults = amazonService.browse("search/?keywords=" + encodedQuery, "", "");
        } catch (AmazonException e) {
            // The exception's own code is returned, and searchResults stays null.
            return e.getErrorEnum();
        } catch (UnsupportedEncodingException e) {
            // Required because URLEncoder.encode with a charset name declares this checked
            // exception.
            e.printStackTrace();
            return AmazonErrorCode.PLAYFI_AMAZON_INVALID_PARAMS;
        }

        return AmazonErrorCode.SUCCESS;
    }

    /**
     * Broadcasts an Intent indicating success or failure, depending on if <param>doInBackground</param> encountered any
     * errors.
     *
     * @param status An {@link AmazonErrorCode} value indicating an error or success.
     */
    @Override
    protected void onPostExecute(AmazonErrorCode status) {
        super.onPostExecute(status);

        // Results are shown only when the status is SUCCESS and the results are non-null.
        if (status == AmazonErrorCode.SUCCESS && searchResults != null) {

            Intent displayTabCheckIntent;

            // Only the first display tag decides. TAB selects the tabbed results screen; anything
            // else selects the plain results screen.
            if(searchResults.getNodeDescription() != null && searchResults.getNodeDescription().getDisplayTagArray() != null && searchResults.getNodeDescription().getDisplayTagArray()[0].equals(AmazonPlaybackLauncher.DisplayTag.TAB.name())){
                displayTabCheckIntent =  new Intent("com.solrovia.playfi.amazon.launch_search_results_tab_fragment");
            }
            else{
                displayTabCheckIntent = new Intent("com.solrovia.playfi.amazon.launch_search_results");
            }

            displayTabCheckIntent.putExtra("com.solrovia.playfi.amazon.extra.search_result_object", searchResults);
            // The query travels with the results so the results screen can show what was searched.
            displayTabCheckIntent.putExtra("com.solrovia.playfi.amazon.extra.search_query", query);
            broadcaster.sendBroadcast(displayTabCheckIntent);
        } else {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.amazon.search_results_failure");
            i.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", status);
            broadcaster.sendBroadcast(i);
        }
    }
}

/*
 * Lists the radio stations for one genre, reusing the stations list and swapping in a
 * genre-specific loader, title, empty text and row menu. StationLoadTask fetches a window of
 * stations for the genre id taken from the arguments and broadcasts the station result set, or the
 * error code, under this fragment's own success and failure actions. Paging stops once a page
 * arrives with a size other than 20.
 */
package com.solrovia.playfi.rhapsody.ui.genre;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.userlibrary.StationsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

public class GenreStationsFragment extends StationsFragment {

    private String genreId;
    private String genreName;

    @Override
    protected CharSequence getToolbarTitle() {
        return String.format(getContext().getString(R.string.Rhapsody_String_Stations), genreName);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent, so the caller attaches it; it shows the no-stations message
        // when the list is empty.
        TextView emptyText = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyText.setText(getString(R.string.Rhapsody_No_Stations_Found));
        return emptyText;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int start, int pageSize) {
        return new StationLoadTask(start, pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same key strings that GenreListFragment puts on its click broadcast; the fields
        // stay null without arguments.
        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected int getItemMenuResId() {
        // Each station row uses the station menu resource for its item actions.
        return R.menu.rhapsody_station_list_item_menu;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_stations_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_stations_success";
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyBrowseGenreStationsFragment";
    }

    private class StationLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        private final int offset;
        private final int limit;
        /**
         * Set only when getGenreStations returns normally; onPostExecute reads it only after
         * SUCCESS.
         */
        private RhapsodyStationResultSet resultSet;

        StationLoadTask(int offset, int pageSize) {
            this.offset = offset;
            this.limit = pageSize;

        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode retval = RhapsodyErrorCode.SUCCESS;
            try {
                // Paging uses the offset and limit fixed when createLoadTask built this task.
                resultSet = rhapsodyApi.getGenreStations(genreId, offset, limit);
            } catch (RhapsodyException e) {
                retval = e.getErrorEnum();
            }
            return retval;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            if (result == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                int size = 0;
                RhapsodyStation[] stations = resultSet.getStations();
                if (stations != null) {
                    size = stations.length;
                }
                // Twenty stations leave loading open, while any other count, for example 5 or a
                // null array counted as 0, sets NoMoreData true.
                intent.putExtra("NoMoreData", 20 != size);
                getBroadcaster().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }
}

/*
 * Loads the Alexa locale codes a device supports in a background task and publishes them through
 * LiveData. The first getSupportedLocales call creates the LiveData and starts one
 * SupportedLocalesTask that fills it; later calls return the same LiveData without querying again.
 */
package com.solrovia.playfi.alexa.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BackgroundTask;

public class LocaleViewModel extends ViewModel {

    private MutableLiveData<String[]> localesData;

    public LiveData<String[]> getSupportedLocales(PlayFiDevice2 device) {
        // The device argument is used only on the first call; any later call, whatever device it
        // names, gets the first result.
        if (localesData == null) {
            localesData = new MutableLiveData<>();
            SupportedLocalesTask task = new SupportedLocalesTask(localesData);
            task.execute(device);
        }

        return localesData;
    }

    private static class SupportedLocalesTask extends BackgroundTask<PlayFiDevice2, Void, String[]> {

        private final MutableLiveData<String[]> localesLiveData;

        private SupportedLocalesTask(MutableLiveData<String[]> localesLiveData) {
            this.localesLiveData = localesLiveData;
        }

        @Override
        protected String[] doInBackground(PlayFiDevice2... params) {
            PlayFiDevice2 device = params[0];
            // A DeviceException leaves locales null, so observers receive null instead of an
            // array.
            String[] locales = null;
            try {
                PlayFiController controller = PlayFiController.getInstance();
                locales = controller.getSupportedAlexaLocales(device);
            } catch (PlayFiDevice2.DeviceException ignored) {}
            return locales;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            localesLiveData.setValue(strings);
        }
    }
}

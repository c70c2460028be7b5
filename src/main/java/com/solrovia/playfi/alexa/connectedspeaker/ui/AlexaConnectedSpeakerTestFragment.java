/*
 * Runs a test screen that starts an authorization request and sends a one-off HTTPS POST of a
 * fixed AlexaConnectedSpeakerRequest. It prints the request JSON, the status, the response body
 * and each returned device's thing and cert into a text view. The POST runs in HttpsPostTask:
 * onPreExecute posts ShowProgressRunnable to the UI thread, doInBackground calls sendHttpsPost,
 * and onPostExecute dismisses the dialog. sendHttpsPost runs off the UI thread, so every message
 * it produces goes through showMessage, which posts a ShowMessageRunnable to the activity. The
 * authorization manager is created in onCreate and used by onAuthorize and onStop, so neither may
 * run before onCreate.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.User;
import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.connectedspeaker.data.AlexaConnectedSpeakerRequest;
import com.solrovia.playfi.alexa.connectedspeaker.data.AlexaConnectedSpeakerResponse;
import com.solrovia.playfi.common.service.ServiceEndpoints;
import com.solrovia.playfi.common.service.UrlResolver;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class AlexaConnectedSpeakerTestFragment extends BaseFragment {
    /**
     * Created in onCreate and given an AlexaAuthorizationListener there; onAuthorize hands it to
     * the request builder and onStop calls d() on it, so it is null until onCreate has run.
     */
    private com.amazon.identity.auth.device.api.workflow.RequestContext authorizationManager;

    /**
     * Created lazily by showProgressDialog and reset to null by dismissProgressDialog, so the next
     * show builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Returned by ButterKnife.bind in createView and used once in onDestroyView; a second unbind
     * throws IllegalStateException.
     */
    private Unbinder unbinder;

    /**
     * Set by AlexaConnectedSpeakerTestFragment_ViewBinding and set back to null on unbind, so it
     * is only usable between createView and onDestroyView.
     */
    TextView mTextView;

    /**
     * The builder is given the authorization manager and a one-element array holding k.a(), and
     * the built request is then passed to e_2.a.
     */
    void onAuthorize() {
        com.amazon.identity.auth.device.api.authorization.AuthorizeRequest.Builder requestBuilder = new com.amazon.identity.auth.device.api.authorization.AuthorizeRequest.Builder(this.authorizationManager);
        requestBuilder.addScopes(new com.amazon.identity.auth.device.api.authorization.Scope[]{com.amazon.identity.auth.device.api.authorization.ProfileScope.profile()});
        com.amazon.identity.auth.device.api.authorization.AuthorizationManager.authorize(requestBuilder.build());
    }

    void onHttpsPost() {
        new HttpsPostTask().execute(new Void[0]);
    }

    class HttpsPostTask extends BackgroundTask<Void, Void, Boolean> {
        /**
         * Exposes the enclosing fragment to ShowProgressRunnable, which is a separate class and
         * has no other way to reach the outer instance.
         */
        final AlexaConnectedSpeakerTestFragment fragment = AlexaConnectedSpeakerTestFragment.this;

        private HttpsPostTask() {
        }

        @Override
        protected void onPreExecute() {
            // runOnUiThread runs the runnable at once when already on the UI thread and posts it
            // otherwise, so the dialog is always created on the UI thread.
            getActivity().runOnUiThread(new ShowProgressRunnable(this));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is true only for a 200 response whose body was read; onPostExecute only
            // passes it on to super.
            return sendHttpsPost();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If onPause already dismissed the dialog, the field is null and this does nothing.
            AlexaConnectedSpeakerTestFragment.this.dismissProgressDialog();
        }
    }

    /**
     * Serializes the request, POSTs it as UTF-8 to the URL resolved from entry 2 of
     * ServiceEndpoints.endpoints, and routes the reply by status code. It returns false for any
     * non-200 status and for the caught exception types, and the finally block closes whichever
     * streams were opened.
     */
    private boolean sendHttpsPost() {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        InputStream errorStream = null;
        boolean success = false;
        try {
            // Every field is a literal, so each POST sends the same body.
            AlexaConnectedSpeakerRequest alexaConnectedSpeakerRequest = new AlexaConnectedSpeakerRequest("token", "60b60605b1b7", "The Elite", "Speaker on the desk", "VA-FW40", "1.0", "<string>", "<string>");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // The resulting string is written as the POST body and is the only showMessage call
            // with append false; every later call passes true.
            String postDataJson = gson.toJson(alexaConnectedSpeakerRequest);

            AppLog.debug(logTag, "postDataJson: " + postDataJson);
            showMessage(postDataJson, false);

            // The cloud's URL is a setting; a stand-in on this machine answers plain HTTP.
            HttpURLConnection httpsURLConnection = (HttpURLConnection) new URL(UrlResolver.resolve(ServiceEndpoints.endpoints.get(2).toString())).openConnection();
            httpsURLConnection.setRequestMethod("POST");
            // Connecting and reading each wait at most 30000 ms; a timeout arrives as an
            // IOException and is caught below.
            httpsURLConnection.setConnectTimeout(30000);
            httpsURLConnection.setReadTimeout(30000);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            // Passing null key and trust managers makes the context use the platform defaults,
            // with a new SecureRandom as its random source.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            if (httpsURLConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) httpsURLConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            httpsURLConnection.connect();
            outputStream = httpsURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(postDataJson);
            bufferedWriter.flush();
            // Closing the writer also closes outputStream, and the body has to be fully written
            // before getResponseCode completes the exchange.
            bufferedWriter.close();
            int status = httpsURLConnection.getResponseCode();
            AppLog.debug(logTag, "sendHttpsPost - The status code is " + status);
            showMessage("\n\nThe status code is " + status, true);
            // There are three branches. 200 reads and parses the body, 400 and above reads the
            // error stream, and anything else (for example 201 or 302) reads the normal stream but
            // leaves success false.
            if (status == 200) {
                inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder responseStringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    responseStringBuilder.append(line);
                }
                bufferedReader.close();

                AppLog.debug(logTag, "sendHttpsPost - response: " + responseStringBuilder);
                showMessage("\n\nResponse is " + responseStringBuilder, true);
                // success is set before parsing, so it records that the body was read, not what
                // the device list holds.
                success = true;

                // Each device in the parsed devices list has its thing and cert logged and shown
                // through toString.
                AlexaConnectedSpeakerResponse adrpr = gson.fromJson(responseStringBuilder.toString(),
                        AlexaConnectedSpeakerResponse.class);
                for (AlexaConnectedSpeakerResponse.Device device : adrpr.getDevices()) {
                    AppLog.debug(logTag, "sendHttpsPost - device thing: " + device.getThing().toString());
                    showMessage("\n\ndevice thing: " + device.getThing().toString(), true);
                    AppLog.debug(logTag, "sendHttpsPost - device cert: " + device.getCert().toString());
                    showMessage("\n\ndevice cert: " + device.getCert().toString(), true);
                }
            } else if (status >= 400) {
                // getErrorStream is needed here because, for status 400 and above, getInputStream
                // throws instead of returning the body.
                errorStream = httpsURLConnection.getErrorStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                StringBuilder responseStringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    responseStringBuilder.append(line);
                }
                bufferedReader.close();

                AppLog.debug(logTag, "sendHttpsPost - error: '" + responseStringBuilder + "'");
                showMessage("\n\nError is " + responseStringBuilder, true);
            } else {
                inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder responseStringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    responseStringBuilder.append(line);
                }
                bufferedReader.close();

                AppLog.debug(logTag, "sendHttpsPost - error response: '" + responseStringBuilder + "'");
                showMessage("\n\nResponse is " + responseStringBuilder, true);
            }
        } catch (KeyManagementException | NoSuchAlgorithmException | IOException e) {
            AppLog.error(logTag, "Caught an exception!", e);
            showMessage("\n\nCheck logs for exception!", true);
        } finally {
            // Each stream is closed only if it was opened. A failure while closing one skips the
            // closes after it and is only logged.
            try {
                if (outputStream != null) {
                    AppLog.debug(logTag, "Closing outputStream");
                    outputStream.close();
                }
                if (inputStream != null) {
                    AppLog.debug(logTag, "Closing inputStream");
                    inputStream.close();
                }
                if (errorStream != null) {
                    AppLog.debug(logTag, "Closing errorStream");
                    errorStream.close();
                }
            } catch (Exception e) {
                AppLog.error(logTag, "Exception!", e);
            }
        }
        return success;
    }

    /**
     * Reuses the dialog already held, if any. Otherwise it builds a non-cancelable spinner with
     * the Please_Wait message and a ProgressDialogKeyListener for this fragment.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
        }
        progressDialog.show();
    }

    /**
     * Nulling the field lets showProgressDialog build a new dialog next time and makes repeat
     * calls do nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected String getLogTag() {
        return "AlexaConnectedSpeakerTestFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without attaching to container, and ButterKnife.bind applies the
        // view binding, which also installs the two button listeners.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.alexa_fragment_connected_speaker_test, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in createView, so this assumes createView ran for this view.
        unbinder.unbind();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This runs on every stop, while the manager is created only once in onCreate, so it can
        // be reached several times on one manager.
        authorizationManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request still running when the screen pauses loses its dialog here, and the task's own
        // dismiss later finds null.
        dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorizationManager = com.amazon.identity.auth.device.api.workflow.RequestContext.create(this);
        // The listener is registered right after the manager is created, before any onAuthorize
        // click can build a request.
        authorizationManager.registerListener(new AlexaAuthorizationListener(this));
    }

    void showAuthorizeError(final AuthError ae) {
        // getActivity() must be non-null when this runs; the toast shows ae.g().
        Toast.makeText(getActivity().getApplicationContext(), "Authorize Error: " + ae.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void showAuthorizeCancelled(final AuthCancellation ac) {
        Toast.makeText(getActivity().getApplicationContext(), "Authorize Cancelled: " + ac.getDescription(), Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SetTextI18n")
    void showUserInfo(final AuthorizeResult result) {
        User user = result.getUser();

        String info = "Email: " + user.getUserEmail() + "\nID: " + user.getUserId() + "\nName: " + user.getUserName() + "\nPostal Code: " + user.getUserPostalCode();
        mTextView.setText(info);
    }

    private void showMessage(final String message, final boolean append) {
        // sendHttpsPost calls this from the background thread, so the text update is moved onto
        // the UI thread; getActivity() must still return the attached activity.
        getActivity().runOnUiThread(new ShowMessageRunnable(this, append, message));
    }
}

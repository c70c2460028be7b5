/*
 * Wraps the TuneIn calls on PlayFiTuneInSDKJNI in one pattern. Each method creates a fresh
 * TuneInException, passes it along with its arguments, then hands it to handleError before
 * returning any response. handleError reads the error enum left on that exception to decide
 * whether the call failed. Connection-type errors are reported to the active zone as an
 * OPERATION_TIMED_OUT event and the method returns normally, while any other set error is thrown
 * to the caller. Callers must therefore expect a normal return, carrying whatever response came
 * back, even when the connection failed.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class TuneInApi {

    /*
    * Reports an event about an item.
    * */
    void reportEvent(String variableName, String eventValue, String errorMessage, String eventNowPlaying) throws TuneInException {
        // A new exception for each call keeps one request's error enum from carrying over into the
        // next.
        TuneInException exception = new TuneInException();
        PlayFiTuneInSDKJNI.a(variableName, eventValue, errorMessage, eventNowPlaying, exception);
        handleError(exception);
    }

    /*
    * Get the media urls for a given guideId.
    * */
    MediaEndPointDataSet getMediaEndPoints(String guideId) throws TuneInException {
        TuneInException exception = new TuneInException();
        MediaEndPointDataSet response = PlayFiTuneInSDKJNI.b(guideId, exception);
        // Runs before the response is returned, so a non-connection error reaches the caller as a
        // throw and the response is discarded.
        handleError(exception);
        return response != null ? response : null;
    }

    /*
    * Get the now playing data for the given id.
    */
    NowPlayingDataSet getNowPlaying(String nowPlayingId) throws TuneInException {
        TuneInException exception = new TuneInException();
        NowPlayingDataSet response = PlayFiTuneInSDKJNI.c(nowPlayingId, exception);
        handleError(exception);
        return response;
    }

    /*
    * Get the data of the more tab.
    * */
    MoreDataSet getMore(String username) throws TuneInException {
        TuneInException exception = new TuneInException();
        MoreDataSet response = PlayFiTuneInSDKJNI.d(username, exception);
        handleError(exception);
        return response;
    }

    /*
    * Call to clear saved data.
    */
    void clearData(String viewId) throws TuneInException {
        TuneInException exception = new TuneInException();
        PlayFiTuneInSDKJNI.e(viewId, exception);
        handleError(exception);
    }

    /*
    * Call to add an item.
    */
    int addItem(String adding, String id, String name, long something, String url, boolean isFav, String fav) throws TuneInException {
        TuneInException exception = new TuneInException();
        // The int result is returned as is after the error check; handleError gives its value no
        // meaning.
        int response = PlayFiTuneInSDKJNI.a(adding, id, name, something, url, isFav, fav, exception);
        handleError(exception);
        return response;
    }

    /*
    * Call to add an item with a trigger.
    */
    int addItemWithTrigger(String adding, Trigger id, int name, String something, long url, String isFav) throws TuneInException {
        TuneInException exception = new TuneInException();
        int response = PlayFiTuneInSDKJNI.a(adding, id, name, something, url, isFav, exception);
        handleError(exception);
        return response;
    }

    /*
    * Get the profile for a given guideId.
    * */
    ProfileDataSet getProfile(String guideId, String viewToken) throws TuneInException {
        TuneInException exception = new TuneInException();
        ProfileDataSet response = PlayFiTuneInSDKJNI.a(guideId, viewToken, exception);
        handleError(exception);
        return response != null ? response : null;
    }

    /*
    * Browse a category.
    */
    BrowseDataSet browse(String category) throws TuneInException {
        TuneInException exception = new TuneInException();
        BrowseDataSet response = PlayFiTuneInSDKJNI.a(category, exception);
        handleError(exception);
        return response;
    }

    /*
    * Searches for the given term.
    */
    SearchDataSet search(String searchTerm, boolean searchAll) throws TuneInException {
        TuneInException exception = new TuneInException();
        SearchDataSet response = PlayFiTuneInSDKJNI.a(searchTerm, searchAll, exception);
        handleError(exception);
        return response;
    }

    /*
    * Connection errors are posted as a timeout event instead of being thrown.
    */
    private void handleError(TuneInException exception) throws TuneInException {
        final TuneInEvent tuneInErrorEnum = exception.getTuneInErrorEnum();

        // A null enum means no error was recorded, and the method returns without posting or
        // throwing.
        if (tuneInErrorEnum != null) {
            switch (tuneInErrorEnum) {
                  /*curl errors to exclude*/
                case SSL_ERROR:
                case OPERATION_TIMED_OUT:
                case CURL_COULDNT_RESOLVE_HOST:
                case CURL_COULDNT_CONNECT:
                case CURL_SEND_ERROR:
                case CURL_RECV_ERROR:
                    /*PlayFi SDK error to exclude*/
                case PLAYFI_SSL_PEER_UNVERIFIED:

                    // All the grouped cases fall through to here: the exception is retagged as
                    // OPERATION_TIMED_OUT, posted for PlayFiController's active zone, then
                    // swallowed. For example, CURL_COULDNT_CONNECT lets search return its response
                    // normally, while the listener later receives OPERATION_TIMED_OUT.
                    final TuneInEvent operationTimedOut = TuneInEvent.OPERATION_TIMED_OUT;
                    exception.setTuneInErrorEnum(operationTimedOut);
                    TuneInEventDispatcher.getInstance().postEvent(operationTimedOut, PlayFiController.getInstance().getActiveZone());
                    break;
                default:
                    // Every error not grouped above is thrown with its original enum.
                    throw exception;
            }
        }
    }
}

/*
 * Stand-in for the native TuneIn library's Java binding. Each call goes over HTTP to the
 * music-service stand-in server (setting "playfi.tunein.url", else "playfi.musicservice.url"
 * followed by "/tunein") and turns its JSON answer into the SDK's data sets. A failure is left on
 * the TuneInException that the caller hands in, as the native library does.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.ServiceHttp;
import org.json.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

final class PlayFiTuneInSDKJNI {

    private PlayFiTuneInSDKJNI() {
    }

    /** reportEvent */
    static void a(String name, String value, String errorMessage, String nowPlaying, TuneInException e) {
        call(e, "POST", "/report", "name", name, "value", value, "error", errorMessage, "nowPlaying", nowPlaying);
    }

    /** media end points of a guide id */
    static MediaEndPointDataSet b(String guideId, TuneInException e) {
        JSONObject json = call(e, "GET", "/streams", "id", guideId);
        return json != null ? new MediaEndPointDataSet(json) : null;
    }

    /** now-playing data of a guide id */
    static NowPlayingDataSet c(String id, TuneInException e) {
        JSONObject json = call(e, "GET", "/nowplaying", "id", id);
        return json != null ? new NowPlayingDataSet(json) : null;
    }

    /** a flat, paged list */
    static MoreDataSet d(String url, TuneInException e) {
        JSONObject json = call(e, "GET", "/more", "id", url);
        return json != null ? new MoreDataSet(json) : null;
    }

    /** clears saved data of a view */
    static void e(String viewId, TuneInException e) {
        call(e, "POST", "/clear", "id", viewId);
    }

    /** adds (or, isFavorite false, removes) a favourite */
    static int a(String adding, String id, String name, long time, String url, boolean isFavorite, String favorite, TuneInException e) {
        JSONObject json = call(e, "POST", "/favorites/add", "id", id, "favorite", isFavorite);
        return json != null ? json.optInt("result") : -1;
    }

    /** adds a favourite with what triggered it */
    static int a(String adding, Trigger trigger, int kind, String id, long time, String name, TuneInException e) {
        JSONObject json = call(e, "POST", "/favorites/add", "id", id, "trigger", trigger);
        return json != null ? json.optInt("result") : -1;
    }

    /** profile page */
    static ProfileDataSet a(String guideId, String viewToken, TuneInException e) {
        JSONObject json = call(e, "GET", "/profile", "id", guideId, "token", viewToken);
        return json != null ? new ProfileDataSet(json) : null;
    }

    /** guide page: the root (null), "favorites", a kind or an entry */
    static BrowseDataSet a(String category, TuneInException e) {
        JSONObject json = call(e, "GET", "/browse", "id", category);
        return json != null ? new BrowseDataSet(json) : null;
    }

    /** search */
    static SearchDataSet a(String term, boolean all, TuneInException e) {
        JSONObject json = call(e, "GET", "/search", "query", term, "all", all);
        return json != null ? new SearchDataSet(json) : null;
    }

    private static String baseUrl() {
        String url = System.getProperty("playfi.tunein.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/tunein";
    }

    private static JSONObject call(TuneInException e, String method, String path, Object... query) {
        try {
            ServiceHttp response = ServiceHttp.send(method, ServiceHttp.withQuery(path.startsWith("http") ? path : baseUrl() + path, query), TOKEN, null);
            int status = response.status;
            String text = response.text;
            if (status >= 400) {
                e.setTuneInErrorEnum(status == 404 ? TuneInEvent.PLAYFI_TUNEIN_NOT_FOUND
                        : status == 400 ? TuneInEvent.PLAYFI_TUNEIN_INVALID_PARAMS : TuneInEvent.PLAYFI_TUNEIN_UNKNOWN_ERROR);
                return null;
            }
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (UnknownHostException ex) {
            e.setTuneInErrorEnum(TuneInEvent.CURL_COULDNT_RESOLVE_HOST);
        } catch (ConnectException ex) {
            e.setTuneInErrorEnum(TuneInEvent.CURL_COULDNT_CONNECT);
        } catch (SocketTimeoutException ex) {
            e.setTuneInErrorEnum(TuneInEvent.OPERATION_TIMED_OUT);
        } catch (Exception ex) {
            e.setTuneInErrorEnum(TuneInEvent.CURL_RECV_ERROR);
        }
        return null;
    }

    /** The session of the signed-in user, sent with each call (favourites are per user). */
    static volatile String TOKEN;

    /** signs in; false on a wrong user or password */
    static boolean login(String username, String password, TuneInException e) {
        JSONObject json = call(e, "POST", "/login", "username", username, "password", password);
        TOKEN = json != null ? json.optString("token", null) : null;
        return TOKEN != null;
    }
}

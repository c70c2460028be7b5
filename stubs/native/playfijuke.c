/*
 * Stand-in for the native playfijuke library (the Juke client library, outside code): each native
 * method of PlayFiJukeSDKJNI hands its name and arguments to the Java stand-in
 * com.solrovia.playfi.sdk.juke.JukeStandIn, which asks the music-service stand-in server over
 * HTTP and builds the answer. Built by tools/native-juke.sh; generated from the native
 * declarations of PlayFiJukeSDKJNI (one function each).
 */
#include <jni.h>

static jobject call(JNIEnv *env, const char *name, jobjectArray args) {
	jclass helper = (*env)->FindClass(env, "com/solrovia/playfi/sdk/juke/JukeStandIn");
	if (helper == NULL) {
		return NULL;
	}
	jmethodID method = (*env)->GetStaticMethodID(env, helper, "call", "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
	if (method == NULL) {
		return NULL;
	}
	jstring jname = (*env)->NewStringUTF(env, name);
	jobject result = (*env)->CallStaticObjectMethod(env, helper, method, jname, args);
	(*env)->DeleteLocalRef(env, jname);
	(*env)->DeleteLocalRef(env, helper);
	return result;
}

static jobjectArray new_args(JNIEnv *env, int count) {
	jclass object = (*env)->FindClass(env, "java/lang/Object");
	jobjectArray args = (*env)->NewObjectArray(env, count, object, NULL);
	(*env)->DeleteLocalRef(env, object);
	return args;
}

static void set_int(JNIEnv *env, jobjectArray args, int index, jint value) {
	jclass integer = (*env)->FindClass(env, "java/lang/Integer");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
	jobject boxed = (*env)->CallStaticObjectMethod(env, integer, valueOf, value);
	(*env)->SetObjectArrayElement(env, args, index, boxed);
	(*env)->DeleteLocalRef(env, boxed);
	(*env)->DeleteLocalRef(env, integer);
}

static jboolean to_boolean(JNIEnv *env, jobject value) {
	if (value == NULL) {
		return JNI_FALSE;
	}
	jclass boolean = (*env)->FindClass(env, "java/lang/Boolean");
	jmethodID booleanValue = (*env)->GetMethodID(env, boolean, "booleanValue", "()Z");
	jboolean result = (*env)->CallBooleanMethod(env, value, booleanValue);
	(*env)->DeleteLocalRef(env, boolean);
	return result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_initializeNative(JNIEnv *env, jclass clazz, jstring clientID, jstring accessToken, jobject exception) {
	jobjectArray args = new_args(env, 3);
	(*env)->SetObjectArrayElement(env, args, 0, clientID);
	(*env)->SetObjectArrayElement(env, args, 1, accessToken);
	(*env)->SetObjectArrayElement(env, args, 2, exception);
	jobject result = call(env, "initializeNative", args);
	(void) result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_authenticateNative(JNIEnv *env, jclass clazz, jstring strEmailAddress, jstring strPassword, jobject exception) {
	jobjectArray args = new_args(env, 3);
	(*env)->SetObjectArrayElement(env, args, 0, strEmailAddress);
	(*env)->SetObjectArrayElement(env, args, 1, strPassword);
	(*env)->SetObjectArrayElement(env, args, 2, exception);
	jobject result = call(env, "authenticateNative", args);
	return result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_deAuthenticateNative(JNIEnv *env, jclass clazz, jobject exception) {
	jobjectArray args = new_args(env, 1);
	(*env)->SetObjectArrayElement(env, args, 0, exception);
	jobject result = call(env, "deAuthenticateNative", args);
	(void) result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_searchAlbumsNative(JNIEnv *env, jclass clazz, jstring name, jint offset, jint limit, jobject exception) {
	jobjectArray args = new_args(env, 4);
	(*env)->SetObjectArrayElement(env, args, 0, name);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "searchAlbumsNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_searchArtistsNative(JNIEnv *env, jclass clazz, jstring name, jint offset, jint limit, jobject exception) {
	jobjectArray args = new_args(env, 4);
	(*env)->SetObjectArrayElement(env, args, 0, name);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "searchArtistsNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_searchPlaylistsNative(JNIEnv *env, jclass clazz, jstring name, jint offset, jint limit, jobject exception) {
	jobjectArray args = new_args(env, 4);
	(*env)->SetObjectArrayElement(env, args, 0, name);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "searchPlaylistsNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_searchTracksNative(JNIEnv *env, jclass clazz, jstring name, jint offset, jint limit, jobject exception) {
	jobjectArray args = new_args(env, 4);
	(*env)->SetObjectArrayElement(env, args, 0, name);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "searchTracksNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getUserPlaylistEntriesNative(JNIEnv *env, jclass clazz, jstring id, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 5);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, country);
	(*env)->SetObjectArrayElement(env, args, 4, exception);
	jobject result = call(env, "getUserPlaylistEntriesNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_addTrackToPlaylistNative(JNIEnv *env, jclass clazz, jstring id, jstring track_id, jobject exception) {
	jobjectArray args = new_args(env, 3);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, track_id);
	(*env)->SetObjectArrayElement(env, args, 2, exception);
	jobject result = call(env, "addTrackToPlaylistNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_createPlaylistNative(JNIEnv *env, jclass clazz, jstring name, jint visibility, jobject exception) {
	jobjectArray args = new_args(env, 3);
	(*env)->SetObjectArrayElement(env, args, 0, name);
	set_int(env, args, 1, visibility);
	(*env)->SetObjectArrayElement(env, args, 2, exception);
	jobject result = call(env, "createPlaylistNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_addAlbumTracksToPlaylistNative(JNIEnv *env, jclass clazz, jstring id, jstring album_id, jobject exception) {
	jobjectArray args = new_args(env, 3);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, album_id);
	(*env)->SetObjectArrayElement(env, args, 2, exception);
	jobject result = call(env, "addAlbumTracksToPlaylistNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_addPlaylistTracksToPlaylistNative(JNIEnv *env, jclass clazz, jstring id, jstring playlist_id, jobject exception) {
	jobjectArray args = new_args(env, 3);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, playlist_id);
	(*env)->SetObjectArrayElement(env, args, 2, exception);
	jobject result = call(env, "addPlaylistTracksToPlaylistNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_addTrackToFavoritesNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "addTrackToFavoritesNative", args);
	return result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_addPlaylistToFavoritesNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "addPlaylistToFavoritesNative", args);
	(void) result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getAlbumChartsNative(JNIEnv *env, jclass clazz, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, country);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "getAlbumChartsNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getTrackChartsNative(JNIEnv *env, jclass clazz, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, country);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "getTrackChartsNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getAlbumTracksNative(JNIEnv *env, jclass clazz, jstring strAlbumId, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 5);
	(*env)->SetObjectArrayElement(env, args, 0, strAlbumId);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, country);
	(*env)->SetObjectArrayElement(env, args, 4, exception);
	jobject result = call(env, "getAlbumTracksNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getAlbumNative(JNIEnv *env, jclass clazz, jstring id, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 3);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, country);
	(*env)->SetObjectArrayElement(env, args, 2, exception);
	jobject result = call(env, "getAlbumNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getMusicSearchSuggestionsNative(JNIEnv *env, jclass clazz, jstring name, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, name);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "getMusicSearchSuggestionsNative", args);
	return result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_reportTrackPlaybackNative(JNIEnv *env, jclass clazz, jstring id, jstring time, jint offset, jstring key, jstring track_id, jobject exception) {
	jobjectArray args = new_args(env, 6);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, time);
	set_int(env, args, 2, offset);
	(*env)->SetObjectArrayElement(env, args, 3, key);
	(*env)->SetObjectArrayElement(env, args, 4, track_id);
	(*env)->SetObjectArrayElement(env, args, 5, exception);
	jobject result = call(env, "reportTrackPlaybackNative", args);
	(void) result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getSimpleSubscriptionContractOverviewNative(JNIEnv *env, jclass clazz, jobject exception) {
	jobjectArray args = new_args(env, 1);
	(*env)->SetObjectArrayElement(env, args, 0, exception);
	jobject result = call(env, "getSimpleSubscriptionContractOverviewNative", args);
	return result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_removePlaylistFromFavoritesNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "removePlaylistFromFavoritesNative", args);
	(void) result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_removeTrackFromFavoritesNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "removeTrackFromFavoritesNative", args);
	(void) result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_setAcceptLanguageNative(JNIEnv *env, jclass clazz, jstring strLanguage, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, strLanguage);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "setAcceptLanguageNative", args);
	(void) result;
}

JNIEXPORT jboolean JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_checkFavoriteTrackStatusNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "checkFavoriteTrackStatusNative", args);
	return to_boolean(env, result);
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getFavoriteTracksNative(JNIEnv *env, jclass clazz, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 4);
	set_int(env, args, 0, offset);
	set_int(env, args, 1, limit);
	(*env)->SetObjectArrayElement(env, args, 2, country);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "getFavoriteTracksNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getFavoriteArtistsNative(JNIEnv *env, jclass clazz, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 4);
	set_int(env, args, 0, offset);
	set_int(env, args, 1, limit);
	(*env)->SetObjectArrayElement(env, args, 2, country);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "getFavoriteArtistsNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getFavoriteAlbumsNative(JNIEnv *env, jclass clazz, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 4);
	set_int(env, args, 0, offset);
	set_int(env, args, 1, limit);
	(*env)->SetObjectArrayElement(env, args, 2, country);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "getFavoriteAlbumsNative", args);
	return result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_removeAlbumFromFavoritesNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "removeAlbumFromFavoritesNative", args);
	(void) result;
}

JNIEXPORT jboolean JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_checkFavoriteAlbumStatusNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "checkFavoriteAlbumStatusNative", args);
	return to_boolean(env, result);
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getFavoritePlaylistsNative(JNIEnv *env, jclass clazz, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 4);
	set_int(env, args, 0, offset);
	set_int(env, args, 1, limit);
	(*env)->SetObjectArrayElement(env, args, 2, country);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "getFavoritePlaylistsNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getUserPlaylistsNative(JNIEnv *env, jclass clazz, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 4);
	set_int(env, args, 0, offset);
	set_int(env, args, 1, limit);
	(*env)->SetObjectArrayElement(env, args, 2, country);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "getUserPlaylistsNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getAlbumsByArtistNative(JNIEnv *env, jclass clazz, jstring last_good_id, jint offset, jint limit, jint order, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 6);
	(*env)->SetObjectArrayElement(env, args, 0, last_good_id);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	set_int(env, args, 3, order);
	(*env)->SetObjectArrayElement(env, args, 4, country);
	(*env)->SetObjectArrayElement(env, args, 5, exception);
	jobject result = call(env, "getAlbumsByArtistNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getTracksByArtistNative(JNIEnv *env, jclass clazz, jstring id, jint offset, jint limit, jint order, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 6);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	set_int(env, args, 3, order);
	(*env)->SetObjectArrayElement(env, args, 4, country);
	(*env)->SetObjectArrayElement(env, args, 5, exception);
	jobject result = call(env, "getTracksByArtistNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getTrackPlaybackOptionNative(JNIEnv *env, jclass clazz, jstring id, jint playbackActionType, jobject exception) {
	jobjectArray args = new_args(env, 3);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	set_int(env, args, 1, playbackActionType);
	(*env)->SetObjectArrayElement(env, args, 2, exception);
	jobject result = call(env, "getTrackPlaybackOptionNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getArtistsSimilarToArtistNative(JNIEnv *env, jclass clazz, jstring id, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 5);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, country);
	(*env)->SetObjectArrayElement(env, args, 4, exception);
	jobject result = call(env, "getArtistsSimilarToArtistNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getRadiosNative(JNIEnv *env, jclass clazz, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 4);
	set_int(env, args, 0, offset);
	set_int(env, args, 1, limit);
	(*env)->SetObjectArrayElement(env, args, 2, country);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "getRadiosNative", args);
	return result;
}

JNIEXPORT void JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_deletePlaylistNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "deletePlaylistNative", args);
	(void) result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getRadioTracksNative(JNIEnv *env, jclass clazz, jstring id, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 5);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, country);
	(*env)->SetObjectArrayElement(env, args, 4, exception);
	jobject result = call(env, "getRadioTracksNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getPublicPlaylistsNative(JNIEnv *env, jclass clazz, jint playlistCategory, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 5);
	set_int(env, args, 0, playlistCategory);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, country);
	(*env)->SetObjectArrayElement(env, args, 4, exception);
	jobject result = call(env, "getPublicPlaylistsNative", args);
	return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_addAlbumToFavoritesNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "addAlbumToFavoritesNative", args);
	return (jobjectArray) result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getPopularAlbumsByGenreNative(JNIEnv *env, jclass clazz, jstring last_good_id, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 5);
	(*env)->SetObjectArrayElement(env, args, 0, last_good_id);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, country);
	(*env)->SetObjectArrayElement(env, args, 4, exception);
	jobject result = call(env, "getPopularAlbumsByGenreNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getRecommendedAlbumsByGenreNative(JNIEnv *env, jclass clazz, jstring last_good_id, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 5);
	(*env)->SetObjectArrayElement(env, args, 0, last_good_id);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, country);
	(*env)->SetObjectArrayElement(env, args, 4, exception);
	jobject result = call(env, "getRecommendedAlbumsByGenreNative", args);
	return result;
}

JNIEXPORT jboolean JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_checkFavoritePlaylistStatusNative(JNIEnv *env, jclass clazz, jstring id, jobject exception) {
	jobjectArray args = new_args(env, 2);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	(*env)->SetObjectArrayElement(env, args, 1, exception);
	jobject result = call(env, "checkFavoritePlaylistStatusNative", args);
	return to_boolean(env, result);
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getGenresNative(JNIEnv *env, jclass clazz, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 4);
	set_int(env, args, 0, offset);
	set_int(env, args, 1, limit);
	(*env)->SetObjectArrayElement(env, args, 2, country);
	(*env)->SetObjectArrayElement(env, args, 3, exception);
	jobject result = call(env, "getGenresNative", args);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_solrovia_playfi_sdk_juke_PlayFiJukeSDKJNI_getPopularTracksByGenreNative(JNIEnv *env, jclass clazz, jstring id, jint offset, jint limit, jstring country, jobject exception) {
	jobjectArray args = new_args(env, 5);
	(*env)->SetObjectArrayElement(env, args, 0, id);
	set_int(env, args, 1, offset);
	set_int(env, args, 2, limit);
	(*env)->SetObjectArrayElement(env, args, 3, country);
	(*env)->SetObjectArrayElement(env, args, 4, exception);
	jobject result = call(env, "getPopularTracksByGenreNative", args);
	return result;
}

/*
 * Gives apps one public singleton for the SiriusXM feature. Nearly every method forwards its
 * arguments unchanged to the package's SiriusXMManager and returns that result, so login,
 * browsing, playback, timers and player state all live in the shared manager. The only state kept
 * here is a fixed list of two audio sources, built when the facade is first created. A
 * SiriusXMException thrown by the manager reaches the caller as is, because no method here adds
 * its own null, range or error handling.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LoginDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Public facade that delegates to the SiriusXM manager and holds the SiriusXM player sources.
 */

public class SiriusXmManager {

    /**
     * The shared SiriusXMManager that every method reads or changes, so calls made through this
     * facade and calls made from inside the package see the same data.
     */
    private SiriusXMManager manager;

    /**
     * Built once in the constructor and never replaced; it holds SiriusXmSource first and
     * SiriusXmAodSource second.
     */
    private List<AudioSource> playerSources;

    /**
     * The holder class is initialized on the first getInstance call, so the constructor runs once
     * and all callers share the same facade and source list.
     */
    private static class FacadeHolder {
        private static final SiriusXmManager instance = new SiriusXmManager();
    }

    public static SiriusXmManager getInstance() {
        return FacadeHolder.instance;
    }

    /**
     * The order of the two adds fixes the list layout: index 0 is SiriusXmSource and index 1 is
     * SiriusXmAodSource.
     */
    private SiriusXmManager() {
        playerSources = new ArrayList<>();

        manager = SiriusXMManager.getInstance();

        playerSources.add(SiriusXmSource.getInstance());
        playerSources.add(SiriusXmAodSource.getInstance());
    }

    /**
     * Replaces the manager's StatusLogger; getListener returns whatever is stored there.
     */
    public void setListener(StatusLogger newListener) {
        manager.setListener(newListener);
    }

    public List<PlayFiDevice2> getSavedItems() {
        return manager.getSavedItems();
    }

    public PlayFiDevice2 getCurrentItem() {
        return manager.getCurrentItem();
    }

    public int getChannelIndex() {
        return manager.getChannelIndex();
    }

    public String getStreamUrl() {
        return manager.getStreamUrl();
    }

    public String getNowPlayingTitle() {
        return manager.getNowPlayingTitle();
    }

    public PlayerError getPlayer() {

        return manager.getPlayer();
    }

    /**
     * Unlike the other boolean checks here, this one can throw SiriusXMException from the manager,
     * so callers must handle the exception as well as a true or false result.
     */
    public boolean isLoggedIn() throws SiriusXMException {
        return manager.isLoggedIn();
    }

    public boolean isPlaying() {
        return manager.isPlaying();
    }

    public boolean isLive() {
        return manager.isLive();
    }

    public boolean isBuffering() {
        return manager.isBuffering();
    }

    public boolean isSubscribed() {
        return manager.isSubscribed();
    }

    public boolean isConnected() {
        return manager.isConnected();
    }

    public boolean isForeground() {
        return manager.isForeground();
    }

    public boolean isSeekable() {

        return manager.isSeekable();
    }

    public boolean isActive() {
        return manager.isActive();
    }

    /**
     * The data-set getters pass the manager's result or exception straight through, with no
     * caching in this class.
     */
    public ChannelDataSet getChannelSet() throws SiriusXMException {
        return manager.getChannelSet();
    }

    public void resetSession() {
        manager.resetSession();
    }

    public void clearState() {
        manager.clearState();
    }

    /**
     * startTimer and stopTimer only forward; this class does not track whether a timer is running,
     * so pairing the calls is up to the caller.
     */
    public void startTimer() {
        manager.startTimer();
    }

    public void stopTimer() {
        manager.stopTimer();
    }

    public boolean isPlaybackTimeoutEnabled() {
        return manager.isPlaybackTimeoutEnabled();
    }

    public void continuePlayback() {
        manager.continuePlayback();
    }

    public void setKeepAlive(boolean enabled) {
        manager.setKeepAlive(enabled);
    }

    public void setContinueListeningCallback(SXMContinueListeningCallback callback) {
        manager.setContinueListeningCallback(callback);
    }

    /**
     * Unlike resetSession and clearState, this call can throw SiriusXMException.
     */
    public void refreshSession() throws SiriusXMException {
        manager.refreshSession();
    }

    /**
     * The index reaches the manager as given; no bounds check happens here.
     */
    public ConsumptionState getSourceAt(int index) {
        return manager.getSourceAt(index);
    }

    public String getCurrentSessionId() {
        return manager.getCurrentSessionId();
    }

    /**
     * The username and password are forwarded untouched, and either a LoginDataSet or a
     * SiriusXMException comes straight back from the manager.
     */
    public LoginDataSet login(String username, String password) throws SiriusXMException {
        return manager.login(username, password);
    }

    public void initialize() {
        manager.initialize();
    }

    /**
     * All six arguments pass through unchecked, so a negative or zero offset or size reaches the
     * manager as is.
     */
    public ContentDataSet loadContent(int offset, int size, String categoryId, String genreId, String entityNode, boolean highlighted) throws SiriusXMException {
        return manager.loadContent(offset, size, categoryId, genreId, entityNode, highlighted);
    }

    public RecommendedDataSet getRecommendations(String forId, AssetType forAssetType) throws SiriusXMException {
        return manager.getRecommendations(forId, forAssetType);
    }

    public FavoriteDataSet loadFavorites(String assetId) throws SiriusXMException {
        return manager.loadFavorites(assetId);
    }

    public FavoriteDataSet getFavorites(String f) throws SiriusXMException {
        return manager.getFavorites(f);
    }

    public UserLikeDataSet sendLike(LikeInfo likeInfo) throws SiriusXMException {
        return manager.sendLike(likeInfo);
    }

    public UserLikeDataSet updateLike(LikeInfo likeInfo) throws SiriusXMException {
        return manager.updateLike(likeInfo);
    }

    public ContentDataSet getContent() throws SiriusXMException {
        return manager.getContent();
    }

    public String getUserId() {
        return manager.getUserId();
    }

    public CategoryDataSet getCategories() throws SiriusXMException {
        return manager.getCategories();
    }

    public void setQueue(PlayFiDevice2 playFiDevice, List<PlayFiDevice2> items) {
        manager.setQueue(playFiDevice, items);
    }

    /**
     * The only method that adds an argument of its own: it always passes false as the manager's
     * second parameter, so the other value cannot be chosen through this facade.
     */
    public CategoryDataSet getCategory(String categoryId) throws SiriusXMException {
        return manager.getCategory(categoryId, false);
    }

    public boolean canPlayItem(PlayFiDevice2 item) {
        return manager.canPlayItem(item);
    }

    public boolean isAssetSupported(String assetId, AssetType assetType) throws SiriusXMException {
        return manager.isAssetSupported(assetId, assetType);
    }

    public String getToken() { return manager.getToken(); }

    public String getStationId() { return manager.getStationId(); }

    public PlaybackSource getSourceType() { return manager.getSourceType(); }

    public SiriusXMException getLastError() { return manager.getLastError(); }

    /**
     * The service runs in its reduced mode (live channels only): its last answer was a server
     * error.
     */
    public boolean isInBypassMode() {
        return manager.isInBypassMode();
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that adds or removes entries
     * changes the list every later caller sees.
     */
    public List<AudioSource> getPlayerSourceList() { return playerSources; }

    public long getPosition() { return manager.getPosition(); }

    public long getDuration() { return manager.getDuration(); }

    public SiriusXMPlaybackState getPlaybackMode() { return manager.getPlaybackMode(); }

    public int getBufferPercent() { return manager.getBufferPercent(); }

    public Zone getController() { return manager.getController(); }

    public Object getSessionData() { return manager.getSessionData(); }

    /**
     * Returns nothing, so no success or failure result comes back through this call.
     */
    public void startPlayback(Context context, PlayFiDevice2 newItem) {
        manager.startPlayback(context, newItem);
    }

    public void releasePlayer(Zone controller) {
        manager.releasePlayer(controller);
    }

    public CategoryDataSet getGenres() throws SiriusXMException {
        return manager.getGenres();
    }

    public CategoryDataSet getGenreCategories() throws SiriusXMException {
        return manager.getGenreCategories();
    }

    public ChannelDataSet getChannels() throws SiriusXMException {
        return manager.getChannels();
    }

    public ChannelDataSet getChannelsFor(String genreId) throws SiriusXMException {
        return manager.getChannelsFor(genreId);
    }

    public CategoryDataSet getCategoriesRoot() throws SiriusXMException {
        return manager.getCategoriesRoot();
    }

    public AODShowDataSet getShows() throws SiriusXMException {
        return manager.getShows();
    }

    public AODShowDataSet getAodShow(String assetId) throws SiriusXMException {
        return manager.getAodShow(assetId);
    }

    /**
     * playChannel and playEpisode can report a problem in two ways, by returning a PlayerError or
     * by throwing SiriusXMException, and callers need to handle both.
     */
    public PlayerError playChannel(Channel ch, Zone controller) throws SiriusXMException {
        return manager.playChannel(ch, controller);
    }

    public PlayerError playEpisode(Episode newItem, Zone controller) throws SiriusXMException {
        return manager.playEpisode(newItem, controller);
    }

    public void selectChannel(Channel ch) {
        manager.selectChannel(ch);
    }

    /**
     * Unlike playChannel and playEpisode, it takes no item and declares no checked exception.
     */
    public PlayerError playCurrent(Zone controller) {
        return manager.playCurrent(controller);
    }

    /**
     * Starts the selected channel or episode on the zone of the speaker session, as
     * {@link #playCurrent(Zone)}: INVALID_URL when nothing is selected.
     */
    public PlayerError startPlayback(Zone controller) throws SiriusXMException {
        return manager.playCurrent(controller);
    }

    public String getAssetUrl(AssetType assetType) {
        return manager.getAssetUrl(assetType);
    }

    public String getChannelName() { return manager.getChannelName(); }

    public String getAssetId() { return manager.getAssetId(); }

    public CategoryDataSet getPopularCategories() throws SiriusXMException {
        return manager.getPopularCategories();
    }

    public ContentDataSet getRecommendedContent() throws SiriusXMException {
        return manager.getRecommendedContent();
    }

    public ChannelDataSet getFeaturedChannels() throws SiriusXMException {
        return manager.getFeaturedChannels();
    }

    public StatusLogger getListener() {
        return manager.getListener();
    }

    public long getElapsedTime() { return manager.getElapsedTime(); }

    public PlayerError playLive() {
        return manager.playLive();
    }

    public String getCurrentArtistName() {
        return manager.getCurrentArtistName();
    }

    public String getCurrentSongName() {
        return manager.getCurrentSongName();
    }

    public Object getCurrentMetadata() {
        return manager.getCurrentMetadata();
    }

    public String getRecommendedIds(AssetType assetType) {
        return manager.getRecommendedIds(assetType);
    }

    public long getRefreshInterval() {
        return manager.getRefreshInterval();
    }

    public boolean isProductionEnvironment() {
        return manager.isProductionEnvironment();
    }

    public String getUserName() {
        return manager.getUserName();
    }
}

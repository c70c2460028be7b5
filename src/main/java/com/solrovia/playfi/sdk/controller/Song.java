package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;

/**
 * A track as a zone plays it: where it streams from, what it is, and the service container
 * (station, playlist, album) that it was started from.
 */
public class Song implements Serializable {

	private String songURI;
	private String containerName;
	private String containerId;
	private String userName;
	private String songName;
	private String artistName;
	private String albumName;
	private String albumArtURI;
	private String albumId;
	private String artistId;
	private String genreName;
	private String genreId;
	private String contentType;
	private String extra;
	private String folderURI;
	private String fileFormat;
	private int sampleRate;
	private int bitDepth;
	private int bitRate;
	private int numberOfTracks;
	/** The song's place in the playlist that it was read from (1 for the first), 0 outside a playlist. */
	private int playOrder;

	/** A track whose values its subclass (a music service's track) provides. */
	public Song() {
	}

	public Song(String songURI, String containerName, String containerId, String userName, String songName,
			String artistName, String albumName, String albumArtURI) {
		this.songURI = songURI;
		this.containerName = containerName;
		this.containerId = containerId;
		this.userName = userName;
		this.songName = songName;
		this.artistName = artistName;
		this.albumName = albumName;
		this.albumArtURI = albumArtURI;
	}

	/** A local track: its name, album, artist, art, genre, album id, folder, length, container and URI. */
	public Song(String songName, String albumName, String artistName, String albumArtURI, String genreName,
			String albumId, String folderURI, long duration, String containerName, String songURI) {
		this(songURI, containerName, "", "", songName, artistName, albumName, albumArtURI);
		this.genreName = genreName;
		this.albumId = albumId;
		this.folderURI = folderURI;
	}

	public String getSongURI() {
		return songURI;
	}

	public String getContainerName() {
		return containerName;
	}

	public String getContainerId() {
		return containerId;
	}

	public String getUserName() {
		return userName;
	}

	public String getSongName() {
		return songName;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getAlbumArtURI() {
		return albumArtURI;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getArtistId() {
		return artistId;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	/** @return the number of tracks that an entry standing for a group (an artist, an album) holds */
	public int getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(int playOrder) {
		this.playOrder = playOrder;
	}

	public int getNumberOfTracks() {
		return numberOfTracks;
	}

	public void setNumberOfTracks(int numberOfTracks) {
		this.numberOfTracks = numberOfTracks;
	}

	public String getGenreName() {
		return genreName;
	}

	public String getGenreId() {
		return genreId;
	}

	public String getContentType() {
		return contentType;
	}

	public String getExtra() {
		return extra;
	}

	public String getFolderURI() {
		return folderURI;
	}

	public void setGenreId(String genreId) {
		this.genreId = genreId;
	}

	/** @return the audio format of the track's file, e.g. "FLAC" */
	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	/** @return the sample rate in Hz */
	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getBitDepth() {
		return bitDepth;
	}

	public void setBitDepth(int bitDepth) {
		this.bitDepth = bitDepth;
	}

	/** @return the bit rate in kbit/s */
	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	@Override
	public String toString() {
		return songName + " - " + artistName + " (" + songURI + ")";
	}
}

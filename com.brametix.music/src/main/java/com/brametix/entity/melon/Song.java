/*
 * Holds one Melon song with its artists. removeHtmlTag cleans the song texts and then each Artist
 * in artistList, and getArtistDisplayName and toString build display text from that list.
 * MelonHelper.songInfoCopy copies a detailed Song into a listed one and sets detail. It replaces
 * artistList only when the source's list is non-empty.
 */
package com.brametix.entity.melon;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A Melon song. Gson fills it from search results (songList) and album discs (cdSongList) by
 * these field names; detail is set once the song detail has been read.
 */
public class Song {
	private String songId = "";
	private String songName = "";
	private String albumId = "";
	private String albumName = "";
	private String albumImgPath = "";
	/**
	 * Starts empty so removeHtmlTag and getArtistDisplayName can iterate when the JSON has no
	 * list. setArtistList stores the given list object itself, so after songInfoCopy both songs
	 * share one list and its Artist objects.
	 */
	private List<Artist> artistList = new ArrayList<>();
	private String issueDate = "";
	private String diskNo = "";
	private String trackNo = "";
	private String songGnr = "";
	private String lyric = "";
	private int playTime;
	private boolean titleSong;
	private boolean detail;

	/** Strips HTML markup from the texts; line breaks of the lyric are kept. */
	public void removeHtmlTag() {
		songName = MelonHelper.stripHtml(songName);
		albumName = MelonHelper.stripHtml(albumName);
		songGnr = MelonHelper.stripHtml(songGnr);
		// Line breaks become "\n" before stripHtml, which would otherwise delete them along with
		// the other tags. The (?i) flag also catches "<BR>" and "<br />", so "a<br/>b" gives
		// "a\nb".
		lyric = MelonHelper.stripHtml(lyric.replaceAll("(?i)<br\\s*/?>", "\n"));
		artistList.forEach(Artist::removeHtmlTag);
	}

	/** The artist names, comma-separated. */
	public String getArtistDisplayName() {
		// Names "A" and "B" give "A, B"; an empty list gives "".
		return artistList.stream().map(Artist::getArtistName).collect(Collectors.joining(", "));
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumImgPath() {
		return albumImgPath;
	}

	public void setAlbumImgPath(String albumImgPath) {
		this.albumImgPath = albumImgPath;
	}

	public List<Artist> getArtistList() {
		return artistList;
	}

	public void setArtistList(List<Artist> artistList) {
		this.artistList = artistList;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getDiskNo() {
		return diskNo;
	}

	public void setDiskNo(String diskNo) {
		this.diskNo = diskNo;
	}

	public String getTrackNo() {
		return trackNo;
	}

	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
	}

	public String getSongGnr() {
		return songGnr;
	}

	public void setSongGnr(String songGnr) {
		this.songGnr = songGnr;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public boolean isTitleSong() {
		return titleSong;
	}

	public void setTitleSong(boolean titleSong) {
		this.titleSong = titleSong;
	}

	public boolean isDetail() {
		return detail;
	}

	public void setDetail(boolean detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		// For example "Song - A, B"; with no artists the text ends in " - ".
		return songName + " - " + getArtistDisplayName();
	}
}

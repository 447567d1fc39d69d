/*
 * Melon album record that is cleaned and extended after it is read. removeHtmlTag strips markup
 * from the texts taken from search results. addArtist and addAllSong append to lists that start
 * empty, so getArtistNames and toString work before any detail data is added. The plain setters
 * store their values as given, with no null handling.
 */
package com.brametix.entity.melon;

import com.brametix.entity.AMEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A Melon album. Gson fills it from search results (albumList) by these field names;
 * MelonAlbumSearch.detail adds the artist and the songs of all discs.
 */
public class Album extends AMEntity {
	private String albumId = "";
	private String albumName = "";
	private String albumImgPath = "";
	private String issueDate = "";
	private String albumGnr = "";
	private List<Artist> artistList = new ArrayList<>();
	private List<Song> songList = new ArrayList<>();
	private int diskCnt;
	private String songId = "";
	private String songName = "";

	/** Strips HTML markup from the texts. */
	public void removeHtmlTag() {
		// Only the name, the genre and the song name are stripped. The id, image path and issue
		// date stay as read.
		albumName = MelonHelper.stripHtml(albumName);
		albumGnr = MelonHelper.stripHtml(albumGnr);
		songName = MelonHelper.stripHtml(songName);
		// Each artist then cleans its own texts.
		artistList.forEach(Artist::removeHtmlTag);
	}

	public void addArtist(Artist artist) {
		artistList.add(artist);
	}

	public void addAllSong(List<Song> songs) {
		// The songs are appended, so adding the same songs twice lists them twice.
		songList.addAll(songs);
	}

	/** The artist names, comma-separated. */
	public String getArtistNames() {
		// Artists A and B give "A, B". An album with no artists gives "".
		return artistList.stream().map(Artist::getArtistName).collect(Collectors.joining(", "));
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

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public void setAlbumGnr(String albumGnr) {
		this.albumGnr = albumGnr;
	}

	public List<Song> getSongList() {
		// The live list is returned, so changes made by the caller change the album's songs.
		return songList;
	}

	public void setDiskCnt(int diskCnt) {
		this.diskCnt = diskCnt;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	@Override
	public String toString() {
		// With no artists this reads "name - ".
		return albumName + " - " + getArtistNames();
	}
}

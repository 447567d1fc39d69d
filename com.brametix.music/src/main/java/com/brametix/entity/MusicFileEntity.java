/*
 * Carries one music file's tags and display values. The artists live in entList as {id, name}
 * arrays and the genres in categoryList. getEntName and getCategory build their JSON from these
 * lists on each call, and the string setters rebuild the lists. Verification works in two steps:
 * setUpdatingValidTag fills the v-fields from a Melon song and checks the row, and copyVTagForSave
 * later moves the non-empty proposals into the tags and resets them. The embedded cover is read
 * lazily and cached. Equality and hashing use the file path alone.
 */
package com.brametix.entity;

import static com.brametix.util.StringUtils.nz;

import com.brametix.entity.melon.Artist;
import com.brametix.entity.melon.Song;
import com.brametix.model.helper.MusicTagHelper;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A music file with its tags. The artists are kept as (id, name) pairs and the genres as names;
 * getEntName/getCategory give them in the JSON form AMJsonHelper writes (as stored), and the
 * setters take a list, that JSON or plain comma-separated text. The v-fields hold the tags
 * proposed by tag verification until copyVTagForSave.
 */
public class MusicFileEntity extends MediaFileEntity {
	private String title = "";
	/**
	 * Each element is {id, name}, where index 0 holds the id and index 1 the name. Both setEntName
	 * overloads replace the whole list rather than adding to it.
	 */
	private List<String[]> entList = new ArrayList<>();
	private String entId = "";
	private String albumId = "";
	private String albumName = "";
	private String trackId = "";
	private String trackNo = "";
	private String diskNo = "";
	private String releasedDate = "";
	private List<String> categoryList = new ArrayList<>();
	private String composer = "";
	private String comment = "";
	private String lyric = "";
	private String coverUrl = "";
	/**
	 * The cover is null until it is set or until getCover loads it from the file.
	 */
	private byte[] cover;
	/**
	 * A value above 0 tells getCover that the file has an embedded cover worth reading.
	 */
	private int coverSize;
	private int netRate;
	private String bitRate = "";
	private String format = "";
	private int trackLength;

	private int musicTableColIndex;
	private String newFileName = "";
	private String newFilePath = "";
	private boolean updatable;

	private String vTitle = "";
	private String vEntName = "";
	/**
	 * Holds the song's artists as id/name JSON. copyVTagForSave prefers it over vEntName because
	 * it keeps the artist ids.
	 */
	private String vEntJson = "";
	private String vAlbumName = "";
	private String vTrackNo = "";
	private String vDiskNo = "";
	private String vReleasedDate = "";
	private String vCategory = "";
	private String vTrackId = "";
	private String vAlbumId = "";
	private String vEntId = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = nz(title);
	}

	/** The artists as stored: ["name",...] or, when any id is known, [{"id":..,"name":..},...]. */
	public String getEntName() {
		// One non-empty id is enough to switch to the id/name form. For example, [{"", "A"},
		// {"12", "B"}] is written with both entries as objects, and A's id stays "".
		boolean hasId = entList.stream().anyMatch(p -> !p[0].isEmpty());
		if (!hasId) {
			return AMJsonHelper.toJson(getEntNameList());
		}
		List<Artist> artists = new ArrayList<>();
		for (String[] p : entList) {
			artists.add(new Artist(p[0], p[1]));
		}
		return AMJsonHelper.toJsonArtistIdName(artists);
	}

	public void setEntName(String entName) {
		// Whatever the text holds, AMJsonHelper.parseIdNames produces the new pair list.
		entList = AMJsonHelper.parseIdNames(entName);
	}

	public void setEntName(List<String> names) {
		entList = new ArrayList<>();
		if (names != null) {
			for (String name : names) {
				if (name != null && !name.trim().isEmpty()) {
					// Names are trimmed, and null or blank names are dropped. For example, [" A ",
					// "", null] gives the single pair {"", "A"}. Because its id is empty,
					// getEntName then writes the plain name array.
					entList.add(new String[] { "", name.trim() });
				}
			}
		}
	}

	/** The artist names. */
	public List<String> getEntNameList() {
		List<String> names = new ArrayList<>();
		for (String[] p : entList) {
			names.add(p[1]);
		}
		return names;
	}

	/** The artists as {id, name} pairs (the id may be ""). */
	public List<String[]> getEntIdNameList() {
		// Only the list is copied. The String[] pairs are the same objects as in entList.
		return new ArrayList<>(entList);
	}

	public String getEntNameDisplay() {
		// With no artists the result is "".
		return String.join(", ", getEntNameList());
	}

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = nz(entId);
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = nz(albumId);
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = nz(albumName);
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = nz(trackId);
	}

	public String getTrackNo() {
		return trackNo;
	}

	public void setTrackNo(String trackNo) {
		this.trackNo = nz(trackNo);
	}

	public String getDiskNo() {
		return diskNo;
	}

	public void setDiskNo(String diskNo) {
		this.diskNo = nz(diskNo);
	}

	public String getReleasedDate() {
		return releasedDate;
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = nz(releasedDate);
	}

	/** The genres as stored: a JSON array of names. */
	public String getCategory() {
		// The JSON is rebuilt from categoryList on each call, so it always matches the current
		// list.
		return AMJsonHelper.toJson(categoryList);
	}

	public void setCategory(String category) {
		categoryList = AMJsonHelper.parseNames(category);
	}

	public List<String> getCategoryList() {
		// The copy keeps callers from adding to or removing from the stored genres.
		return new ArrayList<>(categoryList);
	}

	public String getCategoryDisplay() {
		return String.join(", ", categoryList);
	}

	public String getComposer() {
		return composer;
	}

	public void setComposer(String composer) {
		this.composer = nz(composer);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = nz(comment);
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = nz(lyric);
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = nz(coverUrl);
	}

	/** The embedded cover, read from the file on first use when the file has one. */
	public byte[] getCover() {
		// The file is read only when no bytes are held, a cover was reported (coverSize > 0) and
		// the file exists. The result is kept in cover, so later calls skip the read.
		// setCover(null) lets the next call read the file again.
		if (cover == null && coverSize > 0 && isExist()) {
			cover = MusicTagHelper.getCoverBytes(getFilePath());
		}
		return cover;
	}

	public void setCover(byte[] cover) {
		this.cover = cover;
	}

	public int getCoverSize() {
		return coverSize;
	}

	public void setCoverSize(int coverSize) {
		this.coverSize = coverSize;
	}

	public int getNetRate() {
		return netRate;
	}

	public void setNetRate(int netRate) {
		this.netRate = netRate;
	}

	public String getBitRate() {
		return bitRate;
	}

	public void setBitRate(String bitRate) {
		this.bitRate = nz(bitRate);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = nz(format);
	}

	public int getTrackLength() {
		return trackLength;
	}

	public void setTrackLength(int trackLength) {
		this.trackLength = trackLength;
	}

	/** The track length as m:ss. */
	public String getTrackLengthStr() {
		// The 1000L factor makes the product a long, so large values do not overflow int. For
		// example, 215 becomes 215000L.
		return TimeUtils.musicFormatTime(trackLength * 1000L);
	}

	public int getMusicTableColIndex() {
		return musicTableColIndex;
	}

	public void setMusicTableColIndex(int musicTableColIndex) {
		this.musicTableColIndex = musicTableColIndex;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = nz(newFileName);
	}

	public String getNewFilePath() {
		return newFilePath;
	}

	public void setNewFilePath(String newFilePath) {
		this.newFilePath = nz(newFilePath);
	}

	/** Checked in the table: the proposed tags are saved / the file may be moved. */
	public boolean getUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	/** Synced with a Melon song: track and album are identified. */
	public boolean isVerify() {
		// Both ids must be non-empty. A file with a trackId but no albumId counts as not verified.
		return !trackId.isEmpty() && !albumId.isEmpty();
	}

	/** Proposes the tags of the song (shown in the v-columns) and checks the row. */
	public void setUpdatingValidTag(Song song) {
		vTitle = nz(song.getSongName());
		// A song without an artist list is treated as having none. vEntId then becomes "".
		List<Artist> artists = song.getArtistList() == null ? new ArrayList<>() : song.getArtistList();
		vEntJson = AMJsonHelper.toJsonArtistIdName(artists);
		vEntName = song.getArtistDisplayName();
		// Only the first artist's id is proposed as the file's entId.
		vEntId = artists.isEmpty() ? "" : nz(artists.get(0).getArtistId());
		vAlbumName = nz(song.getAlbumName());
		vAlbumId = nz(song.getAlbumId());
		vTrackId = nz(song.getSongId());
		vTrackNo = nz(song.getTrackNo());
		vDiskNo = nz(song.getDiskNo());
		vReleasedDate = nz(song.getIssueDate());
		// The genre text is split on commas and joined again with ", ". copyVTagForSave later
		// parses this text back through setCategory.
		vCategory = String.join(", ", AMJsonHelper.getListByDelimiter(song.getSongGnr(), ","));
		// Checking the row marks the proposal for saving.
		updatable = true;
	}

	/** Copies the proposed tags into the tags, then clears the proposal and the check. */
	public void copyVTagForSave() {
		// Each proposal overwrites its tag only when it is non-empty. For example, vTrackNo ""
		// leaves trackNo "3" as it is.
		if (!vTitle.isEmpty()) title = vTitle;
		// The JSON form wins because it carries ids. setvEntName clears vEntJson, so a name edited
		// in the table is used instead.
		if (!vEntJson.isEmpty()) setEntName(vEntJson);
		else if (!vEntName.isEmpty()) setEntName(vEntName);
		if (!vEntId.isEmpty()) entId = vEntId;
		if (!vAlbumName.isEmpty()) albumName = vAlbumName;
		if (!vAlbumId.isEmpty()) albumId = vAlbumId;
		if (!vTrackId.isEmpty()) trackId = vTrackId;
		if (!vTrackNo.isEmpty()) trackNo = vTrackNo;
		if (!vDiskNo.isEmpty()) diskNo = vDiskNo;
		if (!vReleasedDate.isEmpty()) releasedDate = vReleasedDate;
		// The call goes through setCategory so that the joined text is parsed into categoryList
		// rather than stored as a string.
		if (!vCategory.isEmpty()) setCategory(vCategory);
		// All proposals are cleared, so a second call copies nothing and the row ends unchecked.
		vTitle = vEntName = vEntJson = vEntId = vAlbumName = vAlbumId = vTrackId = "";
		vTrackNo = vDiskNo = vReleasedDate = vCategory = "";
		updatable = false;
	}

	public String getvTitle() {
		return vTitle;
	}

	public void setvTitle(String vTitle) {
		this.vTitle = nz(vTitle);
	}

	public String getvEntName() {
		return vEntName;
	}

	public void setvEntName(String vEntName) {
		this.vEntName = nz(vEntName);
		// Clearing the JSON makes copyVTagForSave take this edited name instead of the artists
		// proposed by setUpdatingValidTag.
		this.vEntJson = "";
	}

	public String getvAlbumName() {
		return vAlbumName;
	}

	public void setvAlbumName(String vAlbumName) {
		this.vAlbumName = nz(vAlbumName);
	}

	public String getvTrackNo() {
		return vTrackNo;
	}

	public void setvTrackNo(String vTrackNo) {
		this.vTrackNo = nz(vTrackNo);
	}

	public void setvDiskNo(String vDiskNo) {
		this.vDiskNo = nz(vDiskNo);
	}

	public String getvReleasedDate() {
		return vReleasedDate;
	}

	public void setvReleasedDate(String vReleasedDate) {
		this.vReleasedDate = nz(vReleasedDate);
	}

	public String getvCategory() {
		return vCategory;
	}

	public void setvCategory(String vCategory) {
		this.vCategory = nz(vCategory);
	}

	@Override
	public boolean equals(Object obj) {
		// Two entities for the same path are equal even when their tags differ. This matches
		// hashCode, so sets and maps keep one entry per file.
		return obj instanceof MusicFileEntity && ((MusicFileEntity) obj).getFilePath().equals(getFilePath());
	}

	@Override
	public int hashCode() {
		return getFilePath().hashCode();
	}

	@Override
	public String toString() {
		return getFilePath();
	}
}

/*
 * Holds one Melon artist as plain strings, each defaulting to "". removeHtmlTag cleans the display
 * texts in place through MelonHelper.stripHtml. MelonHelper.artistCopy reads the getters to fill
 * an ArtistEntity, and it copies the values exactly as they are, so markup is only gone from the
 * entity if removeHtmlTag ran first.
 */
package com.brametix.entity.melon;

import com.brametix.entity.AMEntity;

/**
 * A Melon artist. Gson fills it from search results (artistList) and from songInfo.ARTISTLIST
 * by these field names.
 */
public class Artist extends AMEntity {
	/**
	 * Fields missing from the parsed JSON keep this "" default, because the no-argument
	 * constructor runs these initialisers.
	 */
	private String artistId = "";
	private String artistName = "";
	private String artistImgPath = "";
	private String actTypeName = "";
	private String sex = "";
	private String nationalityName = "";
	private String gnrNames = "";
	private String birthDay = "";
	private String deathDay = "";
	private String height = "";
	private String weight = "";
	private String bloodType = "";
	/**
	 * artistCopy keeps the first four digits of debutDay, or of groupDebutDay when debutDay has no
	 * digits: "2008.08.05" gives "2008", and "08" gives "".
	 */
	private String debutDay = "";
	private String groupDebutDay = "";
	private String repSongId = "";
	private String groupDebutSong = "";
	private String groupDebutSongId = "";
	private String artistRevw = "";

	public Artist() {
	}

	/**
	 * Sets only the id and name; every other field keeps its "" default.
	 */
	public Artist(String artistId, String artistName) {
		this.artistId = artistId;
		this.artistName = artistName;
	}

	/** Strips HTML markup from the texts. */
	public void removeHtmlTag() {
		// Only these five texts are cleaned; ids, the image path and dates are kept as given, and
		// a null field stays null. stripHtml drops tags before decoding entities and decodes &amp;
		// last, so "<b>A</b> &amp; B" becomes "A & B", while "&amp;lt;" becomes "&lt;", not "<".
		artistName = MelonHelper.stripHtml(artistName);
		actTypeName = MelonHelper.stripHtml(actTypeName);
		nationalityName = MelonHelper.stripHtml(nationalityName);
		gnrNames = MelonHelper.stripHtml(gnrNames);
		artistRevw = MelonHelper.stripHtml(artistRevw);
	}

	public String getArtistId() {
		return artistId;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getArtistImgPath() {
		return artistImgPath;
	}

	public void setArtistImgPath(String artistImgPath) {
		this.artistImgPath = artistImgPath;
	}

	public String getActTypeName() {
		return actTypeName;
	}

	public void setActTypeName(String actTypeName) {
		this.actTypeName = actTypeName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNationalityName() {
		return nationalityName;
	}

	public void setNationalityName(String nationalityName) {
		this.nationalityName = nationalityName;
	}

	public String getGnrNames() {
		return gnrNames;
	}

	public void setGnrNames(String gnrNames) {
		this.gnrNames = gnrNames;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public void setDeathDay(String deathDay) {
		this.deathDay = deathDay;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getDebutDay() {
		return debutDay;
	}

	public void setDebutDay(String debutDay) {
		this.debutDay = debutDay;
	}

	public String getGroupDebutDay() {
		return groupDebutDay;
	}

	public void setGroupDebutDay(String groupDebutDay) {
		this.groupDebutDay = groupDebutDay;
	}

	public void setRepSongId(String repSongId) {
		this.repSongId = repSongId;
	}

	public void setGroupDebutSong(String groupDebutSong) {
		this.groupDebutSong = groupDebutSong;
	}

	public void setGroupDebutSongId(String groupDebutSongId) {
		this.groupDebutSongId = groupDebutSongId;
	}

	public void setArtistRevw(String artistRevw) {
		this.artistRevw = artistRevw;
	}

	/**
	 * Returns only the name, so a list of artists prints as their names.
	 */
	@Override
	public String toString() {
		return artistName;
	}
}

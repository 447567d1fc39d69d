package com.brametix.entity;

import static com.brametix.util.StringUtils.nz;

/**
 * A music artist. Equal by id when both have one, else by name. The v-fields hold the verified
 * name, nation and gender that ArtistVerifySaveHandler saves for checked (updatable) rows.
 */
public class ArtistEntity extends EntEntity {
	private String gender = "";
	private String style = "";
	private String refUrl = "";
	private boolean updatable;
	private String vEntName = "";
	private String vEntNation = "";
	private String vGender = "";

	/** "M", "F" or "MF" (mixed); Melon's texts (남성/여성/혼성, male/female) are mapped to them. */
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = toGenderCode(gender);
	}

	/** The gender code (M, F, MF) of a gender text; another text as it is. */
	public static String toGenderCode(String text) {
		// The text is trimmed first. Korean texts are matched by their first letter, English ones
		// case-insensitively as whole words.
		String t = nz(text).trim();
		String l = t.toLowerCase();
		if (t.startsWith("혼") || l.equals("mf") || l.startsWith("mixed")) return "MF";
		if (t.startsWith("남") || l.equals("m") || l.equals("male")) return "M";
		if (t.startsWith("여") || l.equals("f") || l.equals("female")) return "F";
		// Unknown text is returned as it is, so getGenderDisplay shows it unchanged.
		return t;
	}

	public String getGenderDisplay() {
		switch (gender) {
		case "M":
			return "남성";
		case "F":
			return "여성";
		case "MF":
			return "혼성";
		default:
			return gender;
		}
	}

	public String getGroupDisplay() {
		return getEntGubunDisplay();
	}

	/** The genres of the artist. */
	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = nz(style);
	}

	public String getRefUrl() {
		return refUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = nz(refUrl);
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public String getvEntName() {
		return vEntName;
	}

	public String getvEntNation() {
		return vEntNation;
	}

	public void setvEntNation(String vEntNation) {
		this.vEntNation = nz(vEntNation);
	}

	public String getvGender() {
		return vGender;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ArtistEntity)) return false;
		ArtistEntity o = (ArtistEntity) obj;
		// When either side has an id, the ids decide. An artist with an id never equals one
		// without, even if the names match.
		if (!getEntId().isEmpty() || !o.getEntId().isEmpty()) return getEntId().equals(o.getEntId());
		return getEntName().equals(o.getEntName());
	}

	@Override
	public int hashCode() {
		// This must agree with equals. Equal artists either both have no id (so the name hash is
		// used) or have the same id (so the id hash is used).
		return getEntId().isEmpty() ? getEntName().hashCode() : getEntId().hashCode();
	}
}

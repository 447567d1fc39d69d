package com.brametix.entity;

import com.brametix.model.type.NationType;
import com.brametix.resource.AMImages;

import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

/**
 * A row of the artist table's nation or gender combo: a value of one artist property with the
 * number of artists that have it. getWhereCond adds the condition to the map that
 * ArtistDB.getArtistList(HashMap) reads.
 */
public class EntSearchTypeEntity {
	public static final String NATION = "entNation";
	public static final String GENDER = "gender";

	/** Number of artists with this value. */
	public int cnt;
	private final String key;
	private final String value;
	private final String display;

	/** key is NATION or GENDER; display is the shown text of value. */
	public EntSearchTypeEntity(String key, String value, String display, int cnt) {
		this.key = key;
		this.value = value;
		this.display = display;
		this.cnt = cnt;
	}

	public String getDisplayValue() {
		// For example, display "Korea" with cnt 12 gives "Korea (12)".
		return display + " (" + cnt + ")";
	}

	/** The nation flag or the gender image. */
	public Image getImage() {
		// Any key other than GENDER is looked up as a nation, so value must then be the Korean
		// nation name.
		return GENDER.equals(key) ? AMImages.getGender(value) : NationType.getFlagImageByKorName(value);
	}

	public HashMap<String, Object> getWhereCond(HashMap<String, Object> map) {
		// This writes into the caller's map and returns that same map. A later call with the same
		// key replaces the value.
		map.put(key, value);
		return map;
	}
}

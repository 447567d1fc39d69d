package com.brametix.entity.support;

import com.brametix.model.type.NationType;

import org.eclipse.swt.graphics.Image;

/**
 * A nation of the gallery's nation combo, with the number of artists. The first row of the
 * list is the "all nations" row (its name contains "국가", which the gallery reads as no filter).
 */
public class NationEntity {
	/**
	 * Name of the "all nations" row; getImage compares against it to show no flag.
	 */
	public static final String ALL = "-- 국가 --";

	private final String nationName;
	private final int cnt;

	public NationEntity(String nationName, int cnt) {
		// A null name is stored as "", which gets the neutral grey flag.
		this.nationName = nationName == null ? "" : nationName;
		this.cnt = cnt;
	}

	public String getNationName() {
		return nationName;
	}

	/** The flag of the nation; none for the "all nations" row. */
	public Image getImage() {
		return ALL.equals(nationName) ? null : NationType.getFlagImageByKorName(nationName);
	}
}

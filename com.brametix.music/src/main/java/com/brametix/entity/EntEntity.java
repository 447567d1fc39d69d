/*
 * Holds an entertainer's profile texts, image and two counters. String setters route through nz,
 * and setMyRate turns null into 0. The display getters derive text from the stored fields: the
 * name falls back to the Korean name, Y/N maps to a group or solo label, and the age is computed
 * from the birth day's digits. toString returns the display name, so lists and combos that print
 * the entity show that name.
 */
package com.brametix.entity;

import static com.brametix.util.StringUtils.nz;

import java.time.LocalDate;

/**
 * An entertainer (artist). myRate > 0 marks a favourite; workCnt is the number of music files.
 */
public class EntEntity extends AMEntity {
	private String entId = "";
	private String entName = "";
	private String entNameKor = "";
	private String entNation = "";
	private String groupYN = "";
	private String birthDay = "";
	private String debut = "";
	private String height = "";
	private String entImageUrl = "";
	/**
	 * The array passed to setEntImage is stored by reference, not copied.
	 */
	private byte[] entImage;
	/**
	 * Boxed so that callers can pass null. The setter stores 0 instead, and the field starts at 0,
	 * so getMyRate never returns null.
	 */
	private Integer myRate = 0;
	private int workCnt;

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = nz(entId);
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = nz(entName);
	}

	public String getEntNameKor() {
		return entNameKor;
	}

	public void setEntNameKor(String entNameKor) {
		this.entNameKor = nz(entNameKor);
	}

	public String getEntNameDisplay() {
		// An empty entName falls back to entNameKor. When both are empty the result is "".
		return entName.isEmpty() ? entNameKor : entName;
	}

	public String getEntNation() {
		return entNation;
	}

	public void setEntNation(String entNation) {
		this.entNation = nz(entNation);
	}

	/** Solo or group, as Melon names the act type ("솔로", "그룹", ...; "Y"/"N" also read). */
	public String getGroupYN() {
		return groupYN;
	}

	public void setGroupYN(String groupYN) {
		this.groupYN = nz(groupYN);
	}

	public String getEntGubunDisplay() {
		// Y and N are matched ignoring case, so "y" also shows "그룹".
		if ("Y".equalsIgnoreCase(groupYN)) return "그룹";
		if ("N".equalsIgnoreCase(groupYN)) return "솔로";
		// Other act types are shown as stored, for example "솔로". An empty value shows "-".
		return groupYN.isEmpty() ? "-" : groupYN;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = nz(birthDay);
	}

	/** Age in years from the birth day (its first four digits are the year); 0 when unknown. */
	public int getAge() {
		// Every non-digit is removed first, so separators in the birth day do not matter. A text
		// with fewer than four digits, such as "N/A" or "12", gives 0.
		String digits = birthDay.replaceAll("[^0-9]", "");
		if (digits.length() < 4) {
			return 0;
		}
		// Only the years are subtracted, with no month or day check, so before the birthday in the
		// current year the age is one higher.
		return LocalDate.now().getYear() - Integer.parseInt(digits.substring(0, 4));
	}

	/** The debut year. */
	public String getDebut() {
		return debut;
	}

	public void setDebut(String debut) {
		this.debut = nz(debut);
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = nz(height);
	}

	public String getEntImageUrl() {
		return entImageUrl;
	}

	public void setEntImageUrl(String entImageUrl) {
		this.entImageUrl = nz(entImageUrl);
	}

	public byte[] getEntImage() {
		return entImage;
	}

	public void setEntImage(byte[] entImage) {
		this.entImage = entImage;
	}

	public Integer getMyRate() {
		return myRate;
	}

	public void setMyRate(Integer myRate) {
		this.myRate = myRate == null ? 0 : myRate;
	}

	public int getWorkCnt() {
		return workCnt;
	}

	public void setWorkCnt(int workCnt) {
		this.workCnt = workCnt;
	}

	@Override
	public String toString() {
		return getEntNameDisplay();
	}
}

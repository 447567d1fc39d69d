package com.brametix.entity;

/**
 * A studio (label); myRate > 0 marks a favourite.
 */
public class StudioEntity {
	private String studioName = "";
	private int myRate;

	public String getStudioName() {
		return studioName;
	}

	public int getMyRate() {
		return myRate;
	}

	/**
	 * StudioDB.updateFavStudio writes this value to STUDIO.MY_RATE.
	 */
	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}
}

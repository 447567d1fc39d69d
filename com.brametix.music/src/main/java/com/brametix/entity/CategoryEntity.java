package com.brametix.entity;

/**
 * A genre found in the music files: its name, number of files and rate (> 0 = favourite).
 * myTagType marks a user-made tag (deletable); genres of the files are not.
 */
public class CategoryEntity extends AMEntity {
	private String categoryName = "";
	private int cnt;
	private int myRate;
	private boolean myTagType;

	public CategoryEntity(String categoryName) {
		setCategoryName(categoryName);
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		// A null name is stored as "" so toString never prints "null".
		this.categoryName = categoryName == null ? "" : categoryName;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public int getMyRate() {
		return myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	public boolean isMyTagType() {
		return myTagType;
	}

	@Override
	public String toString() {
		// For example, "Rock (12)".
		return categoryName + " (" + cnt + ")";
	}
}

package com.brametix.model.sort.type;

/**
 * Sort orders of the artist gallery; toString is the combo text.
 */
public enum ArtistSortType {
	/**
	 * toString returns the Korean label, so matching a combo text must compare with the label, not
	 * name().
	 */
	WorkCnt("곡수"), Name("이름"), MyRate("평점"), Debut("데뷔");

	private final String label;

	ArtistSortType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}

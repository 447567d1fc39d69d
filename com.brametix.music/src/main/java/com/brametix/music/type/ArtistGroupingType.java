/*
 * Lists the ways artists can be grouped; each constant carries a display label that toString
 * returns, and only Nation has an icon.
 */
package com.brametix.music.type;

import com.brametix.resource.AMImages;

import org.eclipse.swt.graphics.Image;

public enum ArtistGroupingType {
	Nation("국가")
	,EntType("구분")
	,MyRate("평가점수")
	,Height("키")
	,Age("나이")
	,Debut("데뷔년도")
	,None("None")
	;
	private final String label;

	/**
	 * No constant uses this constructor; with a null label, toString would fall back to the
	 * constant name.
	 */
	private ArtistGroupingType() {
        this(null);
    }
	
	private ArtistGroupingType(final String label) {
        this.label = label;
    }
	
	@Override
	public String toString() {
        return this.label == null ? super.toString() : this.label;
    }
	
	public Image getImage() {
        if (this == ArtistGroupingType.Nation) {
            return AMImages.Nation.getImage();
        }
        
        return null;
    }
}

/*
 * Saves one studio's rate with a MERGE keyed on STUDIO_NAME, so a known studio's row is updated
 * and an unknown name is inserted.
 */
package com.brametix.dbs;

import com.brametix.entity.StudioEntity;

/**
 * The studios' rates (table STUDIO).
 */
public class StudioDB {

	public void updateFavStudio(StudioEntity studio) {
		// The two values bind in order to the two placeholders: the studio name first, then its
		// rate.
		AMDB.updateUnchecked("MERGE INTO STUDIO (STUDIO_NAME, MY_RATE) KEY(STUDIO_NAME) VALUES (?, ?)",
				studio.getStudioName(), studio.getMyRate());
	}
}

package com.brametix.core.service;

import com.brametix.entity.AMEntity;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Shows and hides the program's parts (in the active window).
 */
public interface IAMPartService {
	/** Shows the part made from the descriptor (created into the stack if it does not exist yet). */
	void showPart(String descriptorId, String partStackId, int percent);

	/** Shows the part with this id (or made from the descriptor with this id); activate or only bring to top. */
	void showPart(String partId, boolean activate);

	/** Hides the part with this id; remove also takes it out of the model. */
	void hidePart(String partId, boolean remove);

	/** Shows the part that lists the files of the entity (artist, genre, folder). */
	void showPart(AMEntity entity, boolean activate);

	/** Shows the parts that follow a selection made in the source part. */
	void showPart(MPart source, AMEntity entity);

	/**
	 * As showPart(source, entity), but activate gives the shown parts the focus instead of only
	 * bringing them up.
	 */
	void showPart(MPart source, AMEntity entity, boolean activate);
}

package com.brametix.nebula.gallery;

import org.eclipse.nebula.widgets.gallery.ListItemRenderer;

/**
 * The list renderer of the program's galleries: image on the left, the item's text lines beside
 * it.
 */
public class AMListItemRenderer extends ListItemRenderer {

	/**
	 * Keeps the nebula list renderer's defaults unchanged.
	 */
	public AMListItemRenderer() {
		super();
	}
}

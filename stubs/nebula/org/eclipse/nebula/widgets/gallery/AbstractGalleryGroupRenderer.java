// Stand-in for Nebula AbstractGalleryGroupRenderer (not served by any registry here): lays out and draws a gallery group.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract class AbstractGalleryGroupRenderer {

	/** The gallery this renderer is set on (set by Gallery.setGroupRenderer). */
	protected Gallery gallery;

	/** Height of the group's title row. */
	protected abstract int getTitleHeight(GC gc, GalleryItem group);

	/** Sets the bounds of the group's items below {@code top}; returns the height they take. */
	protected abstract int layoutItems(GalleryItem group, int width, int top);

	/** Draws the group's title row into r. */
	protected abstract void drawTitle(GC gc, GalleryItem group, Rectangle r);

	/** Lays the gallery out again after a setting changed. */
	protected void changed() {
		if (gallery != null && !gallery.isDisposed()) {
			gallery.changed();
		}
	}
}

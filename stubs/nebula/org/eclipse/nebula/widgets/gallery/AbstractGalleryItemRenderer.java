// Stand-in for Nebula AbstractGalleryItemRenderer (not served by any registry here): draws one gallery item.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public abstract class AbstractGalleryItemRenderer {

	static final String OVERLAY_BOTTOM_RIGHT = "org.eclipse.nebula.widget.gallery.bottomRightOverlay";
	static final String OVERLAY_BOTTOM_LEFT = "org.eclipse.nebula.widget.gallery.bottomLeftOverlay";

	/** The gallery this renderer is set on (set by Gallery.setItemRenderer). */
	protected Gallery gallery;

	/** Draws the item into r (content already scrolled); selected items get the selection colours. */
	protected abstract void draw(GC gc, GalleryItem item, Rectangle r, boolean selected);

	/** Fills the selection background and sets the text colour for an item. */
	protected void drawBackground(GC gc, GalleryItem item, Rectangle r, boolean selected) {
		if (selected) {
			gc.setBackground(gallery.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRoundRectangle(r.x, r.y, r.width, r.height, 8, 8);
			gc.setForeground(gallery.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		} else {
			if (item.getBackground() != null) {
				gc.setBackground(item.getBackground());
				gc.fillRectangle(r);
			}
			gc.setForeground(item.getForeground() != null ? item.getForeground() : gallery.getForeground());
		}
	}

	/** Draws the image scaled to fit (keeping its proportions) centred in the area; returns where it went. */
	protected Rectangle drawImage(GC gc, Image image, int x, int y, int w, int h) {
		if (image == null || image.isDisposed() || w <= 0 || h <= 0) {
			return null;
		}
		Rectangle ib = image.getBounds();
		double scale = Math.min(1.0, Math.min((double) w / ib.width, (double) h / ib.height));
		int dw = Math.max(1, (int) (ib.width * scale));
		int dh = Math.max(1, (int) (ib.height * scale));
		Rectangle dest = new Rectangle(x + (w - dw) / 2, y + (h - dh) / 2, dw, dh);
		gc.drawImage(image, 0, 0, ib.width, ib.height, dest.x, dest.y, dest.width, dest.height);
		return dest;
	}

	/** Draws the overlay images (an Image or Image[] in the two overlay data keys) in the area's bottom corners. */
	protected void drawOverlays(GC gc, GalleryItem item, Rectangle area) {
		Image[] right = overlay(item.getData(OVERLAY_BOTTOM_RIGHT));
		int x = area.x + area.width;
		for (int i = right.length - 1; i >= 0; i--) {
			Rectangle b = right[i].getBounds();
			x -= b.width;
			gc.drawImage(right[i], x, area.y + area.height - b.height);
		}
		x = area.x;
		for (Image img : overlay(item.getData(OVERLAY_BOTTOM_LEFT))) {
			Rectangle b = img.getBounds();
			gc.drawImage(img, x, area.y + area.height - b.height);
			x += b.width;
		}
	}

	private static Image[] overlay(Object data) {
		Image[] images = data instanceof Image ? new Image[] { (Image) data }
				: data instanceof Image[] ? (Image[]) data : new Image[0];
		return java.util.Arrays.stream(images).filter(i -> i != null && !i.isDisposed()).toArray(Image[]::new);
	}

	/** The text cut with "..." so that it fits into width pixels. */
	protected static String shorten(GC gc, String text, int width) {
		if (text == null || gc.textExtent(text).x <= width) {
			return text == null ? "" : text;
		}
		int end = text.length();
		while (end > 0 && gc.textExtent(text.substring(0, end) + "...").x > width) {
			end--;
		}
		return text.substring(0, end) + "...";
	}
}

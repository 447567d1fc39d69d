// Stand-in for Nebula DefaultGalleryItemRenderer (not served by any registry here): image above, text below.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer {

	@Override
	protected void draw(GC gc, GalleryItem item, Rectangle r, boolean selected) {
		drawBackground(gc, item, r, selected);
		gc.setFont(item.getFont());
		int th = gc.getFontMetrics().getHeight();
		String text = item.getText();
		int imageHeight = r.height - 4 - (text.isEmpty() ? 0 : th);
		Rectangle img = drawImage(gc, item.getImage(), r.x + 2, r.y + 2, r.width - 4, imageHeight);
		if (img != null) {
			drawOverlays(gc, item, img);
		}
		if (!text.isEmpty()) {
			String s = shorten(gc, text, r.width - 4);
			gc.drawString(s, r.x + (r.width - gc.textExtent(s).x) / 2, r.y + r.height - th - 2, true);
		}
	}
}

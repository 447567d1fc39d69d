// Stand-in for Nebula ListItemRenderer (not served by any registry here): image left, text and description lines right.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Text line 0 is drawn in the item colour, the further lines (setText(1..n, ...)) in the description colour. */
public class ListItemRenderer extends AbstractGalleryItemRenderer {

	private Color descriptionColor;

	public ListItemRenderer() {
	}

	public void setDescriptionColor(Color descriptionColor) {
		this.descriptionColor = descriptionColor;
	}

	@Override
	protected void draw(GC gc, GalleryItem item, Rectangle r, boolean selected) {
		drawBackground(gc, item, r, selected);
		int size = r.height - 4;
		int x = r.x + 2;
		if (item.getImage() != null) {
			Rectangle img = drawImage(gc, item.getImage(), x, r.y + 2, size, size);
			if (img != null) {
				drawOverlays(gc, item, img);
			}
			x += size + 6;
		}
		gc.setFont(item.getFont());
		int th = gc.getFontMetrics().getHeight();
		int width = r.x + r.width - x - 2;
		int y = r.y + 4;
		for (int i = 0; i < item.getTextCount() && y + th <= r.y + r.height; i++) {
			if (i == 1 && !selected && descriptionColor != null) {
				gc.setForeground(descriptionColor);
			}
			gc.drawString(shorten(gc, item.getText(i), width), x, y, true);
			y += th + 2;
		}
	}
}

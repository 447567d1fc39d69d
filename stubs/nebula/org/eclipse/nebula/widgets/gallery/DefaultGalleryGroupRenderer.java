// Stand-in for Nebula DefaultGalleryGroupRenderer (not served by any registry here): grid groups with a title row.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/** Title row: an expand arrow, the group image (at most maxImageWidth x maxImageHeight) and the text. */
public class DefaultGalleryGroupRenderer extends AbstractGridGroupRenderer {

	private int maxImageWidth = 16;
	private int maxImageHeight = 16;

	public void setMaxImageWidth(int maxImageWidth) {
		this.maxImageWidth = maxImageWidth;
		changed();
	}

	public void setMaxImageHeight(int maxImageHeight) {
		this.maxImageHeight = maxImageHeight;
		changed();
	}

	@Override
	protected int getTitleHeight(GC gc, GalleryItem group) {
		gc.setFont(group.getFont());
		int h = gc.getFontMetrics().getHeight();
		if (group.getImage() != null) {
			h = Math.max(h, maxImageHeight);
		}
		return h + 6;
	}

	@Override
	protected void drawTitle(GC gc, GalleryItem group, Rectangle r) {
		Color bg = group.getBackground() != null ? group.getBackground()
				: gallery.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		Color fg = group.getForeground() != null ? group.getForeground() : gallery.getForeground();
		gc.setBackground(bg);
		gc.fillRectangle(r);
		gc.setForeground(fg);
		gc.setBackground(fg);
		int cy = r.y + r.height / 2;
		int x = r.x + 6;
		// expand arrow: pointing down when expanded, right when collapsed
		if (group.isExpanded()) {
			gc.fillPolygon(new int[] { x, cy - 2, x + 8, cy - 2, x + 4, cy + 3 });
		} else {
			gc.fillPolygon(new int[] { x + 2, cy - 4, x + 7, cy, x + 2, cy + 4 });
		}
		x += 14;
		Image image = group.getImage();
		if (image != null) {
			Rectangle ib = image.getBounds();
			double scale = Math.min(1.0, Math.min((double) maxImageWidth / ib.width, (double) maxImageHeight / ib.height));
			int w = Math.max(1, (int) (ib.width * scale));
			int h = Math.max(1, (int) (ib.height * scale));
			gc.drawImage(image, 0, 0, ib.width, ib.height, x, cy - h / 2, w, h);
			x += w + 4;
		}
		gc.setFont(group.getFont());
		int th = gc.getFontMetrics().getHeight();
		gc.drawString(AbstractGalleryItemRenderer.shorten(gc, group.getText(), r.x + r.width - x - 4), x, cy - th / 2, true);
	}
}

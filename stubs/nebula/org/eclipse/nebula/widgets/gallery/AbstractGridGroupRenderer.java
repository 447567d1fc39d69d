// Stand-in for Nebula AbstractGridGroupRenderer (not served by any registry here): places a group's items in a grid.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Items of itemWidth x itemHeight in as many columns as fit, at least minMargin apart; with auto
 * margin the spare width is spread evenly between the columns.
 */
public abstract class AbstractGridGroupRenderer extends AbstractGalleryGroupRenderer {

	protected int itemWidth = 80;
	protected int itemHeight = 80;
	protected int minMargin = 4;
	protected boolean autoMargin;

	public void setItemWidth(int itemWidth) {
		this.itemWidth = Math.max(1, itemWidth);
		changed();
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = Math.max(1, itemHeight);
		changed();
	}

	public void setMinMargin(int minMargin) {
		this.minMargin = Math.max(0, minMargin);
		changed();
	}

	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
		changed();
	}

	@Override
	protected int layoutItems(GalleryItem group, int width, int top) {
		int count = group.items.size();
		if (count == 0) {
			return 0;
		}
		int cols = Math.max(1, (width - minMargin) / (itemWidth + minMargin));
		int margin = minMargin;
		if (autoMargin && cols > 1) {
			margin = Math.max(minMargin, (width - cols * itemWidth) / (cols + 1));
		}
		for (int i = 0; i < count; i++) {
			int col = i % cols;
			int row = i / cols;
			group.items.get(i).bounds = new Rectangle(margin + col * (itemWidth + margin),
					top + minMargin + row * (itemHeight + minMargin), itemWidth, itemHeight);
		}
		int rows = (count + cols - 1) / cols;
		return minMargin + rows * (itemHeight + minMargin);
	}
}

// Stand-in for Nebula GalleryItem (not served by any registry here): a group (top-level) or an item of a Gallery.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * A top-level item is a group with a title row; its children are the items drawn in the group's
 * grid. Text line 0 is the item's text, further lines are set with setText(int, String).
 */
public class GalleryItem extends Item {

	final Gallery gallery;
	final GalleryItem parentItem;
	final List<GalleryItem> items = new ArrayList<>();
	private final List<String> texts = new ArrayList<>();
	private Font font;
	private Color background;
	private Color foreground;
	boolean expanded;
	/** Bounds in content coordinates, set by the gallery's layout; null while hidden. */
	Rectangle bounds;

	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		gallery = parent;
		parentItem = null;
		parent.items.add(this);
		gallery.changed();
	}

	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		gallery = parent.gallery;
		parentItem = parent;
		parent.items.add(this);
		gallery.changed();
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	public void setText(String string) {
		setText(0, string);
	}

	public void setText(int index, String string) {
		checkWidget();
		if (string == null) {
			string = "";
		}
		while (texts.size() <= index) {
			texts.add("");
		}
		texts.set(index, string);
		if (index == 0) {
			super.setText(string);
		}
		gallery.changed();
	}

	public String getText(int index) {
		checkWidget();
		return index < texts.size() ? texts.get(index) : "";
	}

	/** Number of text lines set (at least the main text). */
	int getTextCount() {
		return Math.max(1, texts.size());
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		gallery.changed();
	}

	public void setFont(Font font) {
		checkWidget();
		this.font = font;
		gallery.changed();
	}

	/** The item's font, or the gallery's when none was set. */
	public Font getFont() {
		checkWidget();
		return font != null ? font : gallery.getFont();
	}

	public void setBackground(Color color) {
		checkWidget();
		background = color;
		gallery.changed();
	}

	/**
	 * Gives null when no colour was set in this stub; the Nebula item falls back to the gallery's
	 * colour. The renderers here rely on the null.
	 */
	public Color getBackground() {
		return background;
	}

	public void setForeground(Color color) {
		checkWidget();
		foreground = color;
		gallery.changed();
	}

	/**
	 * Null when unset in this stub, unlike the Nebula item, which falls back to the gallery's
	 * foreground.
	 */
	public Color getForeground() {
		return foreground;
	}

	public void setExpanded(boolean expanded) {
		checkWidget();
		this.expanded = expanded;
		gallery.changed();
	}

	boolean isExpanded() {
		return expanded;
	}

	public GalleryItem getParentItem() {
		return parentItem;
	}

	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	public int indexOf(GalleryItem item) {
		return items.indexOf(item);
	}

	public void remove(int index) {
		items.get(index).dispose();
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GalleryItem child : getItems()) {
			child.dispose();
		}
		if (parentItem != null) {
			parentItem.items.remove(this);
		} else {
			gallery.items.remove(this);
		}
		gallery.selection.remove(this);
		super.dispose();
		gallery.changed();
	}
}

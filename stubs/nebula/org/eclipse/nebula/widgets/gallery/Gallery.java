// Stand-in for Nebula Gallery (not served by any registry here): a scrolling canvas of groups and their items in a grid.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Top-level items are groups (a title row, click toggles expansion); their items are laid out by
 * the group renderer and painted by the item renderer. Click selects, Ctrl-click (SWT.MULTI) adds
 * or removes, the arrow keys move the selection; each change fires SWT.Selection.
 */
public class Gallery extends Canvas {

	final List<GalleryItem> items = new ArrayList<>();
	final Set<GalleryItem> selection = new LinkedHashSet<>();
	private AbstractGalleryGroupRenderer groupRenderer;
	private AbstractGalleryItemRenderer itemRenderer;
	private boolean dirty = true;
	private int contentHeight;
	private GalleryItem focusItem;

	/**
	 * Style bits other than SWT.MULTI are only passed on to Canvas in this stub. The Nebula
	 * Gallery also reads SWT.H_SCROLL to lay its groups out horizontally, and SWT.VIRTUAL to fill
	 * items through SWT.SetData events; this stub does neither.
	 */
	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		setGroupRenderer(new DefaultGalleryGroupRenderer());
		setItemRenderer(new DefaultGalleryItemRenderer());
		addListener(SWT.Paint, this::paint);
		addListener(SWT.Resize, e -> changed());
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.KeyDown, this::keyDown);
		addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
				e.doit = false;
			}
		});
		addListener(SWT.Dispose, e -> {
			for (GalleryItem item : getItems()) {
				item.dispose();
			}
		});
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, e -> redraw());
		}
	}

	public void setGroupRenderer(AbstractGalleryGroupRenderer renderer) {
		groupRenderer = renderer;
		renderer.gallery = this;
		changed();
	}

	public void setItemRenderer(AbstractGalleryItemRenderer renderer) {
		itemRenderer = renderer;
		renderer.gallery = this;
		changed();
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

	public void removeAll() {
		for (GalleryItem item : getItems()) {
			item.dispose();
		}
		selection.clear();
		focusItem = null;
	}

	public GalleryItem[] getSelection() {
		checkWidget();
		selection.removeIf(GalleryItem::isDisposed);
		return selection.toArray(new GalleryItem[0]);
	}

	/** Sets the selection without firing an event. */
	public void setSelection(GalleryItem[] newSelection) {
		checkWidget();
		selection.clear();
		for (GalleryItem item : newSelection) {
			if (item != null && !item.isDisposed()) {
				selection.add(item);
			}
		}
		focusItem = null;
		for (GalleryItem item : selection) {
			focusItem = item;
		}
		redraw();
	}

	/** Marks the layout stale and repaints. */
	void changed() {
		if (isDisposed()) {
			return;
		}
		dirty = true;
		redraw();
	}

	private void layoutItems(GC gc) {
		int width = getClientArea().width;
		int y = 0;
		for (GalleryItem group : items) {
			int th = groupRenderer.getTitleHeight(gc, group);
			group.bounds = new Rectangle(0, y, width, th);
			y += th;
			if (group.expanded) {
				y += groupRenderer.layoutItems(group, width, y);
			} else {
				for (GalleryItem child : group.items) {
					child.bounds = null;
				}
			}
		}
		contentHeight = y;
		dirty = false;
		// Only the vertical bar is ever sized or read here, so a gallery made with SWT.H_SCROLL
		// still stacks its groups top to bottom, unlike the Nebula Gallery, which scrolls sideways
		// in that mode.
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int page = Math.max(1, getClientArea().height);
			bar.setValues(Math.min(bar.getSelection(), Math.max(0, contentHeight - page)), 0,
					Math.max(contentHeight, page), page, 20, page);
			bar.setVisible(contentHeight > page);
		}
	}

	private int scrollY() {
		ScrollBar bar = getVerticalBar();
		return bar == null ? 0 : bar.getSelection();
	}

	private void ensureLayout() {
		if (dirty) {
			GC gc = new GC(this);
			try {
				layoutItems(gc);
			} finally {
				gc.dispose();
			}
		}
	}

	private void paint(Event e) {
		GC gc = e.gc;
		if (dirty) {
			layoutItems(gc);
		}
		int dy = scrollY();
		Rectangle clip = new Rectangle(e.x, e.y + dy, e.width, e.height);
		for (GalleryItem group : items) {
			if (group.bounds.intersects(clip)) {
				Rectangle r = group.bounds;
				groupRenderer.drawTitle(gc, group, new Rectangle(r.x, r.y - dy, r.width, r.height));
			}
			if (!group.expanded) {
				continue;
			}
			for (GalleryItem item : group.items) {
				if (item.bounds != null && item.bounds.intersects(clip)) {
					Rectangle r = item.bounds;
					gc.setForeground(getForeground());
					gc.setBackground(getBackground());
					itemRenderer.draw(gc, item, new Rectangle(r.x, r.y - dy, r.width, r.height), selection.contains(item));
				}
			}
		}
	}

	/** The group (title row) or item at a point of the client area, or null. */
	private GalleryItem itemAt(int x, int y) {
		ensureLayout();
		y += scrollY();
		for (GalleryItem group : items) {
			if (group.bounds.contains(x, y)) {
				return group;
			}
			if (group.expanded) {
				for (GalleryItem item : group.items) {
					if (item.bounds != null && item.bounds.contains(x, y)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	private void mouseDown(Event e) {
		setFocus();
		GalleryItem hit = itemAt(e.x, e.y);
		if (hit != null && hit.parentItem == null) {
			if (e.button == 1) {
				hit.setExpanded(!hit.expanded);
			}
			return;
		}
		if (hit == null) {
			if (e.button == 1 && !selection.isEmpty()) {
				selection.clear();
				focusItem = null;
				redraw();
			}
			return;
		}
		if (e.button == 1 && (e.stateMask & SWT.MOD1) != 0 && (getStyle() & SWT.MULTI) != 0) {
			if (!selection.remove(hit)) {
				selection.add(hit);
			}
		} else if (e.button == 1 || !selection.contains(hit)) {
			selection.clear();
			selection.add(hit);
		}
		focusItem = hit;
		redraw();
		fireSelection(hit);
	}

	private void keyDown(Event e) {
		if (e.keyCode != SWT.ARROW_LEFT && e.keyCode != SWT.ARROW_RIGHT && e.keyCode != SWT.ARROW_UP
				&& e.keyCode != SWT.ARROW_DOWN) {
			return;
		}
		ensureLayout();
		List<GalleryItem> visible = new ArrayList<>();
		for (GalleryItem group : items) {
			if (group.expanded) {
				visible.addAll(group.items);
			}
		}
		if (visible.isEmpty()) {
			return;
		}
		GalleryItem next;
		if (focusItem == null || focusItem.isDisposed() || !visible.contains(focusItem)) {
			next = visible.get(0);
		} else if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT) {
			int i = visible.indexOf(focusItem) + (e.keyCode == SWT.ARROW_LEFT ? -1 : 1);
			next = visible.get(Math.max(0, Math.min(visible.size() - 1, i)));
		} else {
			next = vertical(visible, focusItem.bounds, e.keyCode == SWT.ARROW_DOWN);
		}
		selection.clear();
		selection.add(next);
		focusItem = next;
		showItem(next);
		redraw();
		fireSelection(next);
	}

	/** The item in the nearest row above or below, closest in x; the item itself when there is none. */
	private GalleryItem vertical(List<GalleryItem> visible, Rectangle from, boolean down) {
		GalleryItem best = null;
		for (GalleryItem item : visible) {
			Rectangle b = item.bounds;
			if (down ? b.y <= from.y : b.y >= from.y) {
				continue;
			}
			if (best == null || b.y != best.bounds.y && (down ? b.y < best.bounds.y : b.y > best.bounds.y)
					|| b.y == best.bounds.y && Math.abs(b.x - from.x) < Math.abs(best.bounds.x - from.x)) {
				best = item;
			}
		}
		return best != null ? best : focusItem;
	}

	/** Scrolls so that the item is in view. */
	private void showItem(GalleryItem item) {
		ScrollBar bar = getVerticalBar();
		if (bar == null || item.bounds == null) {
			return;
		}
		int top = bar.getSelection();
		int height = getClientArea().height;
		if (item.bounds.y < top) {
			bar.setSelection(item.bounds.y);
		} else if (item.bounds.y + item.bounds.height > top + height) {
			bar.setSelection(item.bounds.y + item.bounds.height - height);
		}
	}

	private void fireSelection(GalleryItem item) {
		Event event = new Event();
		event.item = item;
		notifyListeners(SWT.Selection, event);
	}
}

package com.brametix.core.parts;

import com.brametix.model.type.MediaType;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Part showing entities in a gallery; the entity of an item is its data. When the gallery's
 * context menu opens, the selected GalleryItem[] becomes the e4 selection, which the popup's
 * handlers read.
 */
public abstract class AbstractGalleryPart<T> extends AMPart<T> {
	/** Created by the subclass. */
	protected Gallery gallery;

	/**
	 * Without a selection service the context menu sets no e4 selection.
	 */
	@Inject @Optional
	private ESelectionService gallerySelectionService;

	/**
	 * The gallery the listeners were added to; each gallery is hooked once, and a gallery the
	 * subclass replaces is hooked on the next call.
	 */
	private Gallery menuHookedGallery;
	private MediaType mediaType;

	/** Removes (and disposes) every group and item. */
	public void galleryClear() {
		if (gallery == null) return;
		// The subclass creates the gallery, so the listeners are added lazily here and in
		// getGallery.
		hookContextMenuSelection();
		gallery.removeAll();
		gallery.redraw();
	}

	/** The composite holding the gallery. */
	public Composite getComposite() {
		return gallery == null ? null : gallery.getParent();
	}

	public Gallery getGallery() {
		hookContextMenuSelection();
		return gallery;
	}

	/** The entities (item data) of the selected items. */
	@SuppressWarnings("unchecked")
	public List<T> getSelectedItem() {
		List<T> list = new ArrayList<>();
		if (gallery == null) return list;
		GalleryItem[] selection = gallery.getSelection();
		if (selection == null) return list;
		for (GalleryItem item : selection) {
			Object data = item.getData();
			if (data != null) {
				list.add((T) data);
			}
		}
		return list;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	private void hookContextMenuSelection() {
		if (gallery == null || gallery == menuHookedGallery) return;
		final Gallery g = gallery;
		menuHookedGallery = g;
		// MenuDetect comes before the menu is shown, so the popup's handlers see the items; a
		// right-click's MouseDown follows it and the part's own listeners, so it sets them again.
		Listener setItems = e -> {
			GalleryItem[] selection = g.getSelection();
			// Button 3 is the right button. Without a menu or with an empty selection the previous
			// e4 selection stays.
			if ((e.type == SWT.MenuDetect || e.button == 3) && g.getMenu() != null && selection != null
					&& selection.length > 0 && gallerySelectionService != null) {
				gallerySelectionService.setSelection(selection);
			}
		};
		g.addListener(SWT.MenuDetect, setItems);
		g.addListener(SWT.MouseDown, setItems);
	}
}

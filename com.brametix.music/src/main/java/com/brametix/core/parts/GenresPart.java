/*
 * Lists the genre entities from the category DB in a single-selection table, with a star before
 * those having a positive rate. The list is read from the DB when the part is built and again at
 * each focus, while a refresh event only repaints the current entities. A click publishes the
 * genre as a one-element list, both as the selection and on the selected-entity topic.
 */
package com.brametix.core.parts;

import com.brametix.dbs.AMDB;
import com.brametix.entity.CategoryEntity;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The genres found in the library (favourites marked with a star). The clicked genre is
 * published as the selection and to the other parts.
 */
public class GenresPart {

	@Inject
	private ESelectionService selectionService;

	@Inject
	private IEventBroker eventBroker;

	@Inject
	private EMenuService menuService;

	private TableViewer viewer;

	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new FillLayout());
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(LabelProvider.createTextProvider(e -> {
			CategoryEntity cate = (CategoryEntity) e;
			// Any rate above zero gets the star, so a rate of 3 shows as "★ Rock" and 0 as "Rock".
			return (cate.getMyRate() > 0 ? "★ " : "") + cate.getCategoryName();
		}));
		viewer.addSelectionChangedListener(e -> {
			Object entry = e.getStructuredSelection().getFirstElement();
			if (entry != null) {
				List<Object> list = List.of(entry);
				selectionService.setSelection(list);
				eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
			}
		});
		menuService.registerContextMenu(viewer.getControl(), "com.brametix.core.popupmenu.genres");
		// Called once directly because @Focus runs only when the part gets focus; the viewer must
		// exist before refresh.
		refresh();
	}

	/** The library changes while the program runs, so the list is read again when shown. */
	@Focus
	public void refresh() {
		viewer.setInput(AMDB.getCategoryDB().getCategoryList());
	}

	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") CategoryEntity cate) {
		// Re-reads the labels of the current elements without reloading the DB list, so a new
		// genre appears only at the next focus; the event's entity is not used.
		viewer.refresh();
	}
}

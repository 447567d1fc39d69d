package com.brametix.core.parts;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Base of the entity parts: holds the part's MPart and hands the entities posted on
 * TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM (one object or a list) to receiveSelectedEntity as a list.
 */
public abstract class AMPart<T> {
	private static final String SELECTED_ENTITY_ITEM = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM";

	/** The part in the application model (for objects injected into a part's context: that part). */
	@Inject @Optional
	protected MPart mPart;

	/**
	 * Called on the UI thread for each event on the topic.
	 */
	@Inject @Optional
	public void selectedEntityItemPosted(@UIEventTopic(SELECTED_ENTITY_ITEM) Object item) {
		List<Object> list = new ArrayList<>();
		// A posted list is flattened one level into a new list; its null elements are kept.
		if (item instanceof List<?> items) {
			list.addAll(items);
		} else if (item != null) {
			list.add(item);
		}
		// An empty selection carries nothing to show.
		if (!list.isEmpty()) {
			receiveSelectedEntity(list);
		}
	}

	protected abstract void receiveSelectedEntity(List<Object> entityList);

	public abstract void refresh();
}

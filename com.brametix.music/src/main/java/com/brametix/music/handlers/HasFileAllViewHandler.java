/*
 * Opens a part for the selected entity or category and announces the selection on the event bus.
 * canExecute enables the command for a list holding exactly one entity or one category, or for a
 * list whose first element is a track with a non-empty has-file number. Every other selection
 * disables it.
 */
package com.brametix.music.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.TrackEntity;
import com.brametix.util.Utils;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;

public class HasFileAllViewHandler {

	/**
	 * Both services are injected into the fields and used only by execute.
	 */
	@Inject IAMPartService amPartService;
	@Inject IEventBroker eventBroker;
	
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SELECTION) Object selection 
			) {
		if (selection instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> elist = (List<Object>) selection;
			if (elist.isEmpty()) {
				return;
			}
			// An entity opens only for a single selection; the size check further down always
			// passes once past this guard.
			if (elist.get(0) instanceof EntEntity) {
				if(elist.size()!=1) {
					return;
				}
				if (elist.size() > 0) {
					EntEntity entity = (EntEntity)elist.get(0);
					// The part is opened with false as its second argument; the event then posts
					// the single entity itself as the payload.
					amPartService.showPart(entity, false);
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
				}
			}
			else if (elist.get(0) instanceof CategoryEntity) {
				// The category branch opens the part for the first element without a size check of
				// its own; it relies on canExecute allowing only single selections.
				amPartService.showPart((CategoryEntity)elist.get(0), false);
				// Unlike the entity branch, the payload here is the whole selection list, not the
				// category object.
				eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", elist);
			}
		}
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if (selection instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> elist = (List<Object>) selection;
			if (elist.isEmpty()) {
				return false;
			}
			// Only the first track is inspected; the command is enabled when that track has a
			// non-empty has-file number, whatever the list size.
			if (elist.get(0) instanceof TrackEntity) {
				TrackEntity entity = (TrackEntity)elist.get(0);
				if (Utils.isEmpty(entity.getHasFileNo()))
					return false;
				return true;
			}
			else if (elist.get(0) instanceof EntEntity) {
				if(elist.size()!=1) {
					return false;
				}
				return true;
			}
			else if (elist.get(0) instanceof CategoryEntity) {
				if(elist.size()!=1) {
					return false;
				}
				return true;
			}
		}
		// Non-list selections and lists led by any other type disable the command.
		return false;
	}

}

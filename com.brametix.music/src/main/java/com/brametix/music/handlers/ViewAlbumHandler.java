/*
 * Shows the album gallery part in the mainsecond part stack for a selected artist and posts the
 * whole selection list on SELECTED_ENTITY_ITEM. Both execute and canExecute require a non-empty
 * list whose first element is an ArtistEntity.
 */
package com.brametix.music.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.ArtistEntity;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class ViewAlbumHandler {
	@Inject 
	private IEventBroker eventBroker;
	@Inject 
	private IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) List<?> list) {
		if (list.isEmpty()) return;
		
		if (list.get(0) instanceof ArtistEntity) {
			amPartService.showPart("com.brametix.music.partdescriptor.AlbumGallery", "com.brametix.app.partstack.mainsecond", 40);
			// The full list is posted, not only the first artist, so later elements reach
			// subscribers unchecked.
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
		}
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
				
		if(selection instanceof List<?>){
			List<?> list = (List<?>) selection;
			if (list.isEmpty()) return false;
			else {
				if (list.get(0) instanceof ArtistEntity) return true;
			}
		}
		
		return	false;
	}
}

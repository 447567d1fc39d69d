/*
 * Syncs a music file to a Song picked from the selection. After confirmation it posts the first
 * selected song on MusicEvents.SYNC_MUSIC for a subscriber to apply. The command is enabled only
 * for a non-empty list whose first element is a Song.
 */
package com.brametix.music.handlers;

import com.brametix.entity.melon.Song;
import com.brametix.music.MusicEvents;
import com.brametix.ui.AMDialog;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Shell;

public class TrackSyncHandler {

	@Inject IEventBroker eventBroker;
	@Inject MApplication app;
	@Inject
	EModelService modelService;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) List<Song> songList) {
		// Only the first song is used; any further selected songs are ignored.
		if (songList.isEmpty()) return;
		
		Song entity = songList.get(0);

		if(AMDialog.isConfirmed("파일의 정보를 [" + entity.getSongName() + "] 곡으로 싱크하시겠습니까?")) {
			eventBroker.post(MusicEvents.SYNC_MUSIC, entity);
		}
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		// A selection that is not a list, or that starts with another type, returns false.
		if(selection instanceof List<?>){
			List<?> list = (List<?>) selection;
			if (list.isEmpty()) return false;
			else {
				if (list.get(0) instanceof Song) return true;
			}
		} 
		
		return	false;
	}
}

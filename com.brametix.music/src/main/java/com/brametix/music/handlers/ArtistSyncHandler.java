/*
 * Asks the user to confirm syncing the artist information of all selected songs to one chosen
 * artist, then posts SYNC_ARTIST with that Artist so listeners can apply it. canExecute enables
 * the command only when the active selection is a non-empty List whose first element is an Artist.
 */
package com.brametix.music.handlers;

import com.brametix.entity.melon.Artist;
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

public class ArtistSyncHandler {

	@Inject
	IEventBroker eventBroker;
	
	@Inject
	MApplication app;
	
	@Inject
	EModelService modelService;


	@Execute
	public void execute(Shell shell,@Named(IServiceConstants.ACTIVE_SELECTION) List<Artist> list ) {
		
		
		// An empty selection returns before any prompt is shown.
		if(list.isEmpty()) {
			return;
		}
		
		// Only the first Artist is used, even when several are selected, and it is both the name
		// in the prompt and the event payload.
		Artist entity = list.get(0);
		
		if(AMDialog.isConfirmed("선택된 모든 곡(파일)들의 가수정보를 ["+entity.getArtistName()+"] (으)로 싱크하시겠습니까?")) {
			eventBroker.post(MusicEvents.SYNC_ARTIST, entity);
		}
		
		
	}
	
	
	// 가수가 선택되어있어야 한다.
	@CanExecute
	public boolean canExecute(
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		if(selection instanceof List<?>){
			List<?> list = (List<?>)selection;
			
			if(list.isEmpty()) {
				return false;
			}
			
			Object obj = list.get(0);
			if( obj instanceof Artist) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Opens the album page of the first selected song in the system's default program. A URL is built
 * only when the active part is a SongPart with a non-empty selection. Otherwise searchUrl stays
 * empty and nothing is launched. canExecute always returns true, so the command stays enabled
 * whatever is selected.
 */
package com.brametix.music.handlers;

import com.brametix.entity.melon.Song;
import com.brametix.music.parts.song.SongPart;
import com.brametix.music.webservice.melon.MelonConstants;
import com.brametix.util.Utils;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class AlbumSearchHandler {

	@Inject
	UISynchronize sync;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		
		String searchUrl = "";
		if(aPart.getObject() instanceof SongPart) {
			
			SongPart part = (SongPart)aPart.getObject();
			List<Song> list  = part.getSelectedEntity();
			if(!list.isEmpty()) {
				
				// Only the first selected song counts; an albumId of 123 gives host +
				// "/album/detail.htm?albumId=123".
				String albumId =  list.get(0).getAlbumId();
				
				searchUrl = MelonConstants.host() + "/album/detail.htm?albumId=" + albumId; //$NON-NLS-1$
			}
		}
		
		if(!Utils.isEmpty(searchUrl)) {
			Program.launch(searchUrl);
		}
	}
	

	@CanExecute
	public boolean canExecute(
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		return true;
	}
}

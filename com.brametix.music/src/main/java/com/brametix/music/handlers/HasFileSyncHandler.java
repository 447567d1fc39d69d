/*
 * Handles a has-file sync command with an optional sync type parameter. execute only shows an
 * informational dialog. canExecute enables the command when the first selected element is a track
 * that carries a non-empty has-file number.
 */
package com.brametix.music.handlers;

import com.brametix.entity.TrackEntity;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;

public class HasFileSyncHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SELECTION) List<TrackEntity> selectList,
			@Named("com.brametix.app.commandparameter.syncType")@Optional String syncType) {
		AMDialog.inform("준비중..");
		if (syncType == null)  {
			syncType = "One";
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
			// Only the first element decides; the rest of the list is not inspected.
			if (elist.get(0) instanceof TrackEntity) {
				TrackEntity entity = (TrackEntity)elist.get(0);
				if (Utils.isEmpty(entity.getHasFileNo()))
					return false;
				return true;
			}
		}
		return false;
	}
}

/*
 * A command handler that receives the shell, the active part and the selected artist entities by
 * injection. Its execute body is empty, so running the command changes nothing.
 */
package com.brametix.music.handlers;

import com.brametix.entity.ArtistEntity;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class ArtistVerifyHandler {

	@Inject
	UISynchronize sync;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, @Named(IServiceConstants.ACTIVE_SELECTION) List<ArtistEntity> selected) {
		
	}
	


}

/*
 * Saves the tag edit part after a confirm dialog. It acts only when the active part's object is a
 * MusicTagModifyPart; for any other part nothing happens and no dialog is shown.
 */
package com.brametix.music.handlers;

import com.brametix.music.parts.MusicTagModifyPart;

import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class TagModifySaveHandler {
		
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {

		if (aPart.getObject() instanceof MusicTagModifyPart) {
			if(MessageDialog.openConfirm(shell, "확인", "저장하시겠습니까?") == true) {
				MusicTagModifyPart part = (MusicTagModifyPart) aPart.getObject();
				part.save();
			}
		}
	}
}

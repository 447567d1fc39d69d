/*
 * Command handler that shows or hides the group-by header of the active table part, enabled only
 * when the active part's object is an AbstractTablePart.
 */
package com.brametix.core.handlers;

import com.brametix.core.parts.AbstractTablePart;

import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;

/** Shows or hides the group-by header of the active table part. */
public class GroupingToggleHandler {
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_PART) MPart part) {
		((AbstractTablePart<?>) part.getObject()).toggleGrouping();
	}

	@CanExecute
	public boolean canExecute(@Optional @Named(IServiceConstants.ACTIVE_PART) MPart part) {
		// No active part means null here, hence @Optional; any other kind of part disables the
		// command before execute's cast is reached.
		return part != null && part.getObject() instanceof AbstractTablePart;
	}
}

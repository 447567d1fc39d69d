package com.brametix.core;

import com.brametix.core.service.AMPartService;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;

/**
 * The program's start and end: puts its own services into the application context, and closes the
 * database when the workbench ends (the settings save themselves at exit).
 */
public class LifeCycle {

	/**
	 * Runs before the model is rendered, so parts can be injected with IAMPartService; make fills
	 * the service's injections from the application context.
	 */
	@ProcessAdditions
	void processAdditions(MApplication app) {
		app.getContext().set(IAMPartService.class, ContextInjectionFactory.make(AMPartService.class, app.getContext()));
	}

	/**
	 * Runs at workbench shutdown, before the model is saved.
	 */
	@PreSave
	void preSave() {
		AMDB.close();
	}
}

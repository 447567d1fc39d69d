package com.brametix.core;

import com.brametix.conf.ConfigManager;
import com.brametix.core.service.AMPartService;
import com.brametix.core.service.IAMPartService;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;

/**
 * The program's start and end: puts its own services into the application context, and saves
 * the settings when the workbench closes.
 */
public class LifeCycle {

	@ProcessAdditions
	void processAdditions(MApplication app) {
		app.getContext().set(IAMPartService.class, ContextInjectionFactory.make(AMPartService.class, app.getContext()));
	}

	@PreSave
	void preSave() {
		ConfigManager.instance().save();
	}
}

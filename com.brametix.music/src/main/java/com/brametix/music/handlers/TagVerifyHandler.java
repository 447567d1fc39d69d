/*
 * Broadcasts a tag verification request on the MusicEvents.TAG_VERIFY topic and leaves the
 * verification to the subscribers. The post is asynchronous, so execute returns before any
 * subscriber runs.
 */
package com.brametix.music.handlers;

import com.brametix.music.MusicEvents;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class TagVerifyHandler {
	
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {

		eventBroker.post(MusicEvents.TAG_VERIFY, "TagVerify");
	}
}

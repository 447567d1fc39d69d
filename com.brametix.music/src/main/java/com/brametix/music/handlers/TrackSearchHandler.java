/*
 * An E4 command handler whose execute method receives no injected arguments.
 */
package com.brametix.music.handlers;

import org.eclipse.e4.core.di.annotations.Execute;

public class TrackSearchHandler {
	@Execute
	public void execute() {
	}
}

/*
 * Opens JFace message, confirmation and error dialogs over the default display's active shell,
 * using built-in titles where the caller gives none. Every overload without a shell looks the
 * parent up at the moment it opens. showException logs the throwable and lists its stack frames as
 * the details of an error dialog.
 */
package com.brametix.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal message dialogs over the active shell. Call on the UI thread.
 */
public class AMDialog {

	private static final Logger logger = LoggerFactory.getLogger(AMDialog.class);

	private static final String PLUGIN_ID = "com.brametix.music"; //$NON-NLS-1$

	private AMDialog() {
	}

	/**
	 * Looked up on each call, so the dialog goes over whichever shell is active then; SWT returns
	 * null when no shell of the program is active.
	 */
	private static Shell activeShell() {
		return Display.getDefault().getActiveShell();
	}

	public static void error(String message) {
		MessageDialog.openError(activeShell(), "오류", message);
	}

	public static void inform(String message) {
		MessageDialog.openInformation(activeShell(), "알림", message);
	}

	public static void warning(String title, String message) {
		MessageDialog.openWarning(activeShell(), title, message);
	}

	public static boolean isConfirmed(String message) {
		return isConfirmed(activeShell(), "확인", message);
	}

	public static boolean isConfirmed(String title, String message) {
		return isConfirmed(activeShell(), title, message);
	}

	/**
	 * Returns true only when the user presses OK; closing the dialog counts as false.
	 */
	public static boolean isConfirmed(Shell shell, String title, String message) {
		return MessageDialog.openConfirm(shell, title, message);
	}

	/**
	 * Shows the exception's message; the stack trace is in the dialog's details.
	 */
	public static void showException(Throwable t) {
		// Logged before the dialog opens, because the modal dialog blocks until the user closes
		// it.
		logger.error(t.toString(), t);
		// One child status per stack frame, so each frame shows as its own line in the details
		// area.
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, t.toString(), t);
		for (StackTraceElement element : t.getStackTrace()) {
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, element.toString()));
		}
		// Exceptions without a message, such as a bare NullPointerException, fall back to the
		// class name, e.g. "java.lang.NullPointerException".
		String message = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
		ErrorDialog.openError(activeShell(), "오류", message, status);
	}
}

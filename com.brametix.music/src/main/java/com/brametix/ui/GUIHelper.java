package com.brametix.ui;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class GUIHelper {

	private GUIHelper() {
	}

	/**
	 * Disposes the given resources when the widget is disposed. A null widget leaves the resources
	 * to the caller.
	 */
	public static void addDisposer(Widget widget, Resource... resources) {
		if (widget == null || resources == null) {
			return;
		}
		// The listener keeps the array, so changes to a passed array are seen at disposal. Null
		// and already disposed entries are skipped.
		widget.addDisposeListener(e -> {
			for (Resource resource : resources) {
				if (resource != null && !resource.isDisposed()) {
					resource.dispose();
				}
			}
		});
	}

	/**
	 * The display of the calling UI thread, else the default display.
	 */
	public static Display getDisplay() {
		// getCurrent is null off the UI thread, so a worker thread gets the default display.
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}

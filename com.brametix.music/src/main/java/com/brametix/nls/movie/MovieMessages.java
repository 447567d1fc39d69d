package com.brametix.nls.movie;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the gallery views; each field is filled from the key of the same name.
 */
public class MovieMessages extends NLS {
	private static final String BUNDLE_NAME = "com.brametix.nls.movie.messages"; //$NON-NLS-1$
	public static String Grouping;
	public static String Sort;

	static {
		// Runs once, on first use of the class; each field takes the bundle value of its own name.
		NLS.initializeMessages(BUNDLE_NAME, MovieMessages.class);
	}

	private MovieMessages() {
	}
}

/*
 * Loads localized strings. The static block fills each public static field with the bundle entry
 * under the same key.
 */
package com.brametix.music.parts.artist;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that the keys are read from.
	 */
	private static final String BUNDLE_NAME = "com.brametix.music.parts.artist.messages"; //$NON-NLS-1$
	public static String ArtistPart_0;
	public static String ArtistPart_1;
	public static String ArtistPart_10;
	public static String ArtistPart_11;
	public static String ArtistPart_13;
	public static String ArtistPart_15;
	public static String ArtistPart_17;
	public static String ArtistPart_19;
	public static String ArtistPart_2;
	public static String ArtistPart_21;
	public static String ArtistPart_3;
	public static String ArtistPart_4;
	public static String ArtistPart_5;
	public static String ArtistPart_6;
	public static String ArtistPart_7;
	public static String ArtistPart_8;
	public static String ArtistPart_9;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is only used through its static fields.
	 */
	private Messages() {
	}
}

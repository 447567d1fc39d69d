/*
 * Binds the public static string fields below to localized text for the music file table and tag
 * editing parts, loaded through the Eclipse NLS mechanism.
 */
package com.brametix.music.parts.musicfile;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS resolves this base name to a properties bundle and fills each public static String field
	 * whose name matches a key in it.
	 */
	private static final String BUNDLE_NAME = "com.brametix.music.parts.musicfile.messages"; //$NON-NLS-1$
	public static String MusicTablePart_0;
	public static String MusicTablePart_1;
	public static String MusicTablePart_10;
	public static String MusicTablePart_2;
	public static String MusicTablePart_3;
	public static String MusicTablePart_4;
	public static String MusicTablePart_5;
	public static String MusicTablePart_6;
	public static String MusicTablePart_7;
	public static String TagModifyPart_0;
	public static String TagModifyPart_1;
	public static String TagModifyPart_10;
	public static String TagModifyPart_2;
	public static String TagModifyPart_3;
	public static String TagModifyPart_4;
	public static String TagModifyPart_5;
	public static String TagModifyPart_6;
	public static String TagModifyPart_7;
	public static String TagModifyPart_8;
	public static String TagModifyPart_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
	}
}

/*
 * Holds the translated strings of the package's parts as public static fields. When the class is
 * first used, the static block has NLS read the properties bundle named by BUNDLE_NAME and assign
 * each value to the field whose name matches its key. A key and its field must therefore have
 * exactly the same name.
 */
package com.brametix.music.parts;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS resolves this name to messages.properties in this package, plus any locale-specific
	 * variants that are present.
	 */
	private static final String BUNDLE_NAME = "com.brametix.music.parts.messages"; //$NON-NLS-1$
	public static String China;
	public static String InfoArtistPart_0;
	public static String InfoArtistPart_13;
	public static String InfoArtistPart_15;
	public static String InfoFilePart_0;
	public static String InfoFilePart_1;
	public static String InfoFilePart_2;
	public static String InfoFilePart_3;
	public static String InfoFilePart_4;
	public static String InfoFilePart_5;
	public static String InfoFilePart_7;
	public static String InfoFilePart_8;
	public static String InfoFilePart_9;
	public static String InfoFolderPart_0;
	public static String InfoFolderPart_1;
	public static String InfoMediaPart_0;
	public static String InfoMediaPart_1;
	public static String InfoMediaPart_10;
	public static String InfoMediaPart_11;
	public static String InfoMediaPart_12;
	public static String InfoMediaPart_13;
	public static String InfoMediaPart_14;
	public static String InfoMediaPart_15;
	public static String InfoMediaPart_16;
	public static String InfoMediaPart_17;
	public static String InfoMediaPart_2;
	public static String InfoMediaPart_3;
	public static String InfoMediaPart_4;
	public static String InfoMediaPart_5;
	public static String InfoMediaPart_6;
	public static String InfoMediaPart_7;
	public static String InfoMediaPart_8;
	public static String InfoMediaPart_9;
	public static String Jap;
	public static String Kor;
	public static String West;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class is never instantiated; its fields are read statically.
	 */
	private Messages() {
	}
}

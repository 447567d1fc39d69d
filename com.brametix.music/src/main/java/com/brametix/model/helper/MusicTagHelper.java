package com.brametix.model.helper;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Reads the embedded cover of a music file.
 */
public class MusicTagHelper {

	/** The bytes of the first embedded cover, or null. */
	public static byte[] getCoverImage(Tag tag) {
		if (tag == null) {
			return null;
		}
		Artwork artwork = tag.getFirstArtwork();
		if (artwork == null) {
			return null;
		}
		byte[] data = artwork.getBinaryData();
		// An empty array counts as no cover, so callers only need to check for null.
		return data == null || data.length == 0 ? null : data;
	}

	/** The cover bytes of the file at filePath, or null when it has none or cannot be read. */
	public static byte[] getCoverBytes(String filePath) {
		try {
			File file = new File(filePath);
			// A missing path or a directory returns null without reading anything.
			if (!file.isFile()) {
				return null;
			}
			return getCoverImage(AudioFileIO.read(file).getTag());
		} catch (Exception e) {
			return null;
		}
	}

	/** The cover of the file at filePath as an image (the caller disposes it), or null. */
	public static Image getCoverImage(String filePath) {
		byte[] data = getCoverBytes(filePath);
		if (data == null) {
			return null;
		}
		// Each call creates a new Image. Bytes SWT cannot decode throw from here instead of
		// returning null.
		return new Image(Display.getDefault(), new ByteArrayInputStream(data));
	}
}

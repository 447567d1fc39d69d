package com.brametix.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;

public class FileUtil {

	/** Audio file extensions the tag reader handles. */
	private static final Set<String> MUSIC_EXTENSIONS = Set.of("mp3", "flac", "m4a", "m4b", "m4p", "ogg", "oga", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"wav", "wma", "aif", "aiff", "aifc", "dsf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private FileUtil() {
	}

	/**
	 * True if the path ends with a music file extension (case-insensitive).
	 */
	public static boolean isMusicFile(String path) {
		if (path == null) {
			return false;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 rejects a name that is only an extension, such as ".mp3".
		return dot > 0 && MUSIC_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	/**
	 * Moves the file to the user's trash as the freedesktop.org trash specification describes
	 * ({@code $XDG_DATA_HOME/Trash}, by default {@code ~/.local/share/Trash}): the file goes to
	 * {@code files/} and a {@code info/NAME.trashinfo} records its original path and the deletion
	 * date, so a file manager can restore it. A name already in the trash gets a number.
	 *
	 * @return true if the file was moved, false if it does not exist
	 */
	public static boolean trash(File file) throws IOException {
		if (file == null || !file.exists()) {
			return false;
		}
		// Absolute and normalised, because the info file records the full original path.
		Path source = file.toPath().toAbsolutePath().normalize();
		Path trash = trashDir();
		Path filesDir = trash.resolve("files"); //$NON-NLS-1$
		Path infoDir = trash.resolve("info"); //$NON-NLS-1$
		Files.createDirectories(filesDir);
		Files.createDirectories(infoDir);

		// Local time to the second, with no fraction and no zone.
		String info = "[Trash Info]\nPath=" + encodePath(source.toString()) //$NON-NLS-1$
				+ "\nDeletionDate=" + LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$

		String name = source.getFileName().toString();
		int dot = name.lastIndexOf('.');
		// Split at the last dot so numbering keeps the extension, e.g. song.mp3, then song.1.mp3,
		// then song.2.mp3.
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : ""; //$NON-NLS-1$
		for (int i = 1;; i++) {
			Path infoFile = infoDir.resolve(name + ".trashinfo"); //$NON-NLS-1$
			Path target = filesDir.resolve(name);
			// A name already taken in files/ goes straight to the next number.
			if (!Files.exists(target)) {
				try {
					// creating the info file first reserves the name
					Files.writeString(infoFile, info, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW,
							StandardOpenOption.WRITE);
					// If the move fails, the info file is removed, so no entry is left pointing at
					// a file that is not in files/.
					try {
						Files.move(source, target);
					} catch (IOException e) {
						Files.deleteIfExists(infoFile);
						throw e;
					}
					return true;
				} catch (FileAlreadyExistsException e) {
					// taken meanwhile: try the next name
				}
			}
			// Each try numbers the original base, not the previous try's name.
			name = base + "." + i + ext; //$NON-NLS-1$
		}
	}

	private static Path trashDir() {
		String dataHome = System.getenv("XDG_DATA_HOME"); //$NON-NLS-1$
		// A relative XDG_DATA_HOME is ignored, like an unset one.
		if (dataHome == null || dataHome.isEmpty() || !new File(dataHome).isAbsolute()) {
			dataHome = System.getProperty("user.home") + "/.local/share"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Path.of(dataHome, "Trash"); //$NON-NLS-1$
	}

	/** Percent-encodes the path as a URI path (the trash info's Path key), keeping '/'. */
	private static String encodePath(String path) {
		StringBuilder sb = new StringBuilder();
		for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
			// Masking turns the bytes of multi-byte UTF-8 characters into 128 to 255, so each is
			// written as %XX.
			int c = b & 0xFF;
			// Everything else is escaped, e.g. a space becomes %20.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "/-_.~".indexOf(c) >= 0) { //$NON-NLS-1$
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c)); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
}

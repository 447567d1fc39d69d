package com.brametix;

import com.brametix.stubs.melon.MelonStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * One set-up for the whole test JVM: settings, H2 and the user's home in a temporary folder, the
 * Melon stand-in on a free port (the Melon classes read its host once), and tagged audio files.
 */
public final class TestSupport {
	private static Path home;
	private static MelonStandIn melon;

	private TestSupport() {
	}

	/** Call first in every test class (before any program class reads a setting). */
	public static synchronized Path init() {
		if (home == null) {
			try {
				home = Files.createTempDirectory("brametix-test");
				System.setProperty("user.home", home.toString());
				System.setProperty("brametix.config", home.resolve("brametix.properties").toString());
				System.setProperty("db.folder", home.resolve("db").toString());
				Files.createDirectories(home.resolve("Music"));
				System.setProperty("music.folders", home.resolve("Music").toString());
				melon = MelonStandIn.start(0);
				String host = "http://127.0.0.1:" + melon.port();
				System.setProperty("melon.host", host);
				System.setProperty("lyrics.host", host);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return home;
	}

	/** A fresh folder under the music root. */
	public static File newFolder(String name) throws IOException {
		return Files.createDirectories(init().resolve("Music").resolve(name + System.nanoTime())).toFile();
	}

	/** Copies the shipped 3-second MP3 into the folder and writes the given tags (null = left out). */
	public static File mp3(File folder, String fileName, String artist, String title, String album, String genre, String track)
			throws Exception {
		folder.mkdirs();
		File file = new File(folder, fileName);
		try (InputStream in = TestSupport.class.getResourceAsStream("/tone.mp3")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = audio.getTagOrCreateAndSetDefault();
		set(tag, FieldKey.ARTIST, artist);
		set(tag, FieldKey.TITLE, title);
		set(tag, FieldKey.ALBUM, album);
		set(tag, FieldKey.GENRE, genre);
		set(tag, FieldKey.TRACK, track);
		audio.commit();
		return file.getCanonicalFile();
	}

	private static void set(Tag tag, FieldKey key, String value) throws Exception {
		if (value != null) {
			tag.setField(key, value);
		}
	}

	/** The title of the dialog answerNextDialog last answered. */
	public static volatile String answeredTitle;

	/**
	 * Presses the default button (OK/Yes) of the next modal dialog the program opens, whether it
	 * has a parent shell or not (Display.getShells() lists both).
	 */
	public static void answerNextDialog() {
		Display display = Display.getDefault();
		display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				for (Shell dialog : display.getShells()) {
					Button button = dialog.getDefaultButton();
					if (dialog.isVisible() && button != null
							&& (dialog.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0) {
						answeredTitle = dialog.getText();
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(300, this);
			}
		});
	}
}

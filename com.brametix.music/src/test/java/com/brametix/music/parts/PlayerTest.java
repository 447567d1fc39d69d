/*
 * Drives InfoMusicPlayPart through its public handlers and widgets. Each test builds the part in a
 * new e4 context on its own shell, and every check pumps the SWT event loop with waitFor until the
 * viewer, the time label or the media player reach the expected state. Lyrics come either from the
 * LYRICS tag or from the lyrics page at the "lyrics.host" system property, and the track id on the
 * entity decides what that page is asked for. Disposing the context runs @PreDestroy. close() does
 * this after each test unless the test already did it and cleared part.
 */
package com.brametix.music.parts;

import static org.junit.jupiter.api.Assertions.*;

import com.brametix.TestSupport;
import com.brametix.entity.MusicFileEntity;
import com.brametix.music.parser.MusicParser;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player part: lyrics from the tag or the lyrics page, and playback through libvlc. */
class PlayerTest {
	/**
	 * Created once and shared by all tests, so each test must use its own file names.
	 */
	static File dir;
	IEclipseContext context;
	InfoMusicPlayPart part;

	@BeforeAll
	static void folder() throws Exception {
		TestSupport.init();
		dir = TestSupport.newFolder("player");
	}

	@BeforeEach
	void player() {
		// made in its own context, which the tests dispose to stop it
		context = TestSupport.context(new Shell(Display.getDefault()), new ArrayList<>());
		context.set(MPart.class, MBasicFactory.INSTANCE.createPart());
		context.set(Composite.class, new Composite(context.get(Shell.class), SWT.NONE));
		// stopFlag is static and outlives any one part, so it is reset before every new part is
		// made.
		InfoMusicPlayPart.stopFlag = false;
		// make injects the context and runs @PostConstruct. The MPart and Composite set just above
		// must therefore already be in the context.
		part = ContextInjectionFactory.make(InfoMusicPlayPart.class, context);
	}

	@AfterEach
	void close() {
		// part is null only when the test disposed the context itself, which avoids a second
		// dispose.
		if (part != null) {
			spin(500); // the player's queued events run before it is released
			context.dispose(); // runs @PreDestroy
		}
	}

	/**
	 * Writes an mp3 with fixed tags and adds a LYRICS field only when lyrics is non-null. The
	 * track id is set after parsing, so it replaces whatever the tags gave.
	 */
	MusicFileEntity file(String name, String lyrics, String trackId) throws Exception {
		File f = TestSupport.mp3(dir, name, "Tester", "Tone", "Tones", "Test", "1");
		if (lyrics != null) {
			AudioFile audio = AudioFileIO.read(f);
			audio.getTag().setField(FieldKey.LYRICS, lyrics);
			audio.commit();
		}
		MusicFileEntity e = new MusicFileEntity();
		e.setFilePath(f.getPath());
		MusicParser.tagParsing(e);
		e.setTrackId(trackId);
		return e;
	}

	/** Runs the UI until the condition holds (at most 10 s). */
	static boolean waitFor(BooleanSupplier condition) {
		Display d = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		// readAndDispatch returns false when no event was pending, and the 20 ms sleep then keeps
		// the loop from spinning hot.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!d.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// Rethrown unchecked so waitFor needs no throws clause.
					throw new IllegalStateException(e);
				}
			}
		}
		// The condition is checked once more, so a condition that became true at the deadline
		// still counts.
		return condition.getAsBoolean();
	}

	static void spin(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition only turns true after millis have passed, so spin keeps dispatching UI
		// events that long. It is still capped by waitFor's 10 s limit.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	String shown(String expected) {
		// The waitFor result is ignored. The caller asserts on the returned text, which then
		// appears in the failure message.
		waitFor(() -> part.viewer.getText().contains(expected));
		return part.viewer.getText();
	}

	@Test
	void lyricsFromTheTagAreShownEscaped() throws Exception {
		// The lyrics hold angle brackets, and the viewer renders HTML, so they must show up as
		// &lt; and &gt;.
		part.selectedEntityItemPosted(file("tag.mp3", "봄비 <내리는> 밤", "300111"));
		String html = shown("봄비");
		assertTrue(html.contains("봄비 &lt;내리는&gt; 밤"), html);
		// "곡명" is the song-info label that the lyrics page output adds, as the next test asserts,
		// so its absence shows the page was not used.
		assertFalse(html.contains("곡명"), "the page is not asked when the tag has lyrics");
	}

	@Test
	void lyricsFromTheLyricsPageWithSongInfo() throws Exception {
		// No LYRICS tag is written, so the part has to fetch the lyrics page for track 300111.
		part.itemChanged(file("page.mp3", null, "300111"));
		String html = shown("창문을 두드리는 봄비");
		assertTrue(html.contains("곡명: 봄비"), html);
		assertTrue(html.contains("아티스트: 한서윤"), html);

		// a lyrics page that does not answer does not hold up the selection
		String host = System.getProperty("lyrics.host");
		MusicFileEntity silent = file("silent.mp3", null, "300111");
		// Port 0 binds a free port. The socket is never accepted from, so a request to it gets no
		// answer, and itemChanged must still return within 5 s.
		try (ServerSocket server = new ServerSocket(0)) {
			System.setProperty("lyrics.host", "http://127.0.0.1:" + server.getLocalPort());
			long start = System.currentTimeMillis();
			part.itemChanged(silent);
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			// Restored in finally so later tests reach the real lyrics page again.
			System.setProperty("lyrics.host", host);
		}
	}

	@Test
	void noLyricsAnywhere() throws Exception {
		// With no tag lyrics and an empty track id, getLyrics gives "".
		MusicFileEntity none = file("none.mp3", null, "");
		assertEquals("", MusicParser.getLyrics(none));
		part.itemChanged(file("unknown.mp3", null, "999999"));
		// The wait ends once the viewer shows anything at all, and that text must not contain the
		// lyrics label.
		waitFor(() -> false == part.viewer.getText().isEmpty());
		assertFalse(part.viewer.getText().contains("가사"), part.viewer.getText());
		MusicFileEntity missing = new MusicFileEntity();
		missing.setFilePath(new File(dir, "gone.mp3").getPath());
		// The file was never created, so reading it fails and getLyrics still returns "".
		assertEquals("", MusicParser.getLyrics(missing), "unreadable file");
	}

	@Test
	void playsAndStopsForDeleteAndOnClose() throws Exception {
		// Stop, then Play before anything was selected: there is nothing to play
		part.stopBtn.notifyListeners(SWT.Selection, new Event());
		part.playPauseBtn.notifyListeners(SWT.Selection, new Event());
		// The two clicks leave the player idle.
		assertFalse(part.audioPlayer.mediaPlayer().status().isPlaying());

		part.itemChanged(file("play.mp3", "la", ""));
		// "0+:00" matches both "0:00" and "00:00", so any other label text means playback time has
		// moved.
		assertTrue(waitFor(() -> !part.lblCurrentTime.getText().matches("0+:00")), "current time advances");
		assertTrue(part.audioPlayer.mediaPlayer().status().isPlaying());

		// "ForDelete" is the same value DeleteHandler sends on PRE_MODIFY_FILEITEM in
		// ArtistJobsTest. Here it must stop playback and empty the viewer.
		part.playerClear("ForDelete");
		assertTrue(waitFor(() -> !part.audioPlayer.mediaPlayer().status().isPlaying()));
		assertTrue(waitFor(() -> part.viewer.getText().isEmpty()), "lyrics cleared");

		part.itemChanged(file("play2.mp3", "la", ""));
		assertTrue(waitFor(() -> part.audioPlayer.mediaPlayer().status().isPlaying()));
		assertTrue(waitFor(() -> !part.lblCurrentTime.getText().matches("0+:00")));
		context.dispose(); // @PreDestroy stops and releases the player: its time no longer moves
		spin(500); // its last events
		// The label is read once after the last queued events and again 1.5 s later, and the two
		// must match.
		String at = part.lblCurrentTime.getText();
		spin(1500);
		assertEquals(at, part.lblCurrentTime.getText());
		// close() then skips its dispose, since the context is already gone.
		part = null;
	}
}

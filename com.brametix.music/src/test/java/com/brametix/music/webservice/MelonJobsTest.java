/*
 * Runs the music parts and handlers that use the Melon search classes end to end. Each test stores
 * tagged MP3 files in the database, shows or clicks them in SWT parts, runs a handler or passes a
 * posted event back into a part, and then checks the part lists, labels and stored records. One
 * shell and one Eclipse context are built once for the whole class. Every service call they record
 * goes into the shared calls list, which is cleared before each test so that posted() sees only
 * that test's events. Handlers run through dependency injection in a child context. waitFor pumps
 * the SWT event loop until the Eclipse job manager is idle, so background searches and the UI
 * updates they post have finished before the assertions run.
 */
package com.brametix.music.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.dbs.AMDB;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.melon.Artist;
import com.brametix.entity.melon.Song;
import com.brametix.music.MusicEvents;
import com.brametix.music.handlers.ArtistSyncHandler;
import com.brametix.music.handlers.TagVerifySaveHandler;
import com.brametix.music.handlers.TrackSyncHandler;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.parts.album.AlbumGalleryPart;
import com.brametix.music.parts.artist.ArtistTablePart;
import com.brametix.music.parts.artistsync.ArtistSyncGalleryPart;
import com.brametix.music.parts.musicfile.MusicTablePart;
import com.brametix.music.parts.song.SongPart;
import com.brametix.music.webservice.melon.MelonArtistSearch;
import com.brametix.music.webservice.melon.MelonConstants;
import com.brametix.music.webservice.melon.MelonSongSearch;
import com.brametix.music.webservice.melon.SectionType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.opal.textassist.TextAssist;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Melon jobs through the parts and handlers that run them, against the Melon stand-in. */
class MelonJobsTest {
	/**
	 * The topic under which a part posts its selected item; the tests read it back with
	 * posted(SELECTED) and hand it to another part, as the event broker would.
	 */
	static final String SELECTED = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM";
	/**
	 * These three are set once in services() and shared by every test of the class; the shell is
	 * disposed in close() after the last test.
	 */
	static Display display;
	static Shell shell;
	static IEclipseContext ctx;
	/** Calls on the fake services: {"Type.method", args...}. */
	static final List<Object[]> calls = new ArrayList<>();

	@BeforeAll
	static void services() {
		// TestSupport.init() runs before the display is taken. The context is built from the shell
		// and the calls list, so the services it provides record into that list.
		TestSupport.init();
		display = Display.getDefault();
		shell = new Shell(display);
		ctx = TestSupport.context(shell, calls);
	}

	@AfterAll
	static void close() {
		// Disposing the shell also disposes every part control the tests created under it.
		shell.dispose();
	}

	@BeforeEach
	void clear() {
		// The list is static, so without this a test's posted() or TestSupport.last lookup could
		// return an event left over from an earlier test.
		calls.clear();
	}

	/**
	 * Returns what the latest IEventBroker.post call carried for that topic, as picked by
	 * TestSupport.last from the recorded calls; the caller casts it to the type it expects.
	 */
	static Object posted(String topic) {
		return TestSupport.last(calls, "IEventBroker.post", topic);
	}

	/** Runs the handler's @Execute with that selection and active part, answering the given number of dialogs. */
	static void execute(Class<?> handler, Object selection, MPart activePart, int dialogs) throws Exception {
		// A child context keeps the selection and the active part local to this one run, leaving
		// ctx unchanged for the tests that follow.
		IEclipseContext child = ctx.createChild();
		child.set(IServiceConstants.ACTIVE_SELECTION, selection);
		child.set(IServiceConstants.ACTIVE_PART, activePart);
		// The answers are queued before the handler is made, so they are already in place when
		// @Execute opens its dialogs.
		for (int i = 0; i < dialogs; i++) {
			TestSupport.answerNextDialog();
		}
		// make builds the handler with its injections taken from child, and invoke then calls its
		// @Execute method with child's values.
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, child), Execute.class, child);
		// Handlers may schedule Eclipse Jobs; waiting until the job manager is idle, while the
		// display is pumped, lets those jobs and their UI callbacks finish first.
		waitFor(() -> Job.getJobManager().isIdle());
	}

	/** Runs the UI loop until the condition holds (background jobs post back to it). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The limit is 20 seconds; after that, assertTrue fails the test with "timed out" instead
		// of letting it hang.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// Drains every pending UI event each round, so runnables posted by background jobs can
			// run. The 20 ms sleep then waits briefly before the condition is checked again.
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
		}
		// A last drain after the condition holds runs any updates posted just as it became true,
		// such as table refreshes from a finished job.
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * Writes an MP3 with the given tags (genre "Pop"), parses its tags into a new entity and
	 * inserts it into the media database. It returns the in-memory entity, which the parts may
	 * later change; record() reads what was stored.
	 */
	static MusicFileEntity stored(File dir, String name, String artist, String title, String album) throws Exception {
		MusicFileEntity e = new MusicFileEntity();
		e.setFilePath(TestSupport.mp3(dir, name, artist, title, album, "Pop", "9").getPath());
		MusicParser.tagParsing(e);
		AMDB.getMediaFileDB().insertMediaFile(e);
		return e;
	}

	/**
	 * Loads the database rows of the file's folder and returns the one equal to e, or null when
	 * none is, so assertions can tell stored values apart from the in-memory entity.
	 */
	static MusicFileEntity record(MusicFileEntity e) {
		return AMDB.getMusicDB().getMusicFileByDirPath(new File(e.getFilePath()).getParent()).stream()
				.filter(e::equals).findFirst().orElse(null);
	}

	/**
	 * The table shows its backing list, so rows are added there and the NatTable is refreshed to
	 * draw them.
	 */
	static void show(MusicTablePart table, MusicFileEntity... files) {
		table.getList().addAll(Arrays.asList(files));
		table.getNatTable().refresh();
	}

	/** Clicks the body cell showing that value. */
	static void click(NatTable nat, String value) {
		// Scans row by row and stops at the first cell whose data equals value, so the value
		// should appear only once in the table.
		for (int r = 0; r < nat.getRowCount(); r++) {
			for (int c = 0; c < nat.getColumnCount(); c++) {
				if (value.equals(nat.getDataValueByPosition(c, r))) {
					// With both modifier flags false this acts like a plain click and replaces the
					// current selection; the tests then read the selection the table posted.
					nat.doCommand(new SelectCellCommand(nat, c, r, false, false));
					return;
				}
			}
		}
		// Reached only when no cell holds the value, so a test fails right away instead of
		// checking the wrong row.
		throw new AssertionError("no cell " + value);
	}

	/**
	 * Searches depth first and returns the first control of the type whose text matches. A
	 * non-null text is read through Button.getText, so a text is given only when looking for
	 * buttons; null takes the first control of the type.
	 */
	static <T extends Control> T find(Control c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText()))) return type.cast(c);
		for (Control child : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]) {
			T found = find(child, type, text);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Song ids in list order, so one assertion checks both which songs were found and their order.
	 */
	static List<String> ids(List<Song> songs) {
		return songs.stream().map(Song::getSongId).collect(Collectors.toList());
	}

	@Test
	void autocompleteOffersSongNames() {
		MusicAutoCompleteProvider provider = new MusicAutoCompleteProvider();
		// songs only (not the album "봄의 기억"), the Korean keyword encoded
		assertEquals(List.of("봄비"), provider.getContent(" 봄 "));
		// A keyword with spaces around it still finds 봄비, and matching ignores case, as "blue h"
		// finds both Blue Hour titles.
		assertEquals(List.of("Blue Hour", "Blue Hour (Acoustic Ver.)"), provider.getContent("blue h"));
		// A blank keyword gives an empty list rather than every song.
		assertEquals(List.of(), provider.getContent("  "));
	}

	@Test
	void songPartSearchesByKeywordAndClickedColumnAndLoadsTheSelectedSong() throws Exception {
		// The test keeps the MPart so it can read the label the part sets for each kind of search.
		MPart songPart = MBasicFactory.INSTANCE.createPart();
		SongPart songs = TestSupport.part(ctx, SongPart.class, songPart);
		// The search text and the 검색 button sit beside the NatTable in its parent, which is why
		// the search starts from there.
		Composite comp = (Composite) songs.getNatTable().getParent();
		find(comp, TextAssist.class, null).setText("whiskey");
		// The list is checked right after the event with no waitFor, so this search completes
		// inside the button's listener; "whiskey" matches only song 300212.
		find(comp, Button.class, "검색").notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("300212"), ids(songs.getList()));

		// a click in the music table searches by the clicked column: title, then artist (features too)
		MusicTablePart table = TestSupport.part(ctx, MusicTablePart.class);
		MusicFileEntity file = stored(TestSupport.newFolder("songpart"), "s.mp3", "한서윤", "Seoul Nights", "Nowhere");
		show(table, file);
		// Clicking the title cell makes the table post the file as the selection, and SongPart
		// receives it as if the broker had delivered it.
		click(table.getNatTable(), "Seoul Nights");
		songs.selectedEntityItemPosted(posted(SELECTED));
		assertEquals(List.of("300222"), ids(songs.getList()));
		assertEquals("Find Song - 곡명으로 검색", songPart.getLabel());
		// The same file clicked in its artist column searches by artist instead: 10 songs, 300222
		// among them.
		click(table.getNatTable(), "한서윤");
		songs.selectedEntityItemPosted(posted(SELECTED));
		assertEquals(10, songs.getList().size());
		assertTrue(ids(songs.getList()).contains("300222"));
		assertEquals("Find Song - 가수로 검색", songPart.getLabel());

		// a fixed part keeps its list
		songs.toggleFixed(true);
		// Toggled fixed, the part ignores this new entity, which would otherwise start another
		// search and replace the list.
		songs.selectedEntityItemPosted(List.of(new MusicFileEntity()));
		assertEquals(10, songs.getList().size());

		// selecting a song loads its detail (lyric, padded disc and track numbers)
		Song seoul = songs.getList().stream().filter(s -> s.getSongId().equals("300222")).findFirst().get();
		assertFalse(seoul.isDetail());
		click(songs.getNatTable(), seoul.getSongName());
		waitFor(seoul::isDetail);
		// The detail pads the numbers to two digits: disc 1 and track 2 come back as "01" and
		// "02".
		assertEquals(List.of("01", "02"), List.of(seoul.getDiskNo(), seoul.getTrackNo()));
		assertFalse(seoul.getLyric().isEmpty());
	}

	@Test
	void trackSyncWritesTheSongIntoTheSelectedFile() throws Exception {
		MusicTablePart table = TestSupport.part(ctx, MusicTablePart.class);
		MusicFileEntity file = stored(TestSupport.newFolder("tracksync"), "t.mp3", "someone", "old title", "old album");
		show(table, file);
		// The selected row is the file the handler's sync will write into.
		click(table.getNatTable(), "old title");
		// Fetching the detail directly gives the song its lyric and disc and track numbers before
		// the sync.
		Song song = MelonSongSearch.detail("300222");

		// The song is the handler's selection, there is no active part and one dialog is answered.
		// The handler posts the song under SYNC_MUSIC, and the test hands that post to the table.
		execute(TrackSyncHandler.class, List.of(song), null, 1);
		table.syncMusicEvent((Song) posted("TOPIC_BRAMETIX/MUSIC/SYNC_MUSIC"));
		// Checks both the entity shown in the table and the stored database row.
		for (MusicFileEntity e : List.of(file, record(file))) {
			// The featured artist is added to the title, and the artist list holds the main artist
			// first and then the featured one.
			assertEquals("Seoul Nights (feat. 한서윤)", e.getTitle());
			assertEquals(List.of("Jack Marlow", "한서윤"), e.getEntNameList());
			assertEquals("100002", e.getEntIdNameList().get(0)[0]);
			// Album id, name, padded track and disc numbers, and release date all come from the
			// song detail.
			assertEquals(List.of("200022", "Neon Hearts", "02", "01", "2020.02.14"),
					List.of(e.getAlbumId(), e.getAlbumName(), e.getTrackNo(), e.getDiskNo(), e.getReleasedDate()));
			assertEquals(List.of("POP"), e.getCategoryList());
			assertEquals(song.getLyric(), e.getLyric());
		}

		// a cover that cannot be fetched: nothing is stored, the row shows the failure
		song.setAlbumImgPath(MelonConstants.host() + "/img/album/0.png");
		click(table.getNatTable(), song.getSongName());
		table.syncMusicEvent(song);
		// When the cover cannot be fetched, the row's title shows a message starting with "태그 저장",
		// while the stored title keeps its value from the first sync.
		assertTrue(file.getTitle().startsWith("태그 저장"), file.getTitle());
		assertEquals("Seoul Nights (feat. 한서윤)", record(file).getTitle());
	}

	@Test
	void tagVerifyProposesTheFirstHitAndSaveStoresCheckedRowsOnly() throws Exception {
		// The part gets a toolbar holding the save tool item with that element id, disabled, so
		// the test can watch the table enable and disable it.
		MPart mPart = MBasicFactory.INSTANCE.createPart();
		mPart.setToolbar(MMenuFactory.INSTANCE.createToolBar());
		MDirectToolItem save = MMenuFactory.INSTANCE.createDirectToolItem();
		save.setElementId("com.brametix.app.handledtoolitem.tagverifysave");
		save.setEnabled(false);
		mPart.getToolbar().getChildren().add(save);
		MusicTablePart table = TestSupport.part(ctx, MusicTablePart.class, mPart);
		File dir = TestSupport.newFolder("verify");
		MusicFileEntity whiskey = stored(dir, "w.mp3", "jack", "whiskey rain", "x");
		MusicFileEntity grey = stored(dir, "g.mp3", "band", "grey morning", "x");
		show(table, whiskey, grey);
		// The column count before verify mode, used later to count the added columns and to check
		// they are removed.
		int cols = table.getNatTable().getColumnCount();

		TestSupport.answerNextDialog();
		table.tagVerify("");
		// tagVerify returns before its searches finish; TestSupport.settle() waits for them.
		assertFalse(table.isVerifyMode(), "the searches run in the background");
		TestSupport.settle();
		assertTrue(table.isVerifyMode());
		assertTrue(save.isEnabled());
		// Verify mode adds six columns for the proposed values and enables the save item.
		assertEquals(cols + 6, table.getNatTable().getColumnCount());
		// Each file is offered the first search hit: "whiskey rain" tagged by "jack" gets Whiskey
		// Rain by Jack Marlow on Dust Road, track "2".
		assertEquals(List.of("Whiskey Rain", "Jack Marlow", "Dust Road", "2", "2016.08.19"), List.of(whiskey.getvTitle(),
				whiskey.getvEntName(), whiskey.getvAlbumName(), whiskey.getvTrackNo(), whiskey.getvReleasedDate()));
		assertEquals("Grey Morning", grey.getvTitle());

		// Unchecking grey makes the save skip it, even though it holds a proposal.
		grey.setUpdatable(false);
		// Saves with mPart as the active part, answering two dialogs.
		execute(TagVerifySaveHandler.class, null, mPart, 2);
		// After the save, verify mode is off, the save item is disabled and the added columns are
		// gone.
		assertFalse(table.isVerifyMode());
		assertFalse(save.isEnabled());
		assertEquals(cols, table.getNatTable().getColumnCount());
		MusicFileEntity w = record(whiskey);
		// The checked file is stored with the proposed title and album, and with the song id
		// 300212 as its track id.
		assertEquals(List.of("Whiskey Rain", "Dust Road", "300212"), List.of(w.getTitle(), w.getAlbumName(), w.getTrackId()));
		assertEquals("100002", w.getEntIdNameList().get(0)[0]);
		// The unchecked file's proposal is cleared, and its stored title stays "grey morning".
		assertEquals("", grey.getvTitle());
		assertEquals("grey morning", record(grey).getTitle());
	}

	@Test
	void artistSyncWritesTheArtistIntoEverySelectedFile() throws Exception {
		MusicTablePart table = TestSupport.part(ctx, MusicTablePart.class);
		File dir = TestSupport.newFolder("artistsync");
		MusicFileEntity a = stored(dir, "a.mp3", "grey", "A", "x");
		MusicFileEntity b = stored(dir, "b.mp3", "fields", "B", "x");
		show(table, a, b);
		// Selecting every row makes the artist sync write into both files.
		table.getNatTable().doCommand(new SelectAllCommand());
		// The first hit of an artist search for "greyfields".
		Artist artist = MelonArtistSearch.search(SectionType.ARTIST, "greyfields").get(0);

		// The handler posts the artist under SYNC_ARTIST, and the test hands that post to the
		// table.
		execute(ArtistSyncHandler.class, List.of(artist), null, 1);
		table.syncArtistEvent((Artist) posted(MusicEvents.SYNC_ARTIST));
		// Each stored file now has only The Greyfields (100003) as its artist; the two different
		// artist tags it was stored with are replaced.
		for (MusicFileEntity e : List.of(record(a), record(b))) {
			assertEquals("100003", e.getEntId());
			assertEquals(List.of("100003", "The Greyfields"), Arrays.asList(e.getEntIdNameList().get(0)));
			assertEquals(1, e.getEntIdNameList().size());
		}
	}

	@Test
	void artistSyncGalleryOffersOnlyTheArtistsFoundForTheSelectedFile() throws Exception {
		ArtistSyncGalleryPart part = TestSupport.part(ctx, ArtistSyncGalleryPart.class);
		File dir = TestSupport.newFolder("artistgallery");
		// Selecting a file tagged "greyfields" fills the gallery with the artists found for that
		// name.
		part.selectedEntityItemPosted(stored(dir, "a.mp3", "greyfields", "A", "x"));
		Gallery gallery = part.getGallery();
		// Selects the items of the first group; the MouseDown then makes the part put that
		// selection into the selection service, which the handler's canExecute accepts.
		gallery.setSelection(gallery.getItems()[0].getItems());
		gallery.notifyListeners(SWT.MouseDown, new Event());
		ArtistSyncHandler sync = new ArtistSyncHandler();
		assertTrue(sync.canExecute(TestSupport.last(calls, "ESelectionService.setSelection", null)));
		// Cleared so that the next lookup sees only the selection set by the key event.
		calls.clear();
		Event key = new Event();
		key.keyCode = SWT.ARROW_RIGHT;
		gallery.notifyListeners(SWT.KeyUp, key);
		assertTrue(sync.canExecute(TestSupport.last(calls, "ESelectionService.setSelection", null)), "arrow keys select artists as clicks do");

		// For an artist name that finds nothing, the selection the part sets afterwards is not one
		// the sync can run on.
		part.selectedEntityItemPosted(stored(dir, "b.mp3", "Nobody Known", "B", "x"));
		assertFalse(sync.canExecute(TestSupport.last(calls, "ESelectionService.setSelection", null)));
	}

	@Test
	void albumGalleryShowsTheArtistsAlbumsAndAClickListsBothDiscs() throws Exception {
		AlbumGalleryPart gallery = TestSupport.part(ctx, AlbumGalleryPart.class);
		// Only the id and name are set; the gallery is expected to find the albums from the id.
		ArtistEntity artist = new ArtistEntity();
		artist.setEntId("100001");
		artist.setEntName("한서윤");
		gallery.selectedEntityItemPosted(List.of(artist));
		// Each item shows album name, artist and release date in texts 0 to 2, newest album first:
		// 2021.11.05 before 2019.04.10.
		GalleryItem[] items = gallery.getGallery().getItems()[0].getItems();
		assertEquals(List.of("Blue Hour|한서윤|2021.11.05", "봄의 기억|한서윤|2019.04.10"), Arrays.stream(items)
				.map(i -> i.getText(0) + "|" + i.getText(1) + "|" + i.getText(2)).collect(Collectors.toList()));

		// Clicking Blue Hour makes the gallery post it under SELECTED; a SongPart made afterwards
		// receives that post and lists the album's songs.
		gallery.getGallery().setSelection(new GalleryItem[] { items[0] });
		gallery.getGallery().notifyListeners(SWT.MouseDown, new Event());
		SongPart songs = TestSupport.part(ctx, SongPart.class);
		songs.selectedEntityItemPosted(posted(SELECTED));
		// All five songs of both discs in disc order; the last one reports disc "2", unpadded in
		// list entries unlike song details.
		assertEquals(List.of("300121", "300122", "300123", "300124", "300125"), ids(songs.getList()));
		assertEquals("2", songs.getList().get(4).getDiskNo());
	}

	@Test
	void artistTableFetchesAndStoresDetailsOfArtistsWithoutImage() throws Exception {
		// Removes any stored artist 100002 so the table must fetch and store its details again,
		// whatever earlier tests stored.
		ArtistEntity old = AMDB.getArtistDB().getArtistById("100002");
		if (old != null) {
			AMDB.getArtistDB().deleteArtist(old);
		}
		MusicFileEntity file = stored(TestSupport.newFolder("artistdetail"), "j.mp3", "x", "J", "x");
		// The artist field holds a JSON array of id and name, which is stored for the table to
		// find the artist.
		file.setEntName("[{\"id\":\"100002\",\"name\":\"Jack Marlow\"}]");
		AMDB.getMusicDB().updateMusicFile(file);

		ArtistTablePart table = TestSupport.part(ctx, ArtistTablePart.class);
		// Details are fetched in the background, so the test waits until the artist's row appears.
		table.refresh();
		waitFor(() -> table.getList().stream().anyMatch(e -> e.getEntId().equals("100002")));
		// The fetched details, image, nation and birthday, are stored in the artist database and
		// also shown in the table's entity.
		ArtistEntity stored = AMDB.getArtistDB().getArtistById("100002");
		assertNotNull(stored.getEntImage());
		assertEquals(List.of("미국", "1988.07.04"), List.of(stored.getEntNation(), stored.getBirthDay()));
		EntEntity shown = table.getList().stream().filter(e -> e.getEntId().equals("100002")).findFirst().get();
		assertNotNull(shown.getEntImage());
	}
}

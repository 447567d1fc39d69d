/*
 * Runs the music file work end to end: real tagged MP3s in temporary folders, records in the
 * program's database, the music table part built in a fake e4 context, and handlers run through
 * injection with their dialogs answered on timers. The shell and context are built once for the
 * class, and each test gets a fresh table set as the active part. Everything on the shell is
 * disposed after each test. Background jobs are awaited with TestSupport.settle, and event broker
 * traffic is checked through the shared calls list.
 */
package com.brametix.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.core.LifeCycle;
import com.brametix.dbs.AMDB;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.music.handlers.DeleteHandler;
import com.brametix.music.handlers.MusicFileMoveHandler;
import com.brametix.music.handlers.RefreshMusicHandler;
import com.brametix.music.handlers.ReloadTagHandler;
import com.brametix.music.handlers.TagResetHandler;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.parts.InfoArtistPart;
import com.brametix.music.parts.MusicTagModifyPart;
import com.brametix.music.parts.musicfile.MusicTablePart;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByHeaderLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.command.GroupByColumnIndexCommand;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The music file jobs through the music table part, its handlers and the tag edit part. */
class MusicFileJobsTest {
	/**
	 * Parent of every part and composite the tests make; dispose() empties it after each test.
	 */
	static Shell shell;
	static IEclipseContext ctx;
	/** Calls on the fake services: {"Type.method", args...}. */
	static final List<Object[]> calls = new ArrayList<>();
	/**
	 * Replaced before each test, so no test sees another's rows or selection.
	 */
	MusicTablePart table;

	@BeforeAll
	static void setUpServices() {
		TestSupport.init();
		shell = new Shell(Display.getDefault());
		ctx = TestSupport.context(shell, calls);
		// TestSupport.context sets no window, so the class adds one of its own.
		ctx.set(MWindow.class, MBasicFactory.INSTANCE.createTrimmedWindow());
	}

	/** A fresh music table as the active part, as e4 makes it. */
	@BeforeEach
	void newTable() {
		// Cleared so that index-based checks such as events.get(0) in deleteTrashesFileAndRecord
		// see only this test's calls.
		calls.clear();
		MPart mPart = MBasicFactory.INSTANCE.createPart();
		table = TestSupport.part(ctx, MusicTablePart.class, mPart);
		// Set after part() has made the table, so the active part is the MPart that now holds this
		// table.
		ctx.set(IServiceConstants.ACTIVE_PART, mPart);
	}

	@AfterEach
	void dispose() {
		// This also removes the composites of InfoArtistPart and the tag edit part.
		// artistInfoShowsTheSelectedFilesArtist relies on this when it takes the shell's last
		// child as the part it just made.
		for (Control c : shell.getChildren()) {
			c.dispose();
		}
	}

	/** Runs the handler's @Execute method with the given selection, answering the given number of dialogs. */
	static void execute(Class<?> handler, Object selection, int dialogs) throws InterruptedException {
		// Each run makes a new handler from the shared context.
		Object h = ContextInjectionFactory.make(handler, ctx);
		// Must be set before invoke so @Execute gets this selection; null stands for nothing
		// selected.
		ctx.set(IServiceConstants.ACTIVE_SELECTION, selection);
		// The dialogs open during invoke and block it in their own event loop, so the answers are
		// scheduled first; the timers fire inside that loop.
		for (int i = 0; i < dialogs; i++) {
			TestSupport.answerNextDialog();
		}
		ContextInjectionFactory.invoke(h, Execute.class, ctx);
		// Waits for the jobs the handler started, so the assertions see their results.
		TestSupport.settle();
	}

	/** Shows the files in the table with every row selected. */
	void showSelected(List<MusicFileEntity> list) {
		// Fills the table's own list in place and refreshes, then selects every row for the
		// handlers that work on the selection.
		table.getList().clear();
		table.getList().addAll(list);
		table.getNatTable().refresh();
		table.getNatTable().doCommand(new SelectAllCommand());
	}

	/**
	 * Parses the tags into a new entity and inserts it. The tests also call it for paths with no
	 * file (gone.mp3, missing.mp3), where only the record matters.
	 */
	static MusicFileEntity stored(File file) throws Exception {
		MusicFileEntity e = new MusicFileEntity();
		e.setFilePath(file.getPath());
		MusicParser.tagParsing(e);
		AMDB.getMediaFileDB().insertMediaFile(e);
		return e;
	}

	/**
	 * Finds the record through its folder, then matches the exact path; null when there is none.
	 */
	static MusicFileEntity record(String filePath) {
		return AMDB.getMusicDB().getMusicFileByDirPath(new File(filePath).getParent()).stream()
				.filter(e -> e.getFilePath().equals(filePath)).findFirst().orElse(null);
	}

	/**
	 * Sorted, so the comparisons do not depend on the order of the table or the query.
	 */
	static List<String> paths(List<MusicFileEntity> list) {
		return list.stream().map(MusicFileEntity::getFilePath).sorted().collect(Collectors.toList());
	}

	@Test
	void folderScanListsParsesAndDropsGoneFiles() throws Exception {
		// Canonical, so its paths match the canonical paths that TestSupport.mp3 returns.
		File dir = TestSupport.newFolder("scan").getCanonicalFile();
		File a = TestSupport.mp3(dir, "a.mp3", "Scan", "Song A", "Alb", "Pop", "1");
		File b = TestSupport.mp3(new File(dir, "sub"), "b.mp3", "Scan", "Song B", "Alb", "Pop", "2");
		// gone.mp3 is never written, so the scan must drop its stored record.
		String gone = new File(dir, "gone.mp3").getPath();
		stored(new File(gone));
		MyFileFolder folder = new MyFileFolder(dir.getPath());

		// With subOpen off, only a.mp3 is listed; b.mp3 in sub waits for the second scan.
		table.itemChanged(List.of(folder));
		TestSupport.settle();
		assertEquals(List.of(a.getPath()), paths(table.getList()));
		assertEquals("Song A", record(a.getPath()).getTitle());
		assertEquals(null, record(gone));

		// a stored file keeps its record; the sub folder is scanned once when asked for
		MusicFileEntity edited = record(a.getPath());
		edited.setTitle("Edited");
		AMDB.getMusicDB().updateMusicFile(edited);
		// a sibling whose name starts with the folder's name is not a sub folder
		stored(TestSupport.mp3(new File(dir.getPath() + "x"), "x.mp3", "Scan", "Sibling", "Alb", "Pop", "3"));
		// The sibling folder is named "<dir>x", so a plain prefix test on the path would wrongly
		// take it as a sub folder. After this scan, subOpen must be back to false (checked at
		// 886).
		folder.setSubOpen(true);
		table.itemChanged(List.of(folder));
		TestSupport.settle();
		assertEquals(List.of(a.getPath(), b.getPath()), paths(table.getList()));
		// The listed entity equal to the record still has the edited title, so the rescan kept the
		// stored record and did not parse the tags again.
		assertEquals("Edited", table.getList().stream().filter(edited::equals).findFirst().get().getTitle());
		assertEquals("Song B", record(b.getPath()).getTitle());
		assertFalse(folder.isSubOpen());

		// a longer scan of an earlier selected folder does not replace the later folder's files
		File many = TestSupport.newFolder("many");
		// Forty copies make the "many" scan slower than the one-file scan started right after it;
		// the later folder's single file must win.
		for (int i = 0; i < 40; i++) {
			Files.copy(a.toPath(), new File(many, i + ".mp3").toPath());
		}
		table.itemChanged(List.of(new MyFileFolder(many.getPath())));
		table.itemChanged(List.of(folder));
		TestSupport.settle();
		assertEquals(List.of(a.getPath()), paths(table.getList()));

		// a file whose path cannot be resolved (longer than the system allows) fails the scan
		File deep = dir;
		// Grows the path in 200-character steps until it reaches at least 3850 characters. Adding
		// "/" and a 254-character file name takes it past Linux's usual 4096-byte PATH_MAX.
		while (deep.getPath().length() < 3850) {
			deep = new File(deep, "d".repeat(200));
		}
		deep.mkdirs();
		// cp runs inside the deep folder with a relative name, so making the copy never needs the
		// full, too-long path.
		new ProcessBuilder("cp", a.getPath(), "f".repeat(250) + ".mp3").directory(deep).start().waitFor();
		List<IStatus> results = new ArrayList<>();
		// Collects only the results of jobs named "File loading", the table's scan job.
		IJobChangeListener loading = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().getName().equals("File loading")) {
					results.add(event.getResult());
				}
			}
		};
		Job.getJobManager().addJobChangeListener(loading);
		table.itemChanged(List.of(new MyFileFolder(deep.getPath())));
		TestSupport.settle();
		Job.getJobManager().removeJobChangeListener(loading);
		// The first finished scan job must end in an error, not silently skip the file.
		assertEquals(IStatus.ERROR, results.get(0).getSeverity());
	}

	@Test
	void artistInfoShowsTheSelectedFilesArtist() throws Exception {
		File dir = TestSupport.newFolder("info");
		// Adding the folder's unique name keeps the artist from matching data left by other tests.
		MusicFileEntity with = stored(TestSupport.mp3(dir, "a.mp3", "Shown" + dir.getName(), "A", "Alb", "Pop", "1"));
		MusicFileEntity without = stored(TestSupport.mp3(dir, "b.mp3", null, "B", "Alb", "Pop", "2"));
		InfoArtistPart info = TestSupport.part(ctx, InfoArtistPart.class);
		// the artist name field, beside the image
		Text name = (Text) ((Composite) ((Composite) shell.getChildren()[shell.getChildren().length - 1]).getChildren()[0]).getChildren()[1];

		// Called directly, in place of the selection event that would call it.
		info.selectedEntityItemPosted(List.of(with));
		assertEquals("Shown" + dir.getName(), name.getText());
		info.selectedEntityItemPosted(List.of(without));
		// A file with no artist clears the field instead of keeping the previous artist.
		assertEquals("", name.getText());
	}

	@Test
	void refreshDropsDeletedAndAddsNewFiles() throws Exception {
		File dir = TestSupport.newFolder("refresh").getCanonicalFile();
		File old = TestSupport.mp3(dir, "old.mp3", "R", "Old", "Alb", "Pop", "1");
		stored(old);
		// The record stays but its file is gone, while new.mp3 in sub has a file but no record.
		Files.delete(old.toPath());
		File added = TestSupport.mp3(new File(dir, "sub"), "new.mp3", "R", "New", "Alb", "Pop", "1");

		// Called directly, with no settle afterwards, so the refresh must be finished when it
		// returns.
		new RefreshMusicHandler().refreshFolder(new MyFileFolder(dir.getPath()));
		// The folder query with "like" also returns sub folders, which is where new.mp3 lives.
		List<MusicFileEntity> records = AMDB.getMusicDB().getMusicFileByDirPathLike(dir.getPath());
		assertEquals(List.of(added.getPath()), paths(records));
		assertEquals("New", records.get(0).getTitle());

		// a virtual tree node only gets the notice
		TestSupport.answeredTitle = null;
		// A tree node has no real folder. Its one dialog has the title that AMDialog.inform uses.
		execute(RefreshMusicHandler.class, List.of(new MyTreeNodeEntity()), 1);
		assertEquals("알림", TestSupport.answeredTitle);

		// with nothing selected the command stays enabled and does nothing
		execute(RefreshMusicHandler.class, null, 0);
		// With nothing selected, the command stays enabled.
		assertEquals(true, ContextInjectionFactory.invoke(new RefreshMusicHandler(), CanExecute.class, ctx));
	}

	@Test
	void reloadAndResetTags() throws Exception {
		File file = TestSupport.mp3(TestSupport.newFolder("reload"), "r.mp3", "Reload", "Tagged", "Alb", "Pop", "4");
		MusicFileEntity e = stored(file);
		// Changes fields beyond the tags, so the two handlers can be told apart: reload restores
		// only the tags, while reset also clears the ids and the rate.
		e.setTitle("Changed");
		e.setAlbumId("al-r");
		e.setTrackId("tr-r");
		e.setNetRate(3);
		AMDB.getMusicDB().updateMusicFile(e);
		showSelected(List.of(e));

		// Two dialogs are answered; afterwards both the shown entity and its record carry the
		// title from the file again.
		execute(ReloadTagHandler.class, null, 2);
		assertEquals("Tagged", e.getTitle());
		assertEquals("Tagged", record(file.getPath()).getTitle());

		execute(TagResetHandler.class, null, 2);
		assertEquals("Tagged", e.getTitle());
		// The tag's track "4" comes back as the two-digit "04".
		assertEquals("04", e.getTrackNo());
		assertEquals(List.of("", "", 0), List.of(e.getAlbumId(), e.getTrackId(), e.getNetRate()));
		MusicFileEntity r = record(file.getPath());
		// Album id and track id are joined, so "" means both are empty.
		assertEquals(List.of("Tagged", "04", ""), List.of(r.getTitle(), r.getTrackNo(), r.getAlbumId() + r.getTrackId()));
	}

	@Test
	void savedRecordIsInTheDatabaseFileWhenTheProgramEnds() throws Exception {
		MusicFileEntity e = stored(TestSupport.mp3(TestSupport.newFolder("end"), "e.mp3", "End", "Kept", "Alb", "Pop", "1"));
		e.setTrackId("tr-end");
		AMDB.getMusicDB().updateMusicFile(e);
		// Runs the shutdown step as the workbench would before saving.
		ContextInjectionFactory.invoke(new LifeCycle(), PreSave.class, ctx);

		// the next start has only the file: open a copy of it
		String dbFolder = System.getProperty("db.folder");
		// Copying only the .mv.db file and pointing db.folder at the copy proves the record
		// reached the file itself, not just an open session.
		Path copy = Files.createTempDirectory("db-copy");
		Files.copy(Path.of(dbFolder, "brametix.mv.db"), copy.resolve("brametix.mv.db"));
		System.setProperty("db.folder", copy.toString());
		try {
			assertEquals("tr-end", record(e.getFilePath()).getTrackId());
		} finally {
			// Closes the copy and restores the property, so later tests go back to the original
			// database.
			AMDB.close();
			System.setProperty("db.folder", dbFolder);
		}
	}

	@Test
	void copyKeyPutsTheSelectedCellOnTheClipboardAsText() throws Exception {
		MusicFileEntity e = stored(TestSupport.mp3(TestSupport.newFolder("copy"), "c.mp3", "Copy", "Copied", "Alb", "Pop", "1"));
		e.setNetRate(3);
		showSelected(List.of(e));
		NatTable nat = table.getNatTable();
		// Checks a number (the rate 3) and text (the title). For each, it finds the column by
		// scanning the last row, selects that cell, sends Ctrl+C, and reads the clipboard as a
		// string.
		for (Object value : List.of(3, "Copied")) {
			int col = 0;
			while (!value.equals(nat.getDataValueByPosition(col, nat.getRowCount() - 1))) {
				col++;
			}
			nat.doCommand(new SelectCellCommand(nat, col, nat.getRowCount() - 1, false, false));
			Event ctrlC = new Event();
			ctrlC.keyCode = 'c';
			ctrlC.character = 'c';
			ctrlC.stateMask = SWT.CTRL;
			nat.notifyListeners(SWT.KeyDown, ctrlC);
			assertEquals(value.toString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		}
	}

	/**
	 * Collects combos depth first in child order; the tag edit test relies on this order for
	 * title, artist, album and so on.
	 */
	static List<Combo> combos(Control c, List<Combo> found) {
		if (c instanceof Combo) {
			found.add((Combo) c);
		} else if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				combos(child, found);
			}
		}
		return found;
	}

	@Test
	void tagEditWritesChosenValuesIntoEverySelectedFile() throws Exception {
		File dir = TestSupport.newFolder("edit");
		MusicFileEntity b = stored(TestSupport.mp3(dir, "b.mp3", "Same", "B", "Alb", "Pop", "1"));
		MusicFileEntity a = stored(TestSupport.mp3(dir, "a.mp3", "Same", "A", "Alb", "Pop", "2"));
		Composite comp = new Composite(shell, SWT.NONE);
		IEclipseContext child = ctx.createChild();
		child.set(Composite.class, comp);
		MusicTagModifyPart part = ContextInjectionFactory.make(MusicTagModifyPart.class, child);
		// b is given before a, so the sorted items below show the part sorts them.
		part.itemChanged(List.of(b, a));

		// title, artist, album, track, year, genre
		List<Combo> c = combos(comp, new ArrayList<>());
		// The first item marks differing values and is the shown text while the files differ.
		// Artist is the same in both files, so it offers only "Same".
		String several = c.get(0).getItem(0);
		assertEquals(List.of(several, "A", "B"), Arrays.asList(c.get(0).getItems()));
		assertEquals(several, c.get(0).getText());
		assertEquals(List.of("Same"), Arrays.asList(c.get(1).getItems()));
		assertEquals("Same", c.get(1).getText());

		c.get(1).setText("Other");
		// After this special item, both files end with an empty album name.
		c.get(2).setText("<삭제>");
		c.get(4).setText("2020");
		// Answers the one confirmation that save opens.
		TestSupport.answerNextDialog();
		part.save();
		for (MusicFileEntity e : List.of(a, b)) {
			MusicFileEntity r = record(e.getFilePath());
			// Each file keeps its own title (A for a.mp3, B for b.mp3), so leaving the marker
			// writes nothing. Genre was left as it was and stays Pop.
			assertEquals(e.getFileName().toUpperCase(), r.getTitle());
			assertEquals(List.of("Other"), r.getEntNameList());
			assertEquals("", r.getAlbumName());
			assertEquals("2020", r.getReleasedDate());
			assertEquals(List.of("Pop"), r.getCategoryList());
		}
		comp.dispose();
	}

	@Test
	void deleteTrashesFileAndRecord() throws Exception {
		// The unique name keeps the trash free of an earlier file of that name; otherwise
		// FileUtil.trash would add a number and the checks at 1079 and 1080 would fail.
		File file = TestSupport.mp3(TestSupport.newFolder("delete"), "del" + System.nanoTime() + ".mp3", "D", "Del", "Alb", "Pop", "1");
		MusicFileEntity e = stored(file);

		execute(DeleteHandler.class, List.of(e), 1);
		// Works out the trash folder the same way FileUtil does: an absolute XDG_DATA_HOME,
		// otherwise the test home's .local/share.
		String xdg = System.getenv("XDG_DATA_HOME");
		Path trash = xdg != null && xdg.startsWith("/") ? Path.of(xdg, "Trash")
				: Path.of(System.getProperty("user.home"), ".local/share/Trash");
		assertFalse(file.exists());
		assertTrue(Files.exists(trash.resolve("files").resolve(file.getName())));
		assertTrue(Files.exists(trash.resolve("info").resolve(file.getName() + ".trashinfo")));
		assertEquals(null, record(file.getPath()));
		List<List<Object>> events = calls.stream().filter(c -> c[0].toString().startsWith("IEventBroker.")).map(Arrays::asList).toList();
		// The synchronous send comes before the deletion, and the posted deletion event follows
		// it, carrying the entity.
		assertEquals(List.of("IEventBroker.send", "TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM"), events.get(0).subList(0, 2));
		assertEquals(List.of("IEventBroker.post", "TOPIC_BRAMETIX/DELETED_ENTITYITEM", e), events.get(1));

		// a file that cannot be trashed keeps its record
		MusicFileEntity missing = stored(new File(file.getParent(), "missing.mp3"));
		// missing.mp3 never existed, so trash returns false and the record must survive.
		assertFalse(DeleteHandler.deleteFile(missing));
		assertNotNull(record(missing.getFilePath()));
	}

	@Test
	void moveVerifiedFilesIntoNationArtistAlbumFolders() throws Exception {
		// A unique suffix keeps the artist, album and track ids from clashing with earlier runs.
		String n = "" + System.nanoTime();
		ArtistEntity artist = new ArtistEntity();
		artist.setEntId("ar" + n);
		artist.setEntName("Mover" + n);
		// The nation becomes the first folder level, "[한국]".
		artist.setEntNation("한국");
		AMDB.getArtistDB().insertArtist(artist);
		File src = TestSupport.newFolder("move");
		List<MusicFileEntity> files = new ArrayList<>();
		for (String name : new String[] { "a", "b" }) {
			MusicFileEntity e = stored(TestSupport.mp3(src, name + ".mp3", "x", name, "x", "Pop", "1"));
			// The artist is stored as a JSON array of id and name, linking the file to the
			// inserted artist.
			e.setEntName("[{\"id\":\"ar" + n + "\",\"name\":\"Mover" + n + "\"}]");
			e.setAlbumId("al" + n);
			// The colon becomes "-" in the folder name, as albumDir expects ("Al-bum").
			e.setAlbumName("Al:bum");
			e.setTrackId("t" + name + n);
			AMDB.getMusicDB().updateMusicFile(e);
			files.add(e);
		}
		// Has no artist, album or track ids, so the move must leave it where it is.
		MusicFileEntity unverified = stored(TestSupport.mp3(TestSupport.newFolder("stay"), "c.mp3", "x", "c", "x", "Pop", "1"));
		File root = new File(System.getProperty("music.folders"));
		File albumDir = new File(root, "[한국]/Mover" + n + "/Al-bum").getCanonicalFile();
		albumDir.mkdirs();
		// Takes the name a.mp3 in the target folder, so the moved a.mp3 must get a "(중복_…)" name
		// instead.
		Files.writeString(albumDir.toPath().resolve("a.mp3"), "taken");
		showSelected(List.of(files.get(0), files.get(1), unverified));

		// Two dialogs are answered while the move runs.
		execute(MusicFileMoveHandler.class, null, 2);
		List<MusicFileEntity> moved = AMDB.getMusicDB().getMusicFileByDirPath(albumDir.getPath());
		List<String> names = moved.stream().map(MusicFileEntity::getFileFullName).sorted().collect(Collectors.toList());
		assertEquals(2, names.size());
		assertTrue(names.get(0).startsWith("a(중복_") && names.get(0).endsWith(".mp3"), names.get(0));
		assertEquals("b.mp3", names.get(1));
		for (MusicFileEntity e : moved) {
			assertTrue(new File(e.getFilePath()).isFile());
		}
		// The source folder is removed once both files have left it.
		assertFalse(src.exists());
		// Only the unmoved file stays in the table.
		assertEquals(List.of(unverified), table.getList());
		assertTrue(new File(unverified.getFilePath()).isFile());
	}

	/** Runs the UI loop until the table has the given number of rows (list changes show within 100 ms). */
	static void waitForRows(NatTable nat, int rows) throws InterruptedException {
		// At most 100 rounds of a 20 ms sleep and a settle before the count is asserted.
		for (int i = 0; i < 100 && nat.getRowCount() != rows; i++) {
			Thread.sleep(20);
			TestSupport.settle();
		}
		assertEquals(rows, nat.getRowCount());
	}

	@Test
	void filterRowFilters() throws Exception {
		File dir = TestSupport.newFolder("filter");
		MusicFileEntity alpha = stored(TestSupport.mp3(dir, "1.mp3", "F", "Alpha", "Alb", "Pop", "1"));
		MusicFileEntity beta = stored(TestSupport.mp3(dir, "2.mp3", "F", "Beta", "Alb", "Pop", "2"));
		showSelected(List.of(alpha, beta));
		NatTable nat = table.getNatTable();
		int rows = nat.getRowCount();

		// Showing the filter adds exactly one row.
		table.toggleFilter();
		assertEquals(rows + 1, nat.getRowCount());
		int filterRow = 0;
		// The filter row is found by its region label in column 1.
		while (!nat.getConfigLabelsByPosition(1, filterRow).hasLabel(GridRegion.FILTER_ROW)) {
			filterRow++;
		}
		int titleCol = 0;
		while (!"Beta".equals(nat.getDataValueByPosition(titleCol, nat.getRowCount() - 1))) {
			titleCol++;
		}
		// Typing "bet" into the title filter leaves only Beta. The count goes from rows+1 (filter
		// row added) back to rows, since Alpha is hidden.
		nat.doCommand(new UpdateDataCommand(nat, titleCol, filterRow, "bet"));
		waitForRows(nat, rows);
		assertEquals("Beta", nat.getDataValueByPosition(titleCol, rows - 1));
		table.toggleFilter();
		// Hiding the filter row leaves the filter applied: rows-1, one row fewer than at the
		// start.
		assertEquals(rows - 1, nat.getRowCount());
	}

	@Test
	void groupByHeaderGroups() throws Exception {
		File dir = TestSupport.newFolder("group");
		List<MusicFileEntity> files = List.of(stored(TestSupport.mp3(dir, "1.mp3", "G1", "One", "Alb", "Pop", "1")),
				stored(TestSupport.mp3(dir, "2.mp3", "G2", "Two", "Alb", "Pop", "2")),
				stored(TestSupport.mp3(dir, "3.mp3", "G1", "Three", "Alb", "Pop", "3")));
		showSelected(files);
		NatTable nat = table.getNatTable();
		int rows = nat.getRowCount();

		// The group-by header must sit at row 0 and be visible (height above 0).
		table.toggleGrouping();
		assertTrue(nat.getConfigLabelsByPosition(1, 0).hasLabel(GroupByHeaderLayer.GROUP_BY_REGION));
		assertTrue(nat.getRowHeightByPosition(0) > 0);
		nat.doCommand(new GroupByColumnIndexCommand(7)); // Artist
		// The artists G1 and G2 form two group rows, so the count grows by 2.
		waitForRows(nat, rows + 2);
		nat.doCommand(new SelectAllCommand());
		// Select-all on the grouped table yields exactly the three files; the group rows are not
		// entities.
		assertEquals(paths(files), paths(table.getSelectedEntity()));
	}
}

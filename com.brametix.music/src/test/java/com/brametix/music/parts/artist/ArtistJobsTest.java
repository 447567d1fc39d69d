/*
 * Integration tests for the artist and genre parts and their handlers, run against the real AMDB
 * database. The database is seeded once with six tagged mp3 files whose names carry a per-run
 * suffix. Before each test, Zara and Abel are stored as artist records and the recorded calls are
 * cleared. Parts are created with ContextInjectionFactory in contexts whose services are fakes
 * that append each call to calls, so a test reads a handler's posted event with last() and hands
 * it to the receiving part itself. Widgets are found by walking the widget tree, and user choices
 * are replayed as Selection events followed by TestSupport.settle().
 */
package com.brametix.music.parts.artist;

import static org.junit.jupiter.api.Assertions.*;

import com.brametix.TestSupport;
import com.brametix.core.service.AMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.TrackEntity;
import com.brametix.music.handlers.*;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.parts.InfoArtistPart;
import com.brametix.music.parts.artist.gallery.ArtistGalleryTabItem;
import com.brametix.music.parts.artist.gallery.ArtistGalleryTabPart;
import com.brametix.music.parts.musicfile.MusicTablePart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.*;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The artist and genre jobs: artist table, artist info, artist gallery and its popup, and the handlers on them. */
class ArtistJobsTest {
	/**
	 * Event topics. Tests match them against the first argument of recorded IEventBroker calls.
	 */
	static final String SELECTED = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", REFRESH = "TOPIC_BRAMETIX/REFRESH_ENTITYITEM";
	/**
	 * Every name carries the base-36 suffix u, so these rows are told apart from rows already in
	 * the database.
	 */
	static String u, zaraName, abelName, mono, g1, g2;
	static File dir;
	static Shell shell;
	/**
	 * A 2×2 PNG used as every artist's image.
	 */
	static byte[] png;
	static ArtistEntity zara, abel;
	/** Calls on the fake services: {"Type.method", args...}. */
	static final List<Object[]> calls = new ArrayList<>();
	/**
	 * canExecute of the favourite handlers sets this item's visibility, which the tests then read.
	 */
	final MMenuItem menu = MMenuFactory.INSTANCE.createDirectMenuItem();

	@BeforeAll
	static void library() throws Exception {
		TestSupport.init();
		// Converted to base 36, for example 1000 becomes "rs", which keeps the suffix short.
		u = Long.toString(System.nanoTime(), 36);
		zaraName = "Zara" + u;
		abelName = "Abel" + u;
		mono = "Mono" + u;
		g1 = "GenA" + u;
		g2 = "GenB" + u;
		shell = new Shell(Display.getDefault());
		ImageLoader loader = new ImageLoader();
		// A 24-bit direct palette with red, green and blue masks.
		loader.data = new ImageData[] { new ImageData(2, 2, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		png = out.toByteArray();
		dir = TestSupport.newFolder("artists");
		// Zara gets two files and Abel one, which the artist table reports as work counts 2 and 1.
		// Genre g1 ends up on z1, z2, a1 and f1, and g2 on z2, m1 and e1.
		store("z1.mp3", zaraName, g1);
		store("z2.mp3", zaraName, g1 + "," + g2);
		store("a1.mp3", abelName, g1);
		store("m1.mp3", mono, g2);
		store("e1.mp3", "Ella" + u, g2);
		store("f1.mp3", "Fin" + u, g1);
	}

	static void store(String name, String artist, String genre) throws Exception {
		MusicFileEntity e = new MusicFileEntity();
		// The tags are artist, title "T " plus the file name, a shared album, the comma-separated
		// genres and track 1. The file is parsed and then inserted into the media database.
		e.setFilePath(TestSupport.mp3(dir, name, artist, "T " + name, "Album" + u, genre, "1").getPath());
		MusicParser.tagParsing(e);
		AMDB.getMediaFileDB().insertMediaFile(e);
	}

	/** Zara (Korea, female, favourite) and Abel (USA, male) are stored with ids; Mono, Ella and Fin have none. */
	@BeforeEach
	void artists() {
		calls.clear();
		// Rate 6 is the value FavRegistHandler writes, so Zara counts as a favourite. Abel's 0
		// does not.
		zara = artist("z" + u, zaraName, "대한민국", "여성", 6);
		abel = artist("a" + u, abelName, "미국", "남성", 0);
	}

	/**
	 * Called before every test with the same ids and values, so both artists are present again
	 * even after a test has deleted or re-rated Abel.
	 */
	static ArtistEntity artist(String id, String name, String nation, String gender, int rate) {
		ArtistEntity a = new ArtistEntity();
		a.setEntId(id);
		a.setEntName(name);
		a.setEntNation(nation);
		a.setGender(gender);
		a.setGroupYN("솔로");
		a.setDebut("2013");
		a.setStyle("발라드");
		a.setEntImage(png);
		a.setMyRate(rate);
		AMDB.getArtistDB().insertArtist(a);
		return a;
	}

	// ---- e4 as the workbench gives it: a context with plain fakes

	/** A context of its own for each part: the workbench's services, an MPart and a composite on the shell. */
	static IEclipseContext context() {
		// Every part's fake services append to the shared calls list.
		IEclipseContext c = TestSupport.context(shell, calls);
		c.set(MPart.class, MBasicFactory.INSTANCE.createPart());
		c.set(Composite.class, new Composite(shell, SWT.NONE));
		return c;
	}

	/** The argument of the last call of the fake service method (e.g. "IEventBroker.post") with that first argument. */
	static Object last(String method, Object first) {
		return TestSupport.last(calls, method, first);
	}

	/**
	 * A depth-first walk that adds the root before its children. Index 0 is therefore the first
	 * matching control in widget order, and the tests rely on this, for example combos.get(0)
	 * being the nation filter.
	 */
	static <T> List<T> find(Control root, Class<T> type) {
		List<T> list = new ArrayList<>();
		if (type.isInstance(root)) {
			list.add(type.cast(root));
		}
		if (root instanceof Composite comp) {
			for (Control child : comp.getChildren()) {
				list.addAll(find(child, type));
			}
		}
		return list;
	}

	/** Picks the combo row whose text starts with the prefix (null: the first row), as the user does. */
	static void choose(TableCombo combo, String prefix) {
		Table table = combo.getTable();
		for (int i = 0; i < table.getItemCount(); i++) {
			// A null prefix chooses row 0, which the tests use to clear a filter.
			if (prefix == null ? i == 0 : table.getItem(i).getText().startsWith(prefix)) {
				combo.select(i);
				Event e = new Event();
				e.item = table.getItem(i);
				// select() alone fires no listener, so the Selection event carrying the row is
				// sent by hand. settle() then lets the part's reload finish.
				combo.notifyListeners(SWT.Selection, e);
				TestSupport.settle();
				return;
			}
		}
		fail("no row " + prefix);
	}

	static List<String> names(List<? extends EntEntity> list) {
		return list.stream().map(EntEntity::getEntName).collect(Collectors.toList());
	}

	static Set<String> fileNames(List<MusicFileEntity> list) {
		return list.stream().map(f -> new File(f.getFilePath()).getName()).collect(Collectors.toSet());
	}

	/** Group text -> item texts of the gallery. */
	static Map<String, List<String>> groups(Gallery gallery) {
		Map<String, List<String>> map = new LinkedHashMap<>();
		for (GalleryItem group : gallery.getItems()) {
			// LinkedHashMap keeps the gallery's group order.
			map.put(group.getText(), Arrays.stream(group.getItems()).map(GalleryItem::getText).collect(Collectors.toList()));
		}
		return map;
	}

	static List<String> shown(Gallery gallery) {
		// Flattened in display order, so indexOf reflects the current sort.
		return groups(gallery).values().stream().flatMap(List::stream).collect(Collectors.toList());
	}

	static GalleryItem item(Gallery gallery, String text) {
		return Arrays.stream(gallery.getItems()).flatMap(g -> Arrays.stream(g.getItems()))
				.filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
	}

	static ArtistTablePart artistTable(IEclipseContext c) {
		ArtistTablePart part = ContextInjectionFactory.make(ArtistTablePart.class, c);
		// The rows are only read after refresh has run and settled.
		part.refresh();
		TestSupport.settle();
		return part;
	}

	static ArtistEntity row(ArtistTablePart part, String name) {
		// getList holds EntEntity, and rows of this part are cast to ArtistEntity.
		return (ArtistEntity) part.getList().stream().filter(e -> e.getEntName().equals(name)).findFirst().orElseThrow();
	}

	/** The gallery part with its "All" tab chosen by the user. */
	static ArtistGalleryTabItem allTab(ArtistGalleryTabPart part, IEclipseContext c) {
		CTabFolder folder = find(c.get(Composite.class), CTabFolder.class).get(0);
		// Tab 1 is All and tab 0 is the favourites tab. setSelection fires no event, so one is
		// sent, and the tab's ArtistGalleryTabItem is kept as its data.
		folder.setSelection(1);
		Event e = new Event();
		e.item = folder.getItem(1);
		folder.notifyListeners(SWT.Selection, e);
		TestSupport.settle();
		return (ArtistGalleryTabItem) folder.getItem(1).getData();
	}

	// ---- jobs

	@Test
	void artistTableListsFiltersAndFavourites() {
		IEclipseContext c = context();
		ArtistTablePart part = artistTable(c);
		assertEquals(2, row(part, zaraName).getWorkCnt());
		assertEquals(1, row(part, abelName).getWorkCnt());
		// Mono has files but no artist record, so its row has an empty id.
		assertEquals("", row(part, mono).getEntId());
		List<TableCombo> combos = find(c.get(Composite.class), TableCombo.class);
		// The first combo filters by nation. Only Abel's nation matches, so Zara and the id-less
		// Mono drop out.
		choose(combos.get(0), "미국 ");
		assertTrue(names(part.getList()).contains(abelName));
		assertFalse(names(part.getList()).contains(zaraName) || names(part.getList()).contains(mono));
		choose(combos.get(0), null);
		// The second combo filters by gender.
		choose(combos.get(1), "여성 ");
		assertTrue(names(part.getList()).contains(zaraName));
		assertFalse(names(part.getList()).contains(abelName));
		choose(combos.get(1), null);
		assertTrue(names(part.getList()).containsAll(List.of(zaraName, abelName, mono)));
		// a second choice, or the favourites, before the reload's job ends: its rows are not added as well
		combos.get(1).notifyListeners(SWT.Selection, new Event());
		combos.get(1).notifyListeners(SWT.Selection, new Event());
		TestSupport.settle();
		assertEquals(1, Collections.frequency(names(part.getList()), mono));

		// The favourites filter is the first toggle-style button in the part.
		Button fav = find(c.get(Composite.class), Button.class).stream().filter(b -> (b.getStyle() & SWT.TOGGLE) != 0).findFirst().get();
		// The favourites toggle also fires while the reload from this gender selection is still
		// pending.
		combos.get(1).notifyListeners(SWT.Selection, new Event());
		fav.setSelection(true);
		fav.notifyListeners(SWT.Selection, new Event());
		TestSupport.settle();
		assertTrue(names(part.getList()).contains(zaraName));
		assertFalse(names(part.getList()).contains(abelName) || names(part.getList()).contains(mono));
		fav.setSelection(false);
		fav.notifyListeners(SWT.Selection, new Event());
		TestSupport.settle();
		assertTrue(names(part.getList()).contains(mono));
	}

	@Test
	void artistInfoShowsArtistAndSavesRate() throws Exception {
		IEclipseContext c = context();
		InfoArtistPart part = ContextInjectionFactory.make(InfoArtistPart.class, c);
		part.selectedEntityItemPosted(zara);
		List<String> texts = find(c.get(Composite.class), Text.class).stream().map(Text::getText).collect(Collectors.toList());
		// The text fields in order: name, gender, nation, group, debut, style.
		assertEquals(List.of(zaraName, "여성", "대한민국", "솔로", "2013", "발라드"), texts);
		Combo rate = find(c.get(Composite.class), Combo.class).get(0);
		assertTrue(rate.isEnabled());
		// The saved rate equals the combo index, so index 7 stores rate 7.
		rate.select(7);
		rate.notifyListeners(SWT.Selection, new Event());
		assertEquals(7, AMDB.getArtistDB().getArtistById(zara.getEntId()).getMyRate());

		// a music file of an artist without id: its artist is shown, not rateable
		MusicFileEntity file = AMDB.getMusicDB().getMusicFileByDirPath(dir.getPath()).stream()
				.filter(f -> f.getFilePath().endsWith("m1.mp3")).findFirst().get();
		part.selectedEntityItemPosted(List.of(file));
		assertEquals(mono, find(c.get(Composite.class), Text.class).get(0).getText());
		assertFalse(rate.isEnabled());
	}

	@Test
	void artistGalleryTabsGroupingFilterSortAndRefresh() {
		IEclipseContext c = context();
		ArtistGalleryTabPart part = ContextInjectionFactory.make(ArtistGalleryTabPart.class, c);
		part.refresh();
		TestSupport.settle();
		CTabFolder folder = find(c.get(Composite.class), CTabFolder.class).get(0);
		// The favourites tab groups by nation and shows only artists with rate 6, so Abel at 0 is
		// missing.
		ArtistGalleryTabItem fav = (ArtistGalleryTabItem) folder.getItem(0).getData();
		assertTrue(groups(fav.getGallery()).get("대한민국").contains(zaraName));
		assertFalse(shown(fav.getGallery()).contains(abelName));
		assertFalse(find(fav.getComposite(), TableCombo.class).get(1).isEnabled(), "no nation filter on Fav");
		abel.setMyRate(6);
		AMDB.getArtistDB().updateMyRate(abel);
		// After Abel's rate is saved as 6 in the database, getEvent with his entity makes the
		// favourites tab show him under his nation.
		part.getEvent((EntEntity) abel);
		TestSupport.settle();
		assertTrue(groups(fav.getGallery()).get("미국").contains(abelName));

		ArtistGalleryTabItem all = allTab(part, c);
		assertTrue(shown(all.getGallery()).containsAll(List.of(zaraName, abelName, mono)));
		List<TableCombo> combos = find(all.getComposite(), TableCombo.class); // grouping, nation, sort, page
		choose(combos.get(1), "미국");
		assertTrue(shown(all.getGallery()).contains(abelName));
		assertFalse(shown(all.getGallery()).contains(zaraName));
		// Grouping "None" gives one group, "None Group", and also clears the nation filter chosen
		// above.
		choose(combos.get(0), "None");
		assertEquals(Set.of("None Group"), groups(all.getGallery()).keySet());
		List<String> items = shown(all.getGallery());
		assertTrue(items.containsAll(List.of(zaraName, abelName, mono)), "grouping resets the nation filter");
		// The default order is by song count, so Zara with 2 comes before Abel with 1.
		assertTrue(items.indexOf(zaraName) < items.indexOf(abelName), "by number of songs");
		choose(combos.get(2), "이름");
		items = shown(all.getGallery());
		// Both names end with the same suffix, so "Abel…" sorts before "Zara…".
		assertTrue(items.indexOf(abelName) < items.indexOf(zaraName), "by name");
		// All stored artists fit on one page, so the page combo has one row.
		assertEquals(1, combos.get(3).getTable().getItemCount(), "one page");
	}

	@Test
	void galleryPopupFavouritesAndSyncRemove() {
		IEclipseContext c = context();
		ArtistGalleryTabPart part = ContextInjectionFactory.make(ArtistGalleryTabPart.class, c);
		Gallery gallery = allTab(part, c).getGallery();
		GalleryItem abelItem = item(gallery, abelName), monoItem = item(gallery, mono), zaraItem = item(gallery, zaraName);
		// The selection is set before the menu events, because the tab item reports its selected
		// gallery items on the press.
		gallery.setSelection(new GalleryItem[] { abelItem });
		// a right-click: MenuDetect, then the press that the tab item answers with its artists
		gallery.notifyListeners(SWT.MenuDetect, new Event());
		Event press = new Event();
		press.button = 3;
		gallery.notifyListeners(SWT.MouseDown, press);
		Object sel = last("ESelectionService.setSelection", null);
		assertArrayEquals(new GalleryItem[] { abelItem }, (GalleryItem[]) sel);

		FavRegistHandler regist = new FavRegistHandler();
		FavRemoveHandler remove = new FavRemoveHandler();
		IEventBroker broker = c.get(IEventBroker.class);
		// canExecute also sets the menu item's visibility: registering is shown for a
		// non-favourite Abel and removing is hidden.
		assertTrue(regist.canExecute(menu, sel) && menu.isVisible());
		assertFalse(remove.canExecute(menu, sel) || menu.isVisible());
		// Registering writes rate 6 and posts REFRESH with the entity the gallery item carries.
		regist.execute(shell, broker, sel);
		assertEquals(6, AMDB.getArtistDB().getArtistById(abel.getEntId()).getMyRate());
		assertSame(abelItem.getData(), last("IEventBroker.post", REFRESH));
		assertFalse(regist.canExecute(menu, sel));
		assertTrue(remove.canExecute(menu, sel));
		remove.execute(shell, broker, sel);
		assertEquals(0, AMDB.getArtistDB().getArtistById(abel.getEntId()).getMyRate());
		// Abel is back at 0 but Zara is at 6, so this mixed selection cannot be registered.
		assertFalse(regist.canExecute(menu, new GalleryItem[] { abelItem, zaraItem }), "one is a favourite already");
		assertFalse(regist.canExecute(menu, new GalleryItem[0]));

		SyncRemoveArtistHandler sync = new SyncRemoveArtistHandler();
		// Mono alone, with no artist id, is refused, while Mono with Abel passes. A plain list of
		// artists is refused as well.
		assertFalse(sync.canExecute(new GalleryItem[] { monoItem }));
		assertTrue(sync.canExecute(new GalleryItem[] { monoItem, abelItem }));
		assertFalse(sync.canExecute(List.of(abel)));
		TestSupport.answerNextDialog();
		// The artist record is deleted, the item's entity has its id set to "" in place, and
		// REFRESH is posted with it.
		sync.execute(shell, broker, new GalleryItem[] { abelItem });
		assertNull(AMDB.getArtistDB().getArtistById(abel.getEntId()));
		assertEquals("", ((ArtistEntity) abelItem.getData()).getEntId());
		assertSame(abelItem.getData(), last("IEventBroker.post", REFRESH));
	}

	@Test
	void hasFileViewOfOneArtistFillsMusicTable() {
		IEclipseContext c = context();
		MusicTablePart table = ContextInjectionFactory.make(MusicTablePart.class, c);
		HasFileAllViewHandler handler = ContextInjectionFactory.make(HasFileAllViewHandler.class, c);
		// Only a selection of exactly one artist is accepted.
		assertFalse(handler.canExecute(List.of(zara, abel)));
		assertFalse(handler.canExecute(List.of()));
		assertTrue(handler.canExecute(List.of(zara)));
		handler.execute(List.of(zara));
		// The handler looks up the music table part and posts SELECTED. The fake broker delivers
		// nothing, so the posted value is handed to the table by hand.
		assertEquals(AMPartService.MUSIC_TABLE_PART, last("EPartService.findPart", null));
		table.selectedEntityItemPosted(last("IEventBroker.post", SELECTED));
		// Only Zara's two files are listed.
		assertEquals(Set.of("z1.mp3", "z2.mp3"), fileNames(table.getList()));
	}

	@Test
	void deleteArtistRemovesItFromFilesAndTable() {
		IEclipseContext c = context();
		ArtistTablePart part = artistTable(c);
		ArtistEntity ella = row(part, "Ella" + u);
		DeleteHandler handler = ContextInjectionFactory.make(DeleteHandler.class, c);
		TestSupport.answerNextDialog();
		handler.execute(shell, List.of(ella));
		// Sent synchronously on PRE_MODIFY_FILEITEM before the delete, with the same "ForDelete"
		// value the player part's playerClear takes in PlayerTest.
		assertEquals("ForDelete", last("IEventBroker.send", "TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM"));
		assertTrue(AMDB.getMusicDB().getMusicFileByArtist(ella).isEmpty());
		// The entity posted on DELETED_ENTITYITEM is passed to the table, which drops its row.
		part.removeEntity((ArtistEntity) last("IEventBroker.post", "TOPIC_BRAMETIX/DELETED_ENTITYITEM"));
		assertFalse(names(part.getList()).contains("Ella" + u));

		CategoryEntity genre = new CategoryEntity(g1);
		// Genres and empty selections cannot be deleted.
		assertFalse(handler.canExecute(menu, List.of(genre)));
		assertFalse(handler.canExecute(menu, List.of()));
	}

	@Test
	void verifySaveStoresCheckedRows() {
		IEclipseContext c = context();
		ArtistTablePart part = artistTable(c);
		ArtistEntity fin = row(part, "Fin" + u);
		// Fin's row is marked for update with a new id and a verified nation.
		fin.setUpdatable(true);
		fin.setEntId("f" + u);
		fin.setvEntNation("영국");
		MPart mPart = c.get(MPart.class);
		// The handler reaches the table part through MPart.getObject.
		mPart.setObject(part);
		TestSupport.answerNextDialog();
		// Two confirmation dialogs are answered in advance.
		TestSupport.answerNextDialog();
		new ArtistVerifySaveHandler().execute(shell, mPart);
		TestSupport.settle();
		ArtistEntity saved = AMDB.getArtistDB().getArtistById("f" + u);
		assertEquals("영국", saved.getEntNation());
		// After saving, the row is no longer marked for update, and f1.mp3 is linked to the stored
		// artist by name.
		assertFalse(fin.isUpdatable());
		MusicFileEntity file = AMDB.getMusicDB().getMusicFileByArtist(saved).get(0);
		assertTrue(file.getFilePath().endsWith("f1.mp3"));
		assertEquals(List.of("Fin" + u), file.getEntNameList());
	}

	@Test
	void genreListsFilesFavouritesAndHasFileView() {
		IEclipseContext c = context();
		MusicTablePart table = ContextInjectionFactory.make(MusicTablePart.class, c);
		CategoryEntity genre = AMDB.getCategoryDB().getCategoryList().stream()
				.filter(g -> g.getCategoryName().equals(g1)).findFirst().get();
		// g1 lists four files, including z2, which carries both genres.
		table.itemChanged(List.of(genre));
		assertEquals(Set.of("z1.mp3", "z2.mp3", "a1.mp3", "f1.mp3"), fileNames(table.getList()));

		List<CategoryEntity> sel = List.of(genre);
		FavRegistHandler regist = new FavRegistHandler();
		FavRemoveHandler remove = new FavRemoveHandler();
		IEventBroker broker = c.get(IEventBroker.class);
		assertTrue(regist.canExecute(menu, sel));
		assertFalse(remove.canExecute(menu, sel));
		regist.execute(shell, broker, sel);
		// Genres use the same favourite rates as artists: 6 when registered and 0 when removed.
		assertEquals(6, rateOf(g1));
		assertFalse(regist.canExecute(menu, sel));
		assertTrue(remove.canExecute(menu, sel));
		remove.execute(shell, broker, sel);
		assertEquals(0, rateOf(g1));
		assertFalse(remove.canExecute(menu, List.of()));

		HasFileAllViewHandler handler = ContextInjectionFactory.make(HasFileAllViewHandler.class, c);
		assertTrue(handler.canExecute(sel));
		// A second table in its own context. It receives the posted selection by hand and must
		// list the same files as the first.
		MusicTablePart other = ContextInjectionFactory.make(MusicTablePart.class, context());
		handler.execute(sel);
		assertEquals(AMPartService.MUSIC_TABLE_PART, last("EPartService.findPart", null));
		other.selectedEntityItemPosted(last("IEventBroker.post", SELECTED));
		assertEquals(fileNames(table.getList()), fileNames(other.getList()));
		// A track selection is refused.
		assertFalse(handler.canExecute(List.of(new TrackEntity())));
	}

	static int rateOf(String genre) {
		// The rate is read back from the category database rather than from the entity in memory.
		return AMDB.getCategoryDB().getCategoryList().stream().filter(g -> g.getCategoryName().equals(genre)).findFirst().get().getMyRate();
	}
}

package com.brametix.dbs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.entity.MusicFileEntity;
import com.brametix.music.parser.MusicParser;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MusicDBTest {

	@BeforeAll
	static void init() {
		TestSupport.init();
	}

	private static List<String> paths(List<MusicFileEntity> list) {
		return list.stream().map(MusicFileEntity::getFilePath).collect(Collectors.toList());
	}

	@Test
	void storeUpdateQueryByFolderAndDelete() throws Exception {
		File dir = TestSupport.newFolder("db");
		File sub = new File(dir, "sub");
		sub.mkdirs();
		// a sibling whose name starts with the folder's name is not a sub folder
		File sibling = new File(dir.getPath() + "x");
		sibling.mkdirs();
		MusicFileEntity top = new MusicFileEntity();
		top.setFilePath(TestSupport.mp3(dir, "top.mp3", "Alpha", "Top", "First", "Pop", "1").getPath());
		MusicParser.tagParsing(top);
		String[] others = { new File(sub, "s.mp3").getPath(), new File(sibling, "x.mp3").getPath() };
		AMDB.getMediaFileDB().insertMediaFile(top);
		for (String p : others) {
			MusicFileEntity e = new MusicFileEntity();
			e.setFilePath(p);
			AMDB.getMediaFileDB().insertMediaFile(e);
		}

		List<MusicFileEntity> inDir = AMDB.getMusicDB().getMusicFileByDirPath(dir.getPath());
		assertEquals(List.of(top.getFilePath()), paths(inDir));
		MusicFileEntity stored = inDir.get(0);
		assertEquals("Top", stored.getTitle());
		assertEquals(List.of("Alpha"), stored.getEntNameList());
		assertEquals(List.of("Pop"), stored.getCategoryList());
		assertEquals(top.getTrackLength(), stored.getTrackLength());
		assertEquals(List.of(top.getFilePath(), others[0]), paths(AMDB.getMusicDB().getMusicFileByDirPathLike(dir.getPath())));

		stored.setTitle("New");
		stored.setEntName("[{\"id\":\"9\",\"name\":\"Gamma\"}]");
		stored.setAlbumId("al9");
		stored.setAlbumName("Second");
		AMDB.getMusicDB().updateMusicFile(stored);
		MusicFileEntity updated = AMDB.getMusicDB().getMusicFileByDirPath(dir.getPath()).get(0);
		assertEquals("New", updated.getTitle());
		assertEquals("9", updated.getEntIdNameList().get(0)[0]);
		assertEquals("Gamma", updated.getEntNameList().get(0));
		// the album the file names is recorded, with its artist
		assertEquals("Second", AMDB.getAlbumDB().getAlbumById("al9").getAlbumName());
		assertEquals("Gamma", AMDB.getAlbumDB().getAlbumById("al9").getEntName());

		AMDB.getMusicDB().deleteMusicFile(top.getFilePath());
		assertTrue(AMDB.getMusicDB().getMusicFileByDirPath(dir.getPath()).isEmpty());
		assertEquals(1, AMDB.getMusicDB().getMusicFileByDirPathLike(dir.getPath()).size());
	}
}

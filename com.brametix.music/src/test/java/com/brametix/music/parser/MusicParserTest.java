/*
 * Tests MusicParser in three ways: keyword building from an artist string and a file name, tag
 * reading from an mp3 that TestSupport writes, and the handling of files that are not audio. Each
 * check builds a fresh MusicFileEntity, so no state is shared apart from the one-time TestSupport
 * setup.
 */
package com.brametix.music.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.entity.MusicFileEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MusicParserTest {

	@BeforeAll
	static void init() {
		TestSupport.init();
	}

	/**
	 * Only the path and the artist string are set, so generateKeyword sees exactly these two
	 * inputs. The folder "/m/" never has to exist.
	 */
	private static String keyword(String artists, String fileName) {
		MusicFileEntity e = new MusicFileEntity();
		e.setFilePath("/m/" + fileName);
		e.setEntName(artists);
		return MusicParser.generateKeyword(e);
	}

	@Test
	void keywordPutsFirstArtistInFrontOnceAndDropsNoise() {
		// The artist also appears in the file name but is kept only once, at the front. The "01."
		// track number and the dash are dropped, and the result is lower-cased.
		assertEquals("iu good day", keyword("IU", "01. IU - Good Day.mp3"));
		// Only the first name of the comma-separated artists goes in front, so "IU" is dropped
		// entirely.
		assertEquals("bts dynamite", keyword("BTS, IU", "Dynamite.mp3"));
		// bracketed text, track number, remix and bit rate
		assertEquals("bad boy", keyword("", "02-Bad Boy (Remix) [MV] 320k.mp3"));
		// "V.A", "CD1" and the word "Part" are removed, but the number after "Part" stays.
		assertEquals("love song 2", keyword("", "V.A - CD1 Love Song Part 2.mp3"));
		// The bracketed disc tag and the track number go, and the apostrophe is removed from
		// inside the word.
		assertEquals("songs title", keyword("", "[Disc 2] 03 Song's Title.flac"));
		assertEquals("blue", keyword("", "3집 Blue.mp3"));
		// A null entity yields an empty keyword rather than an exception.
		assertEquals("", MusicParser.generateKeyword(null));
		// Unlike generateKeyword, cleanKeyword keeps the original case. It drops the parenthesised
		// and bracketed parts and the trailing "CD2".
		assertEquals("Love Story", MusicParser.cleanKeyword("Love Story (Taylor's Version) [Official] CD2"));
	}

	@Test
	void tagParsingReadsHeaderAndTags() throws Exception {
		// The title and album are padded with spaces, so the assertions below also check that
		// tagParsing trims them.
		File file = TestSupport.mp3(TestSupport.newFolder("parse"), "a.mp3", "Alpha, Beta", " Title ", "Album ", "Pop, Rock", "3");
		AudioFile audio = AudioFileIO.read(file);
		// The comment field carries JSON. tagParsing takes trackId and albumId from it, and the
		// test expects verify to be set once both are read.
		audio.getTag().setField(FieldKey.COMMENT, "{\"trackId\":\"t1\",\"albumId\":\"a1\"}");
		audio.commit();

		MusicFileEntity e = new MusicFileEntity();
		e.setFilePath(file.getPath());
		MusicParser.tagParsing(e);

		assertEquals(List.of("Alpha", "Beta"), e.getEntNameList());
		assertEquals("Title", e.getTitle());
		assertEquals("Album", e.getAlbumName());
		assertEquals(List.of("Pop", "Rock"), e.getCategoryList());
		// The tag value "3" comes back zero-padded as "03".
		assertEquals("03", e.getTrackNo());
		assertEquals("t1", e.getTrackId());
		assertEquals("a1", e.getAlbumId());
		assertTrue(e.isVerify());
		// The track length is expected to be 3 with a tolerance of 1 either way.
		assertEquals(3, e.getTrackLength(), 1);
		assertTrue(!e.getBitRate().isEmpty() && !e.getFormat().isEmpty());
		// No artwork was written, so the cover size stays 0.
		assertEquals(0, e.getCoverSize());
	}

	@Test
	void tagParsingLeavesNonMusicAndBrokenFilesAlone() throws Exception {
		File folder = TestSupport.newFolder("broken");
		File text = new File(folder, "notes.txt");
		Files.writeString(text.toPath(), "x");
		File broken = new File(folder, "broken.mp3");
		Files.writeString(broken.toPath(), "not audio");
		// One file has a non-audio extension and the other is an .mp3 with text content. Neither
		// may throw, and both must leave the title at "" and the length at 0.
		for (File f : new File[] { text, broken }) {
			MusicFileEntity e = new MusicFileEntity();
			e.setFilePath(f.getPath());
			MusicParser.tagParsing(e);
			assertEquals("", e.getTitle());
			assertEquals(0, e.getTrackLength());
		}
	}
}

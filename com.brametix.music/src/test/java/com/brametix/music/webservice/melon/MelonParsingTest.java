/*
 * Checks what the Melon search classes return when an answer lacks what they read: unknown ids,
 * searches without hits, keywords holding & or #, and autocomplete aimed at a URL that returns no
 * SONGCONTENTS. TestSupport.init() runs once before the tests.
 */
package com.brametix.music.webservice.melon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.entity.melon.Album;
import com.brametix.entity.melon.Song;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the Melon classes make of answers that lack what they read. */
class MelonParsingTest {

	@BeforeAll
	static void init() {
		TestSupport.init();
	}

	@Test
	void unknownIdsGiveNoArtistAndEmptyEntitiesCarryingTheId() {
		// An unknown artist id gives null, while song and album details give entities that carry
		// only the requested id.
		assertNull(MelonArtistSearch.detail("999999"));
		Song song = MelonSongSearch.detail("999999");
		assertEquals(List.of("999999", ""), List.of(song.getSongId(), song.getSongName()));
		// The empty song still counts as detailed, and the album has an empty song list rather
		// than null.
		assertTrue(song.isDetail());
		Album album = MelonAlbumSearch.detail("999999");
		assertEquals("999999", album.getAlbumId());
		assertTrue(album.getSongList().isEmpty());
	}

	@Test
	void answersWithoutTheirListGiveEmptyLists() {
		// the stand-in leaves an empty list out
		assertEquals(List.of(), MelonAlbumSearch.artistDetail("999999"));
		assertEquals(List.of(), MelonAlbumSearch.search(SectionType.ALL, "nothing-like-this"));
		assertEquals(List.of(), MelonArtistSearch.search(SectionType.ARTIST, "nothing-like-this"));
		assertEquals(List.of(), MelonSongSearch.search(SectionType.ALL, "nothing-like-this"));
	}

	@Test
	void keywordsAreSearchedWholeNotCutAtAnAmpersandOrHash() {
		// cut, "Blue Hour " would find "Blue Hour (Acoustic Ver.)"
		assertEquals(List.of(), MelonSongSearch.search(SectionType.ALL, "Blue Hour & Midnight Call"));
		// If the keyword were placed in the URL unencoded, & would end the query parameter and #
		// would start a fragment.
		assertEquals(List.of(), MelonAlbumSearch.search(SectionType.ALL, "Blue Hour #2"));
		assertEquals(List.of(), MelonArtistSearch.search(SectionType.ALL, "Blue Hour & Midnight Call"));
	}

	@Test
	void autocompleteGivesNothingForAMissingListOrABodyThatIsNotJson() {
		// URL is a static field, so it is saved here and restored in finally, which keeps it
		// intact for later tests even when an assertion fails.
		String url = MelonMusicAutoComplete.URL;
		try {
			// JSON without SONGCONTENTS (a song search answer)
			MelonMusicAutoComplete.URL = MelonConstants.host() + "/search/song/index.json?section=song&q=%s";
			assertEquals(List.of(), MelonMusicAutoComplete.autocomplete(SectionType.SONG, "blue"));
			// an HTML page
			MelonMusicAutoComplete.URL = MelonConstants.host() + "/album/detail.htm?albumId=200012&q=%s";
			assertEquals(List.of(), MelonMusicAutoComplete.autocomplete(SectionType.SONG, "blue"));
		} finally {
			MelonMusicAutoComplete.URL = url;
		}
	}
}

// Stands in for the Melon music catalogue: the artists, albums and songs the stand-in server serves.
package com.brametix.stubs.melon;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The catalogue file /catalogue/catalogue.json: artists, each with albums, each with discs of
 * songs. Field names are those of the Melon list entries; disk numbers come from the disc order.
 */
class Catalogue {

	static class Artist {
		String artistId = "", artistName = "", nationalityName = "", sex = "", actTypeName = "", gnrNames = "";
		String birthDay = "", deathDay = "", height = "", weight = "", bloodType = "", debutDay = "";
		String groupDebutDay = "", repSongId = "", groupDebutSong = "", groupDebutSongId = "", artistRevw = "";
		List<Album> albums = new ArrayList<>();
	}

	static class Album {
		String albumId = "", albumName = "", issueDate = "", albumGnr = "";
		List<List<Song>> discs = new ArrayList<>();
		transient Artist artist;
	}

	static class Song {
		String songId = "", songName = "", songGnr = "", lyric = "";
		int trackNo, playTime;
		boolean titleSong;
		List<String> featIds = new ArrayList<>();
		transient int diskNo;
		transient Album album;
		transient List<Artist> artists = new ArrayList<>();
	}

	private List<Artist> artists = new ArrayList<>();
	final Map<String, Artist> artistById = new LinkedHashMap<>();
	final Map<String, Album> albumById = new LinkedHashMap<>();
	final Map<String, Song> songById = new LinkedHashMap<>();

	static Catalogue load() {
		try (Reader r = new InputStreamReader(Catalogue.class.getResourceAsStream("/catalogue/catalogue.json"), StandardCharsets.UTF_8)) {
			Catalogue c = new Gson().fromJson(r, Catalogue.class);
			c.index();
			return c;
		} catch (Exception e) {
			throw new IllegalStateException("catalogue not readable", e);
		}
	}

	private void index() {
		for (Artist a : artists) {
			artistById.put(a.artistId, a);
		}
		for (Artist a : artists) {
			for (Album al : a.albums) {
				al.artist = a;
				albumById.put(al.albumId, al);
				for (int d = 0; d < al.discs.size(); d++) {
					for (Song s : al.discs.get(d)) {
						s.diskNo = d + 1;
						s.album = al;
						s.artists.add(a);
						for (String id : s.featIds) {
							s.artists.add(artistById.get(id));
						}
						songById.put(s.songId, s);
					}
				}
			}
		}
	}

	List<Song> songs(Album al) {
		List<Song> list = new ArrayList<>();
		al.discs.forEach(list::addAll);
		return list;
	}

	List<Song> songs(Artist a) {
		List<Song> list = new ArrayList<>();
		for (Song s : songById.values()) {
			if (s.artists.contains(a)) {
				list.add(s);
			}
		}
		return list;
	}

	/** True when q is a case-insensitive substring of any of the names. */
	static boolean contains(List<String> names, String q) {
		String lq = q.toLowerCase(Locale.ROOT);
		for (String n : names) {
			if (n.toLowerCase(Locale.ROOT).contains(lq)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the keyword is found in the artist, album or song names of an item for the section
	 * (all, artist, album, song; any other value counts as all). A blank keyword finds nothing.
	 */
	private static boolean matches(String section, String q, List<String> artistNames, List<String> albumNames, List<String> songNames) {
		if (q == null || q.isBlank()) {
			return false;
		}
		switch (section == null ? "all" : section.toLowerCase(Locale.ROOT)) {
		case "artist": return contains(artistNames, q);
		case "album": return contains(albumNames, q);
		case "song": return contains(songNames, q);
		default: return contains(artistNames, q) || contains(albumNames, q) || contains(songNames, q);
		}
	}

	private static List<String> names(List<Artist> list) {
		List<String> n = new ArrayList<>();
		list.forEach(a -> n.add(a.artistName));
		return n;
	}

	private static List<String> songNames(List<Song> list) {
		List<String> n = new ArrayList<>();
		list.forEach(s -> n.add(s.songName));
		return n;
	}

	List<Artist> searchArtists(String section, String q) {
		List<Artist> found = new ArrayList<>();
		for (Artist a : artists) {
			List<String> albumNames = new ArrayList<>();
			a.albums.forEach(al -> albumNames.add(al.albumName));
			if (matches(section, q, List.of(a.artistName), albumNames, songNames(songs(a)))) {
				found.add(a);
			}
		}
		return found;
	}

	List<Album> searchAlbums(String section, String q) {
		List<Album> found = new ArrayList<>();
		for (Album al : albumById.values()) {
			if (matches(section, q, List.of(al.artist.artistName), List.of(al.albumName), songNames(songs(al)))) {
				found.add(al);
			}
		}
		return found;
	}

	List<Song> searchSongs(String section, String q) {
		List<Song> found = new ArrayList<>();
		for (Song s : songById.values()) {
			if (matches(section, q, names(s.artists), List.of(s.album.albumName), List.of(s.songName))) {
				found.add(s);
			}
		}
		return found;
	}
}

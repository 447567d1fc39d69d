// Stands in for the Melon web service (search, detail, album paging, autocomplete, images, album and artist pages) and the lyrics page.
package com.brametix.stubs.melon;

import com.brametix.stubs.melon.Catalogue.Album;
import com.brametix.stubs.melon.Catalogue.Artist;
import com.brametix.stubs.melon.Catalogue.Song;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP server on 127.0.0.1 answering the URLs the Melon search classes, the album search handler
 * and the player's lyrics view build, with the JSON and HTML they read, from the shipped catalogue.
 * An unknown id gets an empty object (detail, albums of an artist), a page without lyrics (lyrics
 * page) or 404 (images, album and artist pages); a search without hits gets an object without its list.
 */
public class MelonStandIn {

	private final HttpServer server;
	private final Catalogue cat = Catalogue.load();

	private MelonStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server; port 0 takes a free port. */
	public static MelonStandIn start(int port) {
		try {
			return new MelonStandIn(port);
		} catch (IOException e) {
			throw new IllegalStateException("Melon stand-in cannot listen on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) {
		MelonStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Melon stand-in: http://127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String base = "http://" + (ex.getRequestHeaders().containsKey("Host") ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
			JsonObject json = new JsonObject();
			String html = null;
			switch (path) {
			case "/search/artist/index.json":
				list(json, "artistList", artists(cat.searchArtists(q.get("section"), q.get("q")), base));
				break;
			case "/search/album/index.json":
				list(json, "albumList", albums(cat.searchAlbums(q.get("section"), q.get("q")), base));
				break;
			case "/search/song/index.json":
				list(json, "songList", songs(cat.searchSongs(q.get("section"), q.get("q")), base));
				break;
			case "/search/keyword/index.json":
				json = keywords(q.get("query"), base);
				break;
			case "/artist/detail.json":
				artistDetail(json, cat.artistById.get(q.get("artistId")), base);
				break;
			case "/album/detail.json":
				albumDetail(json, cat.albumById.get(q.get("albumId")), base);
				break;
			case "/song/detail.json":
				songDetail(json, cat.songById.get(q.get("songId")), base);
				break;
			case "/artist/albumPaging.json":
				list(json, "albumList", albums(pagedAlbums(cat.artistById.get(q.get("artistId")), q), base));
				break;
			case "/lyric/index.nhn":
				html = lyricPage(cat.songById.get(q.get("trackId")));
				break;
			case "/album/detail.htm":
				html = albumPage(cat.albumById.get(q.get("albumId")), base);
				break;
			case "/artist/song.htm":
				html = artistPage(cat.artistById.get(q.get("artistId")), base);
				break;
			default:
				if (path.matches("/img/(artist|album)/\\d+\\.png")) {
					try (InputStream in = MelonStandIn.class.getResourceAsStream("/catalogue" + path)) {
						send(ex, in == null ? 404 : 200, "image/png", in == null ? new byte[0] : in.readAllBytes());
					}
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			if (path.endsWith(".json")) {
				send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", (html == null ? page("Not found", "<p>없는 항목입니다.</p>") : html).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- JSON: list entries carry the Melon list keys (the entity field names)

	/** Adds the list under its key; an empty list is left out, so the client meets an answer without it. */
	private static void list(JsonObject json, String key, JsonArray arr) {
		if (arr.size() > 0) {
			json.add(key, arr);
		}
	}

	private static String artistImg(String base, Artist a) {
		return base + "/img/artist/" + a.artistId + ".png";
	}

	private static String albumImg(String base, Album al) {
		return base + "/img/album/" + al.albumId + ".png";
	}

	private static JsonArray artistRefs(List<Artist> list) {
		JsonArray arr = new JsonArray();
		for (Artist a : list) {
			JsonObject o = new JsonObject();
			o.addProperty("artistId", a.artistId);
			o.addProperty("artistName", a.artistName);
			arr.add(o);
		}
		return arr;
	}

	private static JsonArray artists(List<Artist> list, String base) {
		JsonArray arr = new JsonArray();
		for (Artist a : list) {
			JsonObject o = new JsonObject();
			o.addProperty("artistId", a.artistId);
			o.addProperty("artistName", a.artistName);
			o.addProperty("artistImgPath", artistImg(base, a));
			o.addProperty("nationalityName", a.nationalityName);
			o.addProperty("sex", a.sex);
			o.addProperty("actTypeName", a.actTypeName);
			o.addProperty("gnrNames", a.gnrNames);
			arr.add(o);
		}
		return arr;
	}

	private static JsonArray albums(List<Album> list, String base) {
		JsonArray arr = new JsonArray();
		for (Album al : list) {
			JsonObject o = new JsonObject();
			o.addProperty("albumId", al.albumId);
			o.addProperty("albumName", al.albumName);
			o.addProperty("albumImgPath", albumImg(base, al));
			o.addProperty("issueDate", al.issueDate);
			o.add("artistList", artistRefs(List.of(al.artist)));
			arr.add(o);
		}
		return arr;
	}

	private static JsonArray songs(List<Song> list, String base) {
		JsonArray arr = new JsonArray();
		for (Song s : list) {
			JsonObject o = new JsonObject();
			o.addProperty("songId", s.songId);
			o.addProperty("songName", s.songName);
			o.addProperty("albumId", s.album.albumId);
			o.addProperty("albumName", s.album.albumName);
			o.addProperty("albumImgPath", albumImg(base, s.album));
			o.add("artistList", artistRefs(s.artists));
			o.addProperty("issueDate", s.album.issueDate);
			o.addProperty("songGnr", s.songGnr);
			o.addProperty("diskNo", String.valueOf(s.diskNo));
			o.addProperty("trackNo", String.valueOf(s.trackNo));
			o.addProperty("playTime", s.playTime);
			o.addProperty("titleSong", s.titleSong);
			arr.add(o);
		}
		return arr;
	}

	// ---- JSON: detail objects carry the Melon detail keys

	private static void artistDetail(JsonObject json, Artist a, String base) {
		if (a == null) {
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("ARTISTID", a.artistId);
		o.addProperty("ARTISTNAMEWEBLIST", a.artistName);
		o.addProperty("ACTTYPENAME", a.actTypeName);
		o.addProperty("SEX", a.sex);
		o.addProperty("ARTISTIMGPATH", artistImg(base, a));
		o.addProperty("ARTISTGNRSTRING", a.gnrNames);
		o.addProperty("NATIONALITYNAME", a.nationalityName);
		o.addProperty("BIRTHDAY", a.birthDay);
		o.addProperty("DEATHDAY", a.deathDay);
		o.addProperty("HEIGHT", a.height);
		o.addProperty("WEIGHT", a.weight);
		o.addProperty("BLOODTYPE", a.bloodType);
		o.addProperty("DEBUTDAY", a.debutDay);
		o.addProperty("GROUPDEBUTDAY", a.groupDebutDay);
		o.addProperty("REPSONGID", a.repSongId);
		o.addProperty("GROUPDEBUTSONG", a.groupDebutSong);
		o.addProperty("GROUPDEBUTSONGID", a.groupDebutSongId);
		o.addProperty("ARTISTREVW", a.artistRevw);
		json.add("artistInfo", o);
	}

	private void albumDetail(JsonObject json, Album al, String base) {
		if (al == null) {
			return;
		}
		List<Song> all = cat.songs(al);
		Song rep = all.stream().filter(s -> s.titleSong).findFirst().orElse(all.get(0));
		JsonObject o = new JsonObject();
		o.addProperty("ALBUMID", al.albumId);
		o.addProperty("ALBUMNAMEWAP", al.albumName);
		o.addProperty("ISSUEDATE", al.issueDate);
		o.addProperty("REPARTISTIDBASKET", al.artist.artistId);
		o.addProperty("REPARTISTNAMEBASKET", al.artist.artistName);
		o.addProperty("ALBUMGNR", al.albumGnr);
		o.addProperty("ALBUMIMGPATH", albumImg(base, al));
		o.addProperty("REPSONGID", rep.songId);
		o.addProperty("REPSONGNAMEWEBLIST", rep.songName);
		o.addProperty("DISKCNT", al.discs.size());
		json.add("infoAlbum", o);
		JsonArray cds = new JsonArray();
		al.discs.forEach(d -> cds.add(songs(d, base)));
		json.add("cdSongList", cds);
	}

	private static void songDetail(JsonObject json, Song s, String base) {
		if (s == null) {
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("SONGID", s.songId);
		o.addProperty("SONGNAMEWAP", s.songName);
		o.addProperty("SONGGNR", s.songGnr);
		o.addProperty("DISKNO", String.valueOf(s.diskNo));
		o.addProperty("TRACKNO", String.valueOf(s.trackNo));
		o.addProperty("ALBUMID", s.album.albumId);
		o.addProperty("ALBUMNAMEWAP", s.album.albumName);
		o.addProperty("ISSUEDATE", s.album.issueDate);
		o.addProperty("PLAYTIME", s.playTime);
		o.addProperty("ALBUMIMGPATH", albumImg(base, s.album));
		o.add("ARTISTLIST", artistRefs(s.artists));
		JsonObject svc = new JsonObject();
		svc.addProperty("TITLESONG", s.titleSong);
		o.add("SONGSVCINFO", svc);
		json.add("songInfo", o);
		JsonObject lyric = new JsonObject();
		lyric.addProperty("LYRIC", s.lyric);
		json.add("lyricEntity", lyric);
	}

	/** The artist's albums, newest first for orderBy=ISSUE_DATE, from startIndex (1-based), pageSize at most. */
	private static List<Album> pagedAlbums(Artist a, Map<String, String> q) {
		List<Album> list = new ArrayList<>();
		if (a == null) {
			return list;
		}
		list.addAll(a.albums);
		if ("ISSUE_DATE".equals(q.get("orderBy"))) {
			list.sort(Comparator.comparing((Album al) -> al.issueDate).reversed());
		}
		int start = Math.max(1, Integer.parseInt(q.getOrDefault("startIndex", "1"))) - 1;
		int size = Integer.parseInt(q.getOrDefault("pageSize", "20"));
		return list.subList(Math.min(start, list.size()), Math.min(start + size, list.size()));
	}

	/** Autocomplete lists: artists, albums and songs whose own name holds the keyword; the DP names mark it in bold. */
	private JsonObject keywords(String kw, String base) {
		JsonObject json = new JsonObject();
		JsonArray songs = new JsonArray();
		boolean blank = kw == null || kw.isBlank();
		for (Song s : cat.songById.values()) {
			if (!blank && Catalogue.contains(List.of(s.songName), kw)) {
				JsonObject o = new JsonObject();
				o.addProperty("SONGID", s.songId);
				o.addProperty("SONGNAME", s.songName);
				o.addProperty("SONGNAMEDP", bold(s.songName, kw));
				o.addProperty("ALBUMIMG", albumImg(base, s.album));
				o.addProperty("ALBUMID", s.album.albumId);
				o.addProperty("ALBUMNAME", s.album.albumName);
				o.addProperty("ARTISTID", s.artists.get(0).artistId);
				o.addProperty("ARTISTNAME", s.artists.get(0).artistName);
				songs.add(o);
			}
		}
		json.add("SONGCONTENTS", songs);
		return json;
	}

	private static String bold(String name, String kw) {
		int i = name.toLowerCase(Locale.ROOT).indexOf(kw.toLowerCase(Locale.ROOT));
		return name.substring(0, i) + "<b>" + name.substring(i, i + kw.length()) + "</b>" + name.substring(i + kw.length());
	}

	// ---- HTML pages

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String artistNames(Song s) {
		List<String> n = new ArrayList<>();
		s.artists.forEach(a -> n.add(a.artistName));
		return String.join(", ", n);
	}

	/** The lyrics page: song info spans (em label, a value) and the lyric lines in div#lyricText; none for an unknown id. */
	private static String lyricPage(Song s) {
		if (s == null) {
			return page("가사", "<p>가사 정보가 없습니다.</p>");
		}
		String info = "<div class=\"section_info\"><p class=\"song_info\">"
				+ "<span class=\"info\"><em>곡명</em> <a href=\"#\">" + esc(s.songName) + "</a></span> "
				+ "<span class=\"info\"><em>아티스트</em> <a href=\"#\">" + esc(artistNames(s)) + "</a></span> "
				+ "<span class=\"info\"><em>앨범</em> <a href=\"#\">" + esc(s.album.albumName) + "</a></span>"
				+ "</p></div>";
		return page(s.songName + " 가사", info + "<div id=\"lyricText\">" + esc(s.lyric).replace("\n", "<br>") + "</div>");
	}

	private String albumPage(Album al, String base) {
		if (al == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		b.append("<h1>").append(esc(al.albumName)).append("</h1><img src=\"").append(albumImg(base, al)).append("\">");
		b.append("<p>").append(esc(al.artist.artistName)).append(" · ").append(al.issueDate).append(" · ").append(esc(al.albumGnr)).append("</p>");
		for (int d = 0; d < al.discs.size(); d++) {
			b.append("<h2>CD ").append(d + 1).append("</h2><ol>");
			for (Song s : al.discs.get(d)) {
				b.append("<li>").append(esc(s.songName)).append(s.titleSong ? " (타이틀)" : "").append(" - ").append(esc(artistNames(s))).append("</li>");
			}
			b.append("</ol>");
		}
		return page(al.albumName, b.toString());
	}

	private String artistPage(Artist a, String base) {
		if (a == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		b.append("<h1>").append(esc(a.artistName)).append("</h1><img src=\"").append(artistImg(base, a)).append("\"><ul>");
		cat.songs(a).forEach(s -> b.append("<li>").append(esc(s.songName)).append(" - ").append(esc(s.album.albumName)).append("</li>"));
		b.append("</ul>");
		return page(a.artistName, b.toString());
	}
}

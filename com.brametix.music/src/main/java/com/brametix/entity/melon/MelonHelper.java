package com.brametix.entity.melon;

import static com.brametix.util.StringUtils.nz;

import com.brametix.entity.ArtistEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.music.webservice.melon.SearchUrlByArtist;
import com.brametix.util.ImageUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Copies Melon data into the program's entities.
 */
public class MelonHelper {

	/** The text without HTML tags and with the common entities decoded. */
	static String stripHtml(String text) {
		// Null passes through, so a null field stays null instead of failing.
		if (text == null) {
			return null;
		}
		// Tags are removed before entities are decoded, so an encoded "&lt;b&gt;" survives as the
		// literal "<b>". &amp; is decoded last, so "&amp;lt;" becomes "&lt;", not "<".
		return text.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&").trim();
	}

	/**
	 * Copies the Melon artist detail into the entity: id, Korean name (and the name when it has
	 * none), gender, nation, act type, genres, birth day, debut year, height, image URL and the
	 * image itself (left unset when it cannot be fetched), and the Melon page as reference link.
	 */
	public static void artistCopy(Artist artist, ArtistEntity entity) {
		entity.setEntId(artist.getArtistId());
		entity.setEntNameKor(artist.getArtistName());
		// An existing name is kept; only an empty one takes the Korean name.
		if (entity.getEntName().isEmpty()) {
			entity.setEntName(artist.getArtistName());
		}
		entity.setGender(artist.getSex());
		entity.setEntNation(artist.getNationalityName());
		entity.setGroupYN(artist.getActTypeName());
		entity.setStyle(artist.getGnrNames());
		entity.setBirthDay(artist.getBirthDay());
		// The debut year is the first four digits of the debut day, falling back to the group
		// debut day when that has no digits. For example, "2012.05.01" becomes "20120501" and then
		// "2012". Fewer than four digits gives "".
		String debut = nz(artist.getDebutDay()).replaceAll("[^0-9]", "");
		if (debut.isEmpty()) {
			debut = nz(artist.getGroupDebutDay()).replaceAll("[^0-9]", "");
		}
		entity.setDebut(debut.length() >= 4 ? debut.substring(0, 4) : "");
		entity.setHeight(artist.getHeight());
		entity.setEntImageUrl(artist.getArtistImgPath());
		// The URL is set even when the image cannot be fetched. A fetch failure is only printed
		// and leaves the image unset.
		if (!nz(artist.getArtistImgPath()).isEmpty()) {
			try {
				byte[] image = ImageUtil.getSmallThumbImage(artist.getArtistImgPath());
				if (image != null) {
					entity.setEntImage(image);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		entity.setRefUrl(SearchUrlByArtist.SONG.getSearchUrl(nz(artist.getArtistId())));
	}

	/**
	 * Reads the COMMENT tag: a JSON object written with the Melon ids (trackId, albumId, entId,
	 * coverUrl) fills those fields; any other text is the comment.
	 */
	public static void commentJsonParsing(MusicFileEntity entity, String jsonStr) {
		// Null or blank text leaves the entity untouched, and no comment is set.
		if (jsonStr == null || jsonStr.trim().isEmpty()) {
			return;
		}
		try {
			JsonElement element = JsonParser.parseString(jsonStr.trim());
			// Only a JSON object counts as ids. It sets the members it has and never the comment.
			// Other parses, such as a bare word or a number, fall through to the comment.
			if (element.isJsonObject()) {
				JsonObject obj = element.getAsJsonObject();
				// A member getAsString cannot read, such as an object, throws. Fields set before
				// it stay set, and the whole text becomes the comment.
				if (obj.has("trackId")) entity.setTrackId(obj.get("trackId").getAsString());
				if (obj.has("albumId")) entity.setAlbumId(obj.get("albumId").getAsString());
				if (obj.has("entId")) entity.setEntId(obj.get("entId").getAsString());
				if (obj.has("coverUrl")) entity.setCoverUrl(obj.get("coverUrl").getAsString());
				return;
			}
		} catch (Exception e) {
			// plain text comment
		}
		// The comment keeps the original, untrimmed text.
		entity.setComment(jsonStr);
	}

	/** Copies the detail of a song (from MelonSongSearch.detail) into the listed song. */
	public static void songInfoCopy(Song from, Song to) {
		to.setSongId(from.getSongId());
		to.setSongName(from.getSongName());
		to.setSongGnr(from.getSongGnr());
		to.setDiskNo(from.getDiskNo());
		to.setTrackNo(from.getTrackNo());
		to.setAlbumId(from.getAlbumId());
		to.setAlbumName(from.getAlbumName());
		to.setIssueDate(from.getIssueDate());
		to.setPlayTime(from.getPlayTime());
		to.setAlbumImgPath(from.getAlbumImgPath());
		// The artists of the listed song are replaced only when the detail has some. The list
		// object is shared, not copied.
		if (from.getArtistList() != null && !from.getArtistList().isEmpty()) {
			to.setArtistList(from.getArtistList());
		}
		to.setTitleSong(from.isTitleSong());
		to.setLyric(from.getLyric());
		// Marks the listed song as having its detail read.
		to.setDetail(true);
	}
}

/*
 * Fetches album JSON from the host given by MelonConstants.host() and maps it to Album entities.
 * detail builds one album with all its songs, search lists albums that match a keyword in a
 * section, and artistDetail lists the first page of an artist's albums. Each call opens its own
 * Jsoup connection, parses the body with JsonParser, and catches every exception, printing it and
 * returning whatever it had built so far. The URL templates are built when the class loads, so a
 * host that changes in the settings afterwards does not reach these constants.
 */
package com.brametix.music.webservice.melon;

import com.brametix.entity.melon.Album;
import com.brametix.entity.melon.Artist;
import com.brametix.entity.melon.Song;
import com.brametix.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class MelonAlbumSearch {
	/**
	 * The first %s takes the section name and the second takes the URL-encoded keyword.
	 */
	public static final String SEARCH_URL = MelonConstants.host() + "/search/album/index.json?section=%s&q=%s";

	public static final String DETAIL_URL = MelonConstants.host() + "/album/detail.json?albumId=%s";

	/**
	 * The paging is fixed to one page of 20 albums starting at index 1, ordered by ISSUE_DATE, and
	 * only artistId varies.
	 */
	public static final String ARTIST_DETAIL_URL = MelonConstants.host() + "/artist/albumPaging.json?startIndex=1&pageSize=20&listType=0&orderBy=ISSUE_DATE&artistId=%s";
	
	/**
	 * Never returns null. If the request fails, the Album stays empty, without even albumId. If
	 * parsing fails partway, the Album keeps the fields already copied.
	 */
	public static Album detail(String albumId) {
		String url = String.format(DETAIL_URL, albumId);
		Album entity = new Album();
		 
        try { 
        	// ignoreContentType lets Jsoup return a JSON body that it would otherwise refuse as a
        	// non-HTML content type.
        	String jsonStr = 
	               	Jsoup.connect(url)
	                     .userAgent(NetworkUtil.USER_AGENT)
	                     .header("Content-Type", "application/json")
	                     .ignoreContentType(true) 
	                     .execute()
	                     .body();
        	JsonElement element = JsonParser.parseString(jsonStr);
        	Gson gson = new Gson();
        	
        	// Taken from the argument, not the response, so it is set even when the body is not a
        	// JSON object.
        	entity.setAlbumId(albumId);
        	
        	if(element.isJsonObject()) {
        		JsonObject jsonObj = element.getAsJsonObject();
        		// Every key below is read with get(...).getAsString or getAsInt, so one missing
        		// key throws into the catch, and the fields after it, including the song list,
        		// stay unset.
        		JsonObject albumObj = jsonObj.get("infoAlbum").getAsJsonObject();
        		if(albumObj != null) {
        			String albumName = albumObj.get("ALBUMNAMEWAP").getAsString();
        			entity.setAlbumName(albumName);
        			String issueDate = albumObj.get("ISSUEDATE").getAsString();
        			entity.setIssueDate(issueDate);
        			// Only the representative artist is added, as a single Artist built from the
        			// two basket fields.
        			String repArtistId = albumObj.get("REPARTISTIDBASKET").getAsString();
        			String repArtistName = albumObj.get("REPARTISTNAMEBASKET").getAsString();
        			entity.addArtist(new Artist(repArtistId, repArtistName));
        			String genre = albumObj.get("ALBUMGNR").getAsString();
        			entity.setAlbumGnr(genre);
        			String albumImagePath = albumObj.get("ALBUMIMGPATH").getAsString();
        			entity.setAlbumImgPath(albumImagePath);
        			String repSongId = albumObj.get("REPSONGID").getAsString();
        			String repSongName = albumObj.get("REPSONGNAMEWEBLIST").getAsString();
        			entity.setSongId(repSongId);
        			entity.setSongName(repSongName);
        			// DISKCNT is stored as given; the cdSongList loop below does not use it.
        			int diskCnt = albumObj.get("DISKCNT").getAsInt();
        			entity.setDiskCnt(diskCnt);
        		}
        		
        		
        		// The TypeToken keeps the generic ArrayList<Song> type, so Gson builds Song
        		// objects rather than maps.
        		Type listType = new TypeToken<ArrayList<Song>>(){}.getType();
        		
        		// each disc is a nested array of songs
        		JsonArray songArray = jsonObj.get("cdSongList").getAsJsonArray();
        		for(int i=0;i<songArray.size();i++) {
        			JsonElement ele = songArray.get(i);
        			// Elements that are not arrays are skipped, and each disc's songs are appended
        			// in order; for example, discs of 10 and 3 songs give 13 songs.
        			if(ele.isJsonArray()) {
        				List<Song> songList = gson.fromJson(ele, listType);
        				entity.addAllSong(songList);
        			}
        		}
        		
        		
        	}
        	System. out.println(entity);
        		
        	
        }catch (Exception e) {
			e.printStackTrace();
		}
        
        return entity;
	}
	
	/**
	 * The keyword is URL-encoded, so it is searched whole.
	 */
	public static List<Album> search(SectionType section, String keyword) {
		// A null section or keyword throws here, outside the try, so the exception reaches the
		// caller instead of becoming an empty list.
		String url = String.format(SEARCH_URL, section.getSectionName(), URLEncoder.encode(keyword, StandardCharsets.UTF_8));
		 System. out.println(url);
		Gson gson = new Gson();
		// Starts empty, so a failed request or a body that is not an object returns an empty list
		// rather than null.
		List<Album> albumList = new ArrayList<Album>();
        try { 
        	 
        	String jsonStr = 
	               	Jsoup.connect(url)
	                     .userAgent(NetworkUtil.USER_AGENT)
	                     .header("Content-Type", "application/json")
	                     .ignoreContentType(true) 
	                     .execute()
	                     .body();
        	JsonElement element = JsonParser.parseString(jsonStr);
        	
        	if(element.isJsonObject()) {
        		JsonObject jsonObj = element.getAsJsonObject();
        		// A missing albumList counts as an empty one.
        		JsonArray albumJsonArray = jsonObj.has("albumList") ? jsonObj.getAsJsonArray("albumList") : new JsonArray();
        		
        		Type listType = new TypeToken<ArrayList<Album>>(){}.getType();
        		albumList = gson.fromJson(albumJsonArray, listType);
        		
        		// removeHtmlTag runs on each Album in place after Gson fills it.
        		albumList.stream().forEach(a -> a.removeHtmlTag());
        	}
        	
        	
        }catch (Exception e) {
			e.printStackTrace();
		}
        
		return albumList;
	}

	/**
	 * Follows the same flow as search, but the artist id goes into the URL as given, without
	 * encoding.
	 */
	public static List<Album> artistDetail(String artistId) {
		String url = String.format(ARTIST_DETAIL_URL, artistId);
		 System. out.println(url);
		Gson gson = new Gson();
		List<Album> albumList = new ArrayList<Album>();
        try { 
        	 
        	String jsonStr = 
	               	Jsoup.connect(url)
	                     .userAgent(NetworkUtil.USER_AGENT)
	                     .header("Content-Type", "application/json")
	                     .ignoreContentType(true) 
	                     .execute()
	                     .body();
        	JsonElement element = JsonParser.parseString(jsonStr);
        	
        	if(element.isJsonObject()) {
        		JsonObject jsonObj = element.getAsJsonObject();
        		JsonArray albumJsonArray = jsonObj.has("albumList") ? jsonObj.getAsJsonArray("albumList") : new JsonArray();
        		
        		Type listType = new TypeToken<ArrayList<Album>>(){}.getType();
        		albumList = gson.fromJson(albumJsonArray, listType);
        		
        		albumList.stream().forEach(a -> a.removeHtmlTag());
        	}
        	
        	
        }catch (Exception e) {
			e.printStackTrace();
		}
        
		return albumList;
	}

	/**
	 * Runs artistDetail for a fixed id and discards the list; the only output is the URL that
	 * artistDetail prints.
	 */
	public static void main(String[] args) {
		MelonAlbumSearch.artistDetail("891");
	}

}

/*
 * Looks up artists at the host from MelonConstants.host(). detail copies one artist's profile from
 * the artistInfo object into an Artist, and search maps a keyword's results in a section to a list
 * of Artists. Both fetch JSON with Jsoup and catch every exception. detail reports failure as
 * null, while search falls back to an empty list. The URL templates are fixed when the class
 * loads.
 */
package com.brametix.music.webservice.melon;

import com.brametix.entity.melon.Artist;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class MelonArtistSearch {
	public static final String SEARCH_URL = MelonConstants.host() + "/search/artist/index.json?section=%s&q=%s";
	public static final String DETAIL_URL = MelonConstants.host() + "/artist/detail.json?artistId=%s";

	/**
	 * Returns null when the body is not a JSON object or when any step below throws, for example
	 * when artistInfo is absent.
	 */
	public static Artist detail(String id) {
		String url = String.format(DETAIL_URL, id);
        try { 
			String jsonStr = 
	        			Jsoup.connect(url)
	                     .userAgent(NetworkUtil.USER_AGENT)
	                     .header("Content-Type", "application/json")
	                     .ignoreContentType(true) 
	                     .execute()
	                     .body();
			
			// The reader is set to lenient, so the parser accepts JSON that is not strictly
			// formed.
			JsonReader reader = new JsonReader(new StringReader(jsonStr));
			reader.setLenient(true); 
        	JsonElement element = JsonParser.parseReader(reader);
        	JsonObject artistObj = null;
        	JsonObject jsonObj = null;
        	if (element.isJsonObject()) {
        		jsonObj = element.getAsJsonObject();
        		artistObj = jsonObj.get("artistInfo").getAsJsonObject();
        	}else {
        		return null;
        	}
        	if(artistObj == null) {
        		return null;
        	}
        	Artist entity = new Artist();
        	 
    		// The id comes from the argument, not from the response.
    		entity.setArtistId(id);
    		 
			// ARTISTNAMEWEBLIST is read directly, so if it is absent detail returns null; every
			// later field goes through AMJsonHelper.getString instead.
			String name = artistObj.get("ARTISTNAMEWEBLIST").getAsString();
			entity.setArtistName(name);
			
			entity.setActTypeName(AMJsonHelper.getString(artistObj, "ACTTYPENAME"));
			entity.setSex(AMJsonHelper.getString(artistObj, "SEX"));
			entity.setArtistImgPath(AMJsonHelper.getString(artistObj, "ARTISTIMGPATH"));
			entity.setGnrNames(AMJsonHelper.getString(artistObj, "ARTISTGNRSTRING"));
			entity.setNationalityName(AMJsonHelper.getString(artistObj, "NATIONALITYNAME"));
			entity.setBirthDay(AMJsonHelper.getString(artistObj, "BIRTHDAY"));
			entity.setDeathDay(AMJsonHelper.getString(artistObj, "DEATHDAY"));
			entity.setHeight(AMJsonHelper.getString(artistObj, "HEIGHT"));
			entity.setWeight(AMJsonHelper.getString(artistObj, "WEIGHT"));
			entity.setBloodType(AMJsonHelper.getString(artistObj, "BLOODTYPE"));
			entity.setDebutDay(AMJsonHelper.getString(artistObj, "DEBUTDAY"));
			entity.setGroupDebutDay(AMJsonHelper.getString(artistObj, "GROUPDEBUTDAY"));
			entity.setRepSongId(AMJsonHelper.getString(artistObj, "REPSONGID"));
			entity.setGroupDebutSong(AMJsonHelper.getString(artistObj, "GROUPDEBUTSONG"));
			entity.setGroupDebutSongId(AMJsonHelper.getString(artistObj, "GROUPDEBUTSONGID"));
			entity.setArtistRevw(AMJsonHelper.getString(artistObj, "ARTISTREVW"));

        	
        	return entity;
        	
        }catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
	
	public static List<Artist> search(SectionType section, String keyword) {
		// A null section or keyword throws before the try and reaches the caller; every later
		// failure yields the empty list built below.
		String url = String.format(SEARCH_URL, section.getSectionName(), URLEncoder.encode(keyword, StandardCharsets.UTF_8));
		Gson gson = new Gson();
		List<Artist> artistList = new ArrayList<Artist>();
        try { 
        	 
        	String jsonStr = 
	               	Jsoup.connect(url)
	                     .userAgent(NetworkUtil.USER_AGENT)
	                     .header("Content-Type", "application/json")
	                     .ignoreContentType(true) 
	                     .execute()
	                     .body();
        	// A body that is not a JSON object skips the mapping and leaves the list empty.
        	JsonElement element = JsonParser.parseString(jsonStr);
        	
        	if(element.isJsonObject()) {
        		JsonObject jsonObj = element.getAsJsonObject();
        		// A missing artistList counts as an empty one.
        		JsonArray artistJsonArray = jsonObj.has("artistList") ? jsonObj.getAsJsonArray("artistList") : new JsonArray();
        		
        		// The TypeToken keeps ArrayList<Artist> generic, so Gson creates Artist objects.
        		Type listType = new TypeToken<ArrayList<Artist>>(){}.getType();
        		artistList = gson.fromJson(artistJsonArray, listType);
        		
        		// removeHtmlTag is applied to each Artist in place after deserialization.
        		artistList.stream().forEach(a -> a.removeHtmlTag());
        	}
        	
        	
        }catch (Exception e) {
			e.printStackTrace();
		}
        
		return artistList;
	}

	/**
	 * Searches the ARTIST section for a fixed name and discards the returned list.
	 */
	public static void main(String[] args) {
		MelonArtistSearch.search(SectionType.ARTIST,"방탄소년단");
	}

}

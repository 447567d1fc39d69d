/*
 * Queries Melon's song JSON endpoints and maps the results onto Song objects. detail fetches one
 * song by id and reads songInfo field by field, padding the disc and track numbers and mapping
 * ARTISTLIST through Gson. It also takes the lyric from lyricEntity and then strips HTML tags.
 * search formats the section name and encoded keyword into the search URL, parses the response
 * leniently and lets Gson map the songList array straight to Song objects. Both print and swallow
 * exceptions, so callers get a partly filled Song or an empty or partial list instead of an error.
 */
package com.brametix.music.webservice.melon;

import com.brametix.entity.melon.Artist;
import com.brametix.entity.melon.Song;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.util.NetworkUtil;
import com.brametix.util.StringUtils;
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

public class MelonSongSearch {

  /**
   * The two %s are filled in order: first the SectionType section name, then the UTF-8 URL-encoded
   * keyword.
   */
  public static final String SEARCH_URL =
      MelonConstants.host() + "/search/song/index.json?section=%s&q=%s";

  /**
   * The songId is inserted as given, without URL encoding.
   */
  public static final String DETAIL_URL = MelonConstants.host() + "/song/detail.json?songId=%s";

  /**
   * One Gson instance reused by detail for the artist list and by search for the song list.
   */
  private static Gson gson = new Gson();

  /**
   * 상세 페이지 정보<br>
   * => ALBUMIMGPATH => ARTISTLIST ...<br>
   * => lyricEntity
   * 
   * @param songId
   * @return
   */
  public static Song detail(String songId) {

    // url 생성
    String url = String.format(DETAIL_URL, songId);

    // Built and flagged as detail before the request, so this same object is returned even when
    // the request or the parsing fails.
    Song entity = new Song();
    entity.setDetail(true);

    try {

      // 검색 실행
      String jsonStr = Jsoup.connect(url).userAgent(NetworkUtil.USER_AGENT)
          .header("Content-Type", "application/json")
          .ignoreContentType(true).execute().body();

      // json 파싱
      JsonElement element = JsonParser.parseString(jsonStr);
      // Set only after the body has parsed, so a failed request returns an entity without the song
      // id.
      entity.setSongId(songId);
      // Json 형태일경우 실행
      if (element.isJsonObject()) {

        // json객체를 가져온다.
        JsonObject jsonObj = element.getAsJsonObject();

        // 노래정보 추출
        JsonObject songObj = jsonObj.get("songInfo").getAsJsonObject();

        if (songObj != null) {

          // 노래 제목
          String songName = songObj.get("SONGNAMEWAP").getAsString();
          entity.setSongName(songName);

          // 장르
          String genre = songObj.get("SONGGNR").getAsString();
          entity.setSongGnr(genre);

          // disk no
          String diskNo = songObj.get("DISKNO").getAsString();
          // no 2 자리로 0 lpad
          diskNo = StringUtils.getLPad(diskNo, 2, "0");
          entity.setDiskNo(diskNo);


          // track no
          String trackNo = songObj.get("TRACKNO").getAsString();
          trackNo = StringUtils.getLPad(trackNo, 2, "0");
          entity.setTrackNo(trackNo);

          // albumId
          String albumId = songObj.get("ALBUMID").getAsString();
          entity.setAlbumId(albumId);


          // album name
          String albumName = songObj.get("ALBUMNAMEWAP").getAsString();
          entity.setAlbumName(albumName);


          // issue date
          String issueDate = songObj.get("ISSUEDATE").getAsString();
          entity.setIssueDate(issueDate);


          // play time
          int playTime = songObj.get("PLAYTIME").getAsInt();
          entity.setPlayTime(playTime);


          String albumImgPath = songObj.get("ALBUMIMGPATH").getAsString();
          entity.setAlbumImgPath(albumImgPath);


          // get artist list
          JsonArray artistArray = songObj.get("ARTISTLIST").getAsJsonArray();
          // The anonymous TypeToken subclass keeps the generic ArrayList<Artist> type at runtime,
          // which Gson needs to build Artist elements.
          Type listType = new TypeToken<ArrayList<Artist>>() {}.getType();
          List<Artist> artistList = gson.fromJson(artistArray, listType);
          entity.setArtistList(artistList);


          // title song 여부
          JsonObject svcInfoObj = songObj.get("SONGSVCINFO").getAsJsonObject();
          // Gson's getAsBoolean parses a string value with Boolean.parseBoolean, so only "true",
          // in any letter case, gives true.
          boolean isTitleSong = svcInfoObj.get("TITLESONG").getAsBoolean();
          entity.setTitleSong(isTitleSong);


          // lyric
          JsonObject lyricObj = jsonObj.get("lyricEntity").getAsJsonObject();
          // lyricEntity is read from the top-level response object, not from songInfo.
          String lyric = AMJsonHelper.getString(lyricObj, "LYRIC");
          entity.setLyric(lyric);

          // Called only after every field, the lyric included, has been set.
          entity.removeHtmlTag();

        } // end of song
      } // end of json

    } catch (Exception e) {
      e.printStackTrace();
      // The URL is printed to identify which song request failed.
      System.out.println("song detail error : " + url);
    }

    // entity 반환
    return entity;
  }

  /**
   * Search Music List
   * 
   * @param section : section type
   * @param keyword : keyword
   * @return
   */
  public static List<Song> search(SectionType section, String keyword) {

    // url 생성
    String url = String.format(SEARCH_URL, section.getSectionName(), URLEncoder.encode(keyword, StandardCharsets.UTF_8));

    // The URL is built before the try, so a null section or keyword throws to the caller instead
    // of yielding this empty list.
    List<Song> songList = new ArrayList<Song>();
    try {

      // 검색 실행 => json 데이터 추출
      String jsonStr = Jsoup.connect(url).userAgent(NetworkUtil.USER_AGENT)
          .header("Content-Type", "application/json")
          .ignoreContentType(true)
          .execute().body();

      JsonReader reader = new JsonReader(new StringReader(jsonStr));
      // Lenient mode lets the reader accept JSON that strict parsing would reject.
      reader.setLenient(true);

      // json 파싱
      JsonElement element = JsonParser.parseReader(reader);

      // Json 형태일경우 실행
      if (element.isJsonObject()) {

        // json객체를 가져온다.
        JsonObject jsonObj = element.getAsJsonObject();

        // song list (a missing songList counts as an empty one)
        JsonArray songJsonArray = jsonObj.has("songList") ? jsonObj.getAsJsonArray("songList") : new JsonArray();

        // Gson maps each songList element onto a Song by matching JSON keys to field names.
        Type listType = new TypeToken<ArrayList<Song>>() {}.getType();
        // Replaces the default list; an empty or absent songList gives an empty list.
        songList = gson.fromJson(songJsonArray, listType);

        // html tag 모두 제거
        songList.stream().forEach(s -> s.removeHtmlTag());
      }

    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("error:" + url);
    }


    // Empty when the response is not a JSON object or the request failed before the list was
    // assigned.
    return songList;
  }

  /**
   * Runs a live ALL-section search and discards the result; any failure is only printed.
   */
  public static void main(String[] args) {
    search(SectionType.ALL, "사랑");
  }
}

/*
 * Fetches Melon's keyword suggestion JSON for a keyword and turns it into a list of suggestion
 * strings. One request is made whatever the section. The SectionType then picks which of the
 * ARTISTCONTENTS, ALBUMCONTENTS and SONGCONTENTS arrays are read, and ALL reads all three in that
 * order. Each entry is mapped into an artist, album or track entity whose name or title is
 * collected, and duplicates are dropped at the end. An empty keyword, a non-object response or an
 * exception yields the names collected so far, never null.
 */
package com.brametix.music.webservice.melon;

import com.brametix.entity.AlbumEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.TrackEntity;
import com.brametix.util.NetworkUtil;
import com.brametix.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;

/**
 * melon의 자동완성 기능 개발
 */
public class MelonMusicAutoComplete {

  /**
   * Each constant's name() is used verbatim as a key of a SONGCONTENTS entry, so renaming a
   * constant changes the key that is looked up.
   */
  public static enum SongAttr {

    SONGID, SONGNAME, SONGNAMEDP, ALBUMIMG, ALBUMID, ALBUMNAME, ARTISTID, ARTISTNAME
  }

  /**
   * Constant names are the exact keys read from each ARTISTCONTENTS entry through name(), spelling
   * included.
   */
  public static enum ArtistAttr {

    ARTISTID, ARTISTNAME, ARTISTNAMEDP, ARITSTIMG, NATIONALITYNAME, SEX, ACTTYPENAMES
  }

  /**
   * Constant names are the exact keys read from each ALBUMCONTENTS entry through name().
   */
  public static enum AlbumAttr {

    ALBUMID, ALBUMNAME, ALBUMNAMEDP, ALBUMIMG, ISSUEDATE, ARTISTNAME
  }

  /**
   * The single %s is filled with the URL-encoded keyword; no section goes into the request, since
   * sections are chosen locally from the parsed response.
   */
  public static String URL = MelonConstants.host() + "/search/keyword/index.json?query=%s";

  /**
   * Charset name handed to URLEncoder.encode(String, String), which throws
   * UnsupportedEncodingException for an unknown name; that exception is caught inside
   * autocomplete.
   */
  public static String ENCODE = "UTF-8";

  /**
   * 입력된 keyword에 대한 제안 데이터를 전달한다.
   * 
   * @param sectionType
   * @param keyword
   * @return List<String>
   */
  public static List<String> autocomplete(SectionType sectionType, String keyword) {
    // Created before the empty-keyword check so that every return path hands back a non-null list.
    List<String> autoCompleteList = new ArrayList<String>();

    // keyword 값이 없으면 제안 옵션을 제공하지 않는다.
    if (Utils.isEmpty(keyword)) {
      return autoCompleteList;
    }

    // Encoding, the request and all parsing share this try, so a failure at any step lands in the
    // catch below with the list as filled up to that point.
    try {
      // keyword URL 인코딩
      String encodedQuery = URLEncoder.encode(keyword, ENCODE);

      // url 생성
      String url = String.format(URL, encodedQuery);

      // 검색 실행
      String jsonStr = Jsoup.connect(url).userAgent(NetworkUtil.USER_AGENT)
          .header("Content-Type", "application/json")
          .ignoreContentType(true).execute().body();

      // json 파싱
      JsonElement element = JsonParser.parseString(jsonStr);

      // Json 형태일경우 실행
      if (element.isJsonObject()) {

        // json객체를 가져온다.
        JsonObject jsonObj = element.getAsJsonObject();

        // 아티스트, all의 경우 추출
        if (sectionType == SectionType.ARTIST || sectionType == SectionType.ALL) {
          // artist datasets 처리
          // A response without ARTISTCONTENTS has no artists; the other sections are still read.
          JsonArray artistDatasets = jsonObj.has("ARTISTCONTENTS") ? jsonObj.getAsJsonArray("ARTISTCONTENTS") : new JsonArray();
          // Every entry must be an object with all six ArtistAttr keys; a missing key makes get
          // return null, getAsString then throws, and parsing stops, so no album or song sections
          // are read.
          for (JsonElement json : artistDatasets) {
            ArtistEntity artist = new ArtistEntity();

            // artist obj 추출
            JsonObject jsonObject = json.getAsJsonObject();
            artist.setEntId(jsonObject.get(ArtistAttr.ARTISTID.name()).getAsString());
            artist.setEntName(jsonObject.get(ArtistAttr.ARTISTNAME.name()).getAsString());
            artist.setEntImageUrl(jsonObject.get(ArtistAttr.ARITSTIMG.name()).getAsString());
            artist.setvEntNation(jsonObject.get(ArtistAttr.NATIONALITYNAME.name()).getAsString());
            artist.setGender(jsonObject.get(ArtistAttr.SEX.name()).getAsString());
            artist.setGroupYN(jsonObject.get(ArtistAttr.ACTTYPENAMES.name()).getAsString());

            // 자동완성 추가
            autoCompleteList.add(artist.getEntName());
          } // end of artistDatasets
        } // end of ARTIST

        // 앨범인 경우
        if (sectionType == SectionType.ALBUM || sectionType == SectionType.ALL) {
          // album datasets 처리
          JsonArray albumDatasets = jsonObj.has("ALBUMCONTENTS") ? jsonObj.getAsJsonArray("ALBUMCONTENTS") : new JsonArray();
          // Album names are appended after any artist names, so with ALL the list keeps artist,
          // album, song order.
          for (JsonElement json : albumDatasets) {

            // album 객체 추출
            AlbumEntity album = new AlbumEntity();

            // json에서 필요한 정보 추출
            JsonObject jobj = json.getAsJsonObject();

            album.setAlbumId(jobj.get(AlbumAttr.ALBUMID.name()).getAsString());

            album.setAlbumName(jobj.get(AlbumAttr.ALBUMNAME.name()).getAsString());

            String newAlbumNameTag = jobj.get(AlbumAttr.ALBUMNAMEDP.name()).getAsString();
            String albumImgPath = jobj.get(AlbumAttr.ALBUMIMG.name()).getAsString();
            album.setReleasedDate(jobj.get(AlbumAttr.ISSUEDATE.name()).getAsString());
            album.setEntName(jobj.get(AlbumAttr.ARTISTNAME.name()).getAsString());

            // album list 추가
            autoCompleteList.add(album.getAlbumName());
          }
        } // end of ALBUM

        // song인 경우
        if (sectionType == SectionType.SONG || sectionType == SectionType.ALL) {
          // Songs are read last, so their titles come after artist and album names in the list.
          JsonArray songDatasets = jsonObj.getAsJsonArray("SONGCONTENTS");
          for (JsonElement json : songDatasets) {
            TrackEntity song = new TrackEntity();

            JsonObject jobj = json.getAsJsonObject();
            song.setTrackId(jobj.get(SongAttr.SONGID.name()).getAsString());
            song.setTitle(jobj.get(SongAttr.SONGNAME.name()).getAsString());

            String newSongNameTag = jobj.get(SongAttr.SONGNAMEDP.name()).getAsString();
            String songImgPath = jobj.get(SongAttr.ALBUMIMG.name()).getAsString();
            song.setAlbumId(jobj.get(SongAttr.ALBUMID.name()).getAsString());
            song.setAlbumName(jobj.get(SongAttr.ALBUMNAME.name()).getAsString());
            song.setEntId(jobj.get(SongAttr.ARTISTID.name()).getAsString());
            song.setEntName(jobj.get(SongAttr.ARTISTNAME.name()).getAsString());

            // 자동완성 리스트 추가
            autoCompleteList.add(song.getTitle());

          }
        } // end of SONG

      } // end of json

    } catch (Exception e) {
      // Only the stack trace is printed; the names gathered before the exception still go through
      // deduplication and are returned.
      e.printStackTrace();
    }

    // 중복 제거
    autoCompleteList = autoCompleteList.stream()
        .distinct()
        .collect(Collectors.toList());
    // distinct keeps the first occurrence in order, so if an artist and a song are both named "X",
    // one "X" remains at the artist's position.
    return autoCompleteList;
  }

  /**
   * Runs a live ALL-section query for a one-character keyword and prints the suggestions joined by
   * commas.
   */
  public static void main(String[] args) {
    List<String> list = MelonMusicAutoComplete.autocomplete(SectionType.ALL, "신");
    System.out.println(String.join(",", list));
  }
}

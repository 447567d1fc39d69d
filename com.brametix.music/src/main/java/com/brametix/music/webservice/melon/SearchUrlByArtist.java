package com.brametix.music.webservice.melon;

/**
 * 특정 아티스트 검색 url
 */
public enum SearchUrlByArtist {
  SONG(MelonConstants.host() + "/artist/song.htm"),
  ALBUM(MelonConstants.host() + "/artist/album.htm");
  
  String url = "";

  private SearchUrlByArtist(String url) {
    this.url = url;
  }
  
  /**
   * artistId 를 이용하여 url 생성
   * @param artistId
   * @return
   */
  public String getSearchUrl(String artistId) {
    
    // Query string is built by plain concatenation; the id is not encoded.
    return url + "?artistId=" + artistId;
  }

}

package com.brametix.music.webservice.melon;

public enum SectionType {
  ALL("all"),
  ARTIST("artist"),
  ALBUM("album"),
  SONG("song");
  
  /**
   * Lower-case value used as the section query parameter of the Melon searches.
   */
  String section = "";
  
  private SectionType(String section) {
    this.section = section;
  }
  
  public String getSectionName() {
    return section;
  }
}

/*
 * Holds artist, song and album fields of a web result as public strings.
 */
package com.brametix.music.webservice;

public class WebMusicEntity {
	public String  ARTISTID             ="";
	public String  ARTISTNAME           ="";
	public String  ARTISTNAMEDP         ="";
	public String  ARITSTIMG            ="";
	public String  NATIONALITYNAME      ="";
	public String  SEX                  ="";
	/**
	 * ACTTYPENAMES is the only field left null by default; every other field starts as an empty
	 * string.
	 */
	public String  ACTTYPENAMES;

	public String  SONGID               ="";
	public String  SONGNAME             ="";
	public String  SONGNAMEDP           ="";

	public String  ALBUMIMG             ="";
	public String  ALBUMID              ="";
	public String  ALBUMNAME            ="";
	public String  ALBUMNAMEDP          ="";
	
	public String  ISSUEDATE           ="";
}

/*
 * Holds static column definitions for three tables. For each of Song, Artist and MusicFile,
 * parallel arrays give the property name, header label, width and horizontal alignment of column
 * i, and a static block builds PROP_MAP from property name to label. Entries at the same index in
 * all four arrays describe one column, so adding or reordering a column means editing every array
 * at the same position. MusicFile also records fixed column positions that other code can address
 * by index.
 */
package com.brametix.music.parts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;

public class PropData {
	
	
	public static class Song {
		/**
		 * Song has eight columns: PROP_NAMES, PROP_LABELS, PROP_WIDTHS and ALIGNS each hold eight
		 * entries in the same order, e.g. index 4 pairs "songName" with width 250 and LEFT
		 * alignment.
		 */
		public static String[] PROP_NAMES = { "albumName", "diskNo", "trackNo", "titleSong", "songName", "artistDisplayName", "issueDate", "songGnr" };
		public static String[] PROP_LABELS = { "앨범명", "Disk", "트랙No", "타이틀", "곡명", "가수", "출시일", "장르"};
		public static int[] PROP_WIDTHS = { 200, 50, 55, 55, 250, 140, 80, 120 };
		public static final HorizontalAlignmentEnum[] ALIGNS = { 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.LEFT };
		/**
		 * Built by index over PROP_NAMES, so PROP_LABELS must be at least as long; if a name
		 * appeared twice, only its later label would be kept.
		 */
		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	public static class Artist {
		/**
		 * Artist has six columns; e.g. index 3 pairs "entNameDisplay" with the width 140 and LEFT
		 * alignment, and index 4 right-aligns the "workCnt" count.
		 */
		public static String[] PROP_NAMES = { "updatable", "entNation", "gender", "entNameDisplay", "workCnt", "style" };
		public static String[] PROP_LABELS = { "C", "국가", "성별", "가수명", "곡수", "스타일" };
		public static int[] PROP_WIDTHS = { 25, 35, 35, 140, 40, 80 };
		public static final HorizontalAlignmentEnum[] ALIGNS = { 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.RIGHT, 
				HorizontalAlignmentEnum.CENTER };
		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}
	
	public static class MusicFile {
		/**
		 * The six v-prefixed names are appended after the base columns at indices 15 to 20, and
		 * VALID_COL_LIST and the *_INDEX constants below depend on these positions.
		 */
		public static String[] PROP_NAMES = { "folderName", "fileName", "updatable", "netRate", "coverSize", "trackNo", "title", "entNameDisplay", "albumName", "releasedDate", "categoryDisplay", "trackLengthStr", "bitRate", "format", "fileSizeStr"
				, "vTrackNo", "vTitle", "vEntName", "vAlbumName", "vReleasedDate", "vCategory"};
		public static String[] PROP_LABELS = { "Folder", "File Name", "C", "Like", "Img", "No", "Title", "Artist", "Album", "Year", "Genre", "Time", "Bit", "T", "S"
				, "V No", "V Title", "V Artist", "V Album", "V Year", "V Genre"};
		public static int[] PROP_WIDTHS = { 90, 170, 30, 35, 30, 35, 230, 100, 190, 60, 70, 50, 40, 30, 40 
				, 30, 200, 100, 280, 60, 80};
		public static final HorizontalAlignmentEnum[] ALIGNS = { 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.LEFT, 
				HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.CENTER
			};
		/**
		 * Same name-to-label construction as in Song; all 21 names here are distinct, so every
		 * label is kept.
		 */
		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
		
		/**
		 * The indices of the six v-prefixed columns, 15 through 20, in PROP_NAMES order.
		 */
		public static List<Integer> VALID_COL_LIST = new ArrayList<Integer>();
		
		static {
			VALID_COL_LIST.add(15); // vTrackNo
			VALID_COL_LIST.add(16); // vTitle
			VALID_COL_LIST.add(17); // vEntName
			VALID_COL_LIST.add(18); // vAlbumName
			VALID_COL_LIST.add(19); // vReleasedDate
			VALID_COL_LIST.add(20); // vCategory
		}

		/**
		 * Positions in MusicFile.PROP_NAMES: 4 is "coverSize", 6 "title", 7 "entNameDisplay", 8
		 * "albumName" and 10 "categoryDisplay". Inserting a column before any of these shifts it,
		 * so these constants must move with it.
		 */
		public static int COVER_IMAGE_INDEX = 4;
		public static int TITLE_INDEX = 6;
		public static int ENTNAME_INDEX = 7;
		public static int ALBUMNAME_INDEX = 8;
		public static int CATEGORY_INDEX = 10;

	}
}

/*
 * Turns music files into searchable data. One path builds a search keyword from a file name: it
 * optionally puts the first artist name in front, then runs the name through cleanKeyword, a fixed
 * chain of regular expressions that strips numbering, bracketed text and noise words. The other
 * path reads the file's audio header and tags with jaudiotagger and copies them into a
 * MusicFileEntity. getLyrics reads lyrics from the file's tag. All methods are static and keep no
 * state between calls; the shared Gson is used only by main.
 */
package com.brametix.music.parser;

import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.melon.MelonHelper;
import com.brametix.entity.melon.Song;
import com.brametix.model.helper.MusicTagHelper;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.util.StringUtils;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.utils.FileTypeUtil;

/**
 * 음악 파일 Handling class.
 */
public class MusicParser
{
	/**
	 * Shared Gson instance, used only by main.
	 */
	private static Gson gson = new Gson();

	/**
	 * Lowercases the file name and takes the first entry of getEntNameList as the artist. If there
	 * is an artist, its text is removed from the file name and it is put in front as "artist - ".
	 * The result goes through cleanKeyword, then gets the same punctuation tidy-up as the String
	 * overload. A null entity gives "".
	 */
	public static String generateKeyword(MusicFileEntity entity)
	{
		if(entity == null)
		{
			return "";
		}

		String entName = "";
		List<String> entNameList = entity.getEntNameList();

		// Only the first list element is used; an empty list leaves entName as "", so no artist is
		// put in front.
		for(String name : entNameList)
		{
			entName = name;
			break;
		}

		String fileName = entity.getFileName().toLowerCase();

		entName = entName.toLowerCase();

		if(Utils.isNotEmpty(entName))
		{
			fileName = fileName.replace(entName, "");
			fileName = entName + " - " + fileName;
		}

		String keyword = cleanKeyword(fileName);

		String arr[] = keyword.split("-");

		for(String str : arr)
		{
			str = str.trim();

			if("".equals(str))
			{

			}
		}

		// Removes any parentheses left over, so an unbalanced "(" survives cleanKeyword only until
		// here.
		keyword = keyword.replaceAll("[()]", "");
		// Turns a dash or underscore pair with optional spaces between, such as " - _", into one
		// "-".
		keyword = keyword.replaceAll("(\\s)?[-_](\\s)?(\\s)?[-_]", "-");
		// Drops a single leading or trailing dash or underscore.
		keyword = keyword.replaceAll("^[-_]|[-_]$", "");
		keyword = keyword.trim();

		return keyword;
	}

	/**
	 * Same steps as the entity overload but with no artist prefix: lowercase, cleanKeyword, then
	 * the same parenthesis and separator clean-up.
	 */
	private static String generateKeyword(String fileName)
	{
		fileName = fileName.toLowerCase();

		String keyword = cleanKeyword(fileName);

		String arr[] = keyword.split("-");

		for(String str : arr)
		{
			str = str.trim();

			if("".equals(str))
			{

			}
		}

		keyword = keyword.replaceAll("[()]", "");
		keyword = keyword.replaceAll("(\\s)?[-_](\\s)?(\\s)?[-_]", "-");
		keyword = keyword.replaceAll("^[-_]|[-_]$", "");
		keyword = keyword.trim();

		return keyword;
	}

	/**
	 * Trace for "[Live] 01. Song (Remix).mp3": the bracket and parenthesis rules leave " 01. Song
	 * .mp3". The track-number rule turns " 01." into a space. Padding the dot and dropping " . "
	 * joins the rest into "Song mp3". Case is kept here; only the callers lowercase.
	 */
	public static String cleanKeyword(String text)
	{
		String keyword = text.replaceAll("(?i)(V\\.A)", "");
		// Bracketed and parenthesised groups are removed before the number rules run, so numbers
		// inside them never reach those rules.
		keyword = keyword.replaceAll("\\[(.*?)\\]", "");
		keyword = keyword.replaceAll("\\((.*?)\\)", "");
		keyword = keyword.replaceAll("[0-9]{1,}(\\s)?(집)", " ");
		// A track or disc number of one to three digits, optionally prefixed A or B, is replaced
		// by a space. It must follow a separator and be followed by ".", "-", "_", ")" or a space,
		// e.g. "_A12-".
		keyword = keyword.replaceAll("(-|_|\\s)(?i)(A|B)?[0-9]{1,3}(\\.|-|_|\\)|\\s)", " ");
		// Same as the rule above, but for a number at the very start of the text, such as "07.".
		keyword = keyword.replaceAll("^[0-9]{1,3}(\\.|-|_|\\)|\\s)", " ");
		keyword = keyword.replaceAll("(?i)(CD)[0-9]{1}", " ");
		// The words in these two lists are matched anywhere, not as whole words, so they are also
		// removed from inside longer words.
		keyword = keyword.replaceAll("(플래티넘)|(?i)(disc)|(베스트)|(?i)(concert|utorank|\\.com|구글검색|짱토렌트)", "");
		keyword = keyword.replaceAll("(발라드)|(?i)(remix)", "");
		// Only a trailing "320" or "320k" is removed, not one mid-name.
		keyword = keyword.replaceAll("(320)$|(?i)(320k)$", "");
		keyword = keyword.replaceAll("[0-9]{1,2}(화)", "");
		keyword = keyword.replaceAll("(?i)(part)(\\s|[0-9]{1})", "");
		keyword = keyword.replaceAll("(\\s)(?i)(live)(\\s)", "");

		List<String> strList = new ArrayList<>();
		// Padding "." and "-" with spaces makes them separate tokens, so " . " can later remove
		// lone dots without joining the words beside them.
		keyword = keyword.replace(".", " . ");
		keyword = keyword.replace("-", " - ");

		String arr[] = keyword.split(" ");

		for(String part : arr)
		{
			strList.add(part.trim());
		}

		keyword = "";

		for(String str : strList)
		{
			keyword += " " + str;
		}

		keyword = keyword.replace("'", "");

		keyword = keyword.replace(" . ", "");

		// Keeps only Hangul syllables, ASCII letters, digits and whitespace, so dashes and
		// underscores disappear here.
		keyword = keyword.replaceAll("[^가-힣xfe0-9a-zA-Z\\s]", "");

		// A single replace pass can leave double spaces behind (four spaces become two), so it
		// repeats until none are left.
		while(keyword.indexOf("  ") != -1)
		{
			keyword = keyword.replace("  ", " ");
		}

		// Runs again after punctuation removal because patterns like "CD-1" only become "CD1" or
		// "CD 1" by this point.
		keyword = keyword.replaceAll("(?i)(CD)[0-9\\s]{1}", "");
		keyword = keyword.trim();

		return keyword;
	}

	/**
	 * Returns the first LYRICS tag value. If reading the file throws, the error is printed and ""
	 * is returned, the same as when there are no lyrics.
	 */
	public static String getLyrics(MusicFileEntity entity)
	{
		File file = new File(entity.getFilePath());

		try
		{
			AudioFile f = AudioFileIO.read(file);

			Tag tag = f.getTag();

			String lyrics = tag.getFirst(FieldKey.LYRICS);

			if(!Utils.isEmpty(lyrics))
			{
				return lyrics;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Fills the entity in place. The header gives bitrate, format and length; the tag gives artist
	 * list, album, title, genre as JSON, year, zero-padded track and disc numbers, composer,
	 * comment data and cover size. Paths that FileUtil does not accept as music are skipped
	 * without changes.
	 */
	public static void tagParsing(MusicFileEntity entity)
	{
		String filePath = entity.getFilePath();

		File file = null;

		try
		{
			if(!FileUtil.isMusicFile(filePath))
			{
				return;
			}

			file = new File(filePath);

			if(!file.canWrite())
			{
				// Makes the file writable before reading; the result of setWritable is not
				// checked.
				file.setWritable(true);
			}

			AudioFile f = AudioFileIO.read(file);

			Tag tag = f.getTag();

			AudioHeader header = f.getAudioHeader();

			if(header != null)
			{
				entity.setBitRate(header.getBitRate());
				entity.setFormat(header.getFormat());
				entity.setTrackLength(header.getTrackLength());
			}

			if(tag != null)
			{
				String artist = tag.getFirst(FieldKey.ARTIST);

				if(Utils.isNotEmpty(artist))
				{
					// A comma-separated artist tag becomes a list of names.
					List<String> list = AMJsonHelper.getListByDelimiter(artist, ",");
					entity.setEntName(list);
				}

				String album = tag.getFirst(FieldKey.ALBUM);

				if(album != null && album.length() != album.trim().length())
				{
					// The trimmed value replaces the field in the in-memory tag; nothing here
					// writes the tag back to the file.
					tag.setField(FieldKey.ALBUM, album.trim());
				}

				entity.setAlbumName(album.trim());

				String titleStr = tag.getFirst(FieldKey.TITLE);

				if(titleStr != null && titleStr.length() != titleStr.trim().length())
				{
					tag.setField(FieldKey.TITLE, titleStr.trim());
				}

				entity.setTitle(titleStr.trim());

				String genreStr = tag.getFirst(FieldKey.GENRE);

				if(Utils.isNotEmpty(genreStr))
				{
					List<String> cateList = AMJsonHelper.getListByDelimiter(genreStr, ",");
					entity.setCategory(AMJsonHelper.toJson(cateList));
				}

				entity.setReleasedDate(tag.getFirst(FieldKey.YEAR));

				String trackNoStr = tag.getFirst(FieldKey.TRACK);
				// Track and disc strings are left-padded to width 2 with "0" so they sort as text.
				trackNoStr = StringUtils.getLPad(trackNoStr, 2, "0");
				entity.setTrackNo(trackNoStr);

				String discNoStr = tag.getFirst(FieldKey.DISC_NO);
				discNoStr = StringUtils.getLPad(discNoStr, 2, "0");
				entity.setDiskNo(discNoStr);

				entity.setComposer(tag.getFirst(FieldKey.COMPOSER));

				// 기타 코멘트 정보 파싱
				String jsonStr = tag.getFirst(FieldKey.COMMENT);

				// The COMMENT tag text is passed with the entity to
				// MelonHelper.commentJsonParsing.
				MelonHelper.commentJsonParsing(entity, jsonStr);

				// A missing cover image is stored as size 0.
				int coverSize = 0;

				byte[] coverData = MusicTagHelper.getCoverImage(tag);

				if(coverData != null)
				{
					coverSize = coverData.length;
				}

				entity.setCoverSize(coverSize);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Manual check: parses a sample JSON string into a Song, runs tagParsing on a fixed local path
	 * and prints the file type detected from its magic bytes.
	 */
	public static void main(String[] args)
	{
		String json = "{\"songId\":\"sssss\",\"artistList\":[{\"artistId\": \"672375\",\"artistName\": \"방탄소년단\"}]}";

		Song song = gson.fromJson(json, Song.class);

		System.out.println(song);

		String filePath = "D:\\[Music]\\Test\\a.mp3";

		MusicFileEntity entity = new MusicFileEntity();
		entity.setFilePath(filePath);

		MusicParser.tagParsing(entity);

		System.out.println(entity);

		File file = new File(filePath);

		try
		{
			String fileType = FileTypeUtil.getMagicFileType(file);
			String ext = FileTypeUtil.getMagicExt(fileType);

			System.out.println(fileType + "," + ext);

		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}

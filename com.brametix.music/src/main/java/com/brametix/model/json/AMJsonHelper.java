package com.brametix.model.json;

import com.brametix.entity.melon.Artist;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers. Lists of names are written as a JSON array of strings (["a","b"]); artists with
 * their ids as an array of objects ([{"id":"1","name":"a"}]).
 */
public class AMJsonHelper {
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/** Splits text at the delimiter, trimming each part and dropping empty ones. */
	public static List<String> getListByDelimiter(String text, String delimiter) {
		List<String> list = new ArrayList<>();
		if (text == null) {
			return list;
		}
		// The delimiter is quoted, so it is taken literally and not as a regex. For example, "a,
		// ,b" split at "," gives ["a", "b"].
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			if (!part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}

	/** The member as a string; "" when it is missing or JSON null. */
	public static String getString(JsonObject obj, String key) {
		if (obj == null) {
			return "";
		}
		JsonElement e = obj.get(key);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		// Non-primitive members come back as their JSON text; an array, for instance, gives ["x"].
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/** [{"id":artistId,"name":artistName}, ...] */
	public static String toJsonArtistIdName(List<Artist> artists) {
		JsonArray array = new JsonArray();
		if (artists != null) {
			for (Artist a : artists) {
				JsonObject o = new JsonObject();
				// A null id or name is written as "", so readers never meet JSON null.
				o.addProperty("id", a.getArtistId() == null ? "" : a.getArtistId());
				o.addProperty("name", a.getArtistName() == null ? "" : a.getArtistName());
				array.add(o);
			}
		}
		return gson.toJson(array);
	}

	/** A genre text such as "발라드, 댄스" as a JSON array of names. */
	public static String toJsonMusicCategory(String genre) {
		return toJson(getListByDelimiter(genre, ","));
	}

	/**
	 * Reads id/name pairs from what toJsonArtistIdName or toJson(List) writes, or from plain
	 * comma-separated names (which have no id). Each pair is {id, name}.
	 */
	public static List<String[]> parseIdNames(String text) {
		List<String[]> pairs = new ArrayList<>();
		if (text == null || text.trim().isEmpty()) {
			return pairs;
		}
		String t = text.trim();
		// Only text starting with "[" is tried as JSON. For example, ["a","b"] gives {"", "a"} and
		// {"", "b"}. Text that fails to parse falls through to the comma split.
		if (t.startsWith("[")) {
			try {
				for (JsonElement e : JsonParser.parseString(t).getAsJsonArray()) {
					if (e.isJsonObject()) {
						String name = getString(e.getAsJsonObject(), "name");
						// Objects without a name are skipped; a missing id becomes "".
						if (!name.isEmpty()) {
							pairs.add(new String[] { getString(e.getAsJsonObject(), "id"), name });
						}
					} else if (e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) {
						pairs.add(new String[] { "", e.getAsString().trim() });
					}
				}
				return pairs;
			} catch (Exception e) {
				// not JSON: read as plain text below
			}
		}
		for (String name : getListByDelimiter(t, ",")) {
			pairs.add(new String[] { "", name });
		}
		return pairs;
	}

	/** The names of parseIdNames(text). */
	public static List<String> parseNames(String text) {
		List<String> names = new ArrayList<>();
		for (String[] pair : parseIdNames(text)) {
			// Index 1 of each pair is the name.
			names.add(pair[1]);
		}
		return names;
	}
}

package com.brametix.dbs;

import com.brametix.entity.ArtistEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.EntSearchTypeEntity;
import com.brametix.entity.support.NationEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.sort.type.ArtistSortType;
import com.github.pagehelper.PageInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * The artists: those named by the music files (workCnt = number of their files), joined with the
 * Melon details kept in table ARTIST (by id, else by name). myRate > 0 marks a favourite.
 */
public class ArtistDB {
	/**
	 * This order must match the 14 '?' marks and the getter order in save().
	 */
	private static final String COLS = "ENT_ID, ENT_NAME, ENT_NAME_KOR, ENT_NATION, GENDER, GROUP_YN, BIRTH_DAY,"
			+ " DEBUT, HEIGHT, STYLE, REF_URL, ENT_IMAGE_URL, ENT_IMAGE, MY_RATE";

	private static ArtistEntity map(ResultSet rs) throws SQLException {
		ArtistEntity a = new ArtistEntity();
		a.setEntId(rs.getString("ENT_ID"));
		a.setEntName(rs.getString("ENT_NAME"));
		a.setEntNameKor(rs.getString("ENT_NAME_KOR"));
		a.setEntNation(rs.getString("ENT_NATION"));
		a.setGender(rs.getString("GENDER"));
		a.setGroupYN(rs.getString("GROUP_YN"));
		a.setBirthDay(rs.getString("BIRTH_DAY"));
		a.setDebut(rs.getString("DEBUT"));
		a.setHeight(rs.getString("HEIGHT"));
		a.setStyle(rs.getString("STYLE"));
		a.setRefUrl(rs.getString("REF_URL"));
		a.setEntImageUrl(rs.getString("ENT_IMAGE_URL"));
		a.setEntImage(rs.getBytes("ENT_IMAGE"));
		a.setMyRate(rs.getInt("MY_RATE"));
		return a;
	}

	/** Inserts or replaces the artist's row; an artist without id has none. */
	void save(ArtistEntity a) {
		// An artist without id is not stored.
		if (a.getEntId().isEmpty()) {
			return;
		}
		AMDB.updateUnchecked("MERGE INTO ARTIST (" + COLS + ") KEY(ENT_ID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				a.getEntId(), a.getEntName(), a.getEntNameKor(), a.getEntNation(), a.getGender(), a.getGroupYN(),
				a.getBirthDay(), a.getDebut(), a.getHeight(), a.getStyle(), a.getRefUrl(), a.getEntImageUrl(),
				a.getEntImage(), a.getMyRate());
	}

	public void insertArtist(ArtistEntity artist) {
		save(artist);
	}

	public void updateArtist(ArtistEntity artist) {
		save(artist);
	}

	public void updateMyRate(ArtistEntity artist) {
		save(artist);
	}

	/** Deletes the artist's row and clears its id from the music files. */
	public void deleteArtist(ArtistEntity artist) {
		AMDB.updateUnchecked("DELETE FROM ARTIST WHERE ENT_ID = ?", artist.getEntId());
		// The files keep their artist names; only the id is cleared.
		AMDB.getMusicDB().removeEntId(artist.getEntId());
	}

	/** The stored artist with that id, or null. */
	public ArtistEntity getArtistById(String entId) {
		if (entId == null || entId.isEmpty()) {
			return null;
		}
		return AMDB.queryOne("SELECT " + COLS + " FROM ARTIST WHERE ENT_ID = ?", ArtistDB::map, entId);
	}

	/** The stored artist with that name, else the artist of the music files with that name, or null. */
	public ArtistEntity getArtistByName(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		// Matches the name or the Korean name; the lowest id wins when several do.
		ArtistEntity a = AMDB.queryOne("SELECT " + COLS + " FROM ARTIST WHERE ENT_NAME = ? OR ENT_NAME_KOR = ?"
				+ " ORDER BY ENT_ID", ArtistDB::map, name, name);
		if (a != null) {
			return a;
		}
		// The fallback has no stored details, only id, name and number of files.
		return countFileArtists().stream().filter(e -> name.equals(e.getEntName())).findFirst().orElse(null);
	}

	/**
	 * The artists of the music files, each with its number of files, joined with the stored rows.
	 * A file's artist without id takes the id that other files give the same name, and a file
	 * with one artist takes the file's ENT_ID.
	 */
	List<ArtistEntity> fileArtists() {
		List<ArtistEntity> stored = AMDB.query("SELECT " + COLS + " FROM ARTIST", ArtistDB::map);
		List<ArtistEntity> list = new ArrayList<>();
		for (ArtistEntity a : countFileArtists()) {
			ArtistEntity row = null;
			for (ArtistEntity s : stored) {
				// Without an id a file artist matches a stored row by either name; with an id,
				// only by id.
				if (a.getEntId().isEmpty() ? a.getEntName().equals(s.getEntName()) || a.getEntName().equals(s.getEntNameKor())
						: a.getEntId().equals(s.getEntId())) {
					row = s;
					break;
				}
			}
			if (row != null) {
				// The stored row takes the files' count and, when given, their spelling of the
				// name.
				row.setWorkCnt(a.getWorkCnt());
				if (!a.getEntName().isEmpty()) {
					row.setEntName(a.getEntName());
				}
				list.add(row);
			} else {
				list.add(a);
			}
		}
		list.sort(Comparator.comparing(ArtistEntity::getEntNameDisplay));
		return list;
	}

	/** The artists of the music files (id, name and number of files only). */
	private List<ArtistEntity> countFileArtists() {
		List<String[]> rows = AMDB.getMusicDB().getAllEntColumns();
		List<List<String[]>> files = new ArrayList<>();
		Map<String, String> idByName = new HashMap<>();
		for (String[] row : rows) {
			List<String[]> pairs = AMJsonHelper.parseIdNames(row[1]);
			// One artist without id takes the file's ENT_ID; with several artists it is unclear
			// whose it is.
			if (pairs.size() == 1 && pairs.get(0)[0].isEmpty() && !row[0].isEmpty()) {
				pairs.set(0, new String[] { row[0], pairs.get(0)[1] });
			}
			for (String[] p : pairs) {
				if (!p[0].isEmpty()) {
					// The first id seen for a name wins, and it is given to the files naming that
					// artist without id.
					idByName.putIfAbsent(p[1], p[0]);
				}
			}
			files.add(pairs);
		}
		Map<String, ArtistEntity> artists = new LinkedHashMap<>();
		for (List<String[]> pairs : files) {
			// A file naming the same artist twice counts once: [("", "A"), ("7", "A")] adds 1 to
			// "id:7".
			List<String> counted = new ArrayList<>();
			for (String[] p : pairs) {
				String id = p[0].isEmpty() ? idByName.getOrDefault(p[1], "") : p[0];
				// Artists without any known id are merged by name.
				String key = id.isEmpty() ? "name:" + p[1] : "id:" + id;
				if (counted.contains(key)) {
					continue;
				}
				counted.add(key);
				ArtistEntity a = artists.get(key);
				if (a == null) {
					a = new ArtistEntity();
					a.setEntId(id);
					a.setEntName(p[1]);
					artists.put(key, a);
				}
				a.setWorkCnt(a.getWorkCnt() + 1);
			}
		}
		return new ArrayList<>(artists.values());
	}

	/** The artists of the music files matching the conditions of EntSearchTypeEntity.getWhereCond. */
	public List<EntEntity> getArtistList(HashMap<String, Object> whereCond) {
		return fileArtists().stream().filter(a -> matches(a, whereCond)).collect(Collectors.toList());
	}

	private static boolean matches(ArtistEntity a, Map<String, Object> cond) {
		Object nation = cond.get(EntSearchTypeEntity.NATION);
		Object gender = cond.get(EntSearchTypeEntity.GENDER);
		// A missing condition does not filter; a present one must equal the artist's value.
		return (nation == null || nation.equals(a.getEntNation())) && (gender == null || gender.equals(a.getGender()));
	}

	/** One page of the artists of the music files of the nation (all when null) and gender (all when empty). */
	public PageInfo<ArtistEntity> getArtistList(String nation, String gender, ArtistSortType sortType, int pageNo, int pageSize) {
		List<ArtistEntity> list = fileArtists().stream()
				.filter(a -> nation == null || nation.equals(a.getEntNation()))
				.filter(a -> gender == null || gender.isEmpty() || gender.equals(a.getGender())).collect(Collectors.toList());
		return page(list, sortType, pageNo, pageSize);
	}

	/** The favourite artists (myRate > 0), with their numbers of files. */
	public List<EntEntity> getFavArtistList() {
		return new ArrayList<>(favArtists());
	}

	public PageInfo<ArtistEntity> getFavArtistList(ArtistSortType sortType, int pageNo, int pageSize) {
		return page(favArtists(), sortType, pageNo, pageSize);
	}

	private List<ArtistEntity> favArtists() {
		List<ArtistEntity> files = fileArtists();
		// Only stored rows with MY_RATE > 0. The number of files comes from the file artist with
		// the same id; unmatched rows keep their own.
		List<ArtistEntity> list = AMDB.query("SELECT " + COLS + " FROM ARTIST WHERE MY_RATE > 0 ORDER BY ENT_NAME", ArtistDB::map);
		for (ArtistEntity a : list) {
			files.stream().filter(f -> f.getEntId().equals(a.getEntId())).findFirst()
					.ifPresent(f -> a.setWorkCnt(f.getWorkCnt()));
		}
		return list;
	}

	private static PageInfo<ArtistEntity> page(List<ArtistEntity> list, ArtistSortType sortType, int pageNo, int pageSize) {
		Comparator<ArtistEntity> byName = Comparator.comparing(ArtistEntity::getEntNameDisplay);
		// Most first; equal values go by name.
		if (sortType == ArtistSortType.WorkCnt) {
			list.sort(Comparator.comparing(ArtistEntity::getWorkCnt).reversed().thenComparing(byName));
		} else if (sortType == ArtistSortType.MyRate) {
			list.sort(Comparator.comparing(ArtistEntity::getMyRate).reversed().thenComparing(byName));
		} else if (sortType == ArtistSortType.Debut) {
			list.sort(Comparator.comparing(ArtistEntity::getDebut).thenComparing(byName));
		} else {
			list.sort(byName);
		}
		// pageSize and pageNo below 1 count as 1. With 45 artists and size 20 there are 3 pages.
		// Page 3 holds 40..44; page 5 starts at 45 and is empty.
		int size = Math.max(1, pageSize);
		int pages = (list.size() + size - 1) / size;
		int num = Math.max(1, pageNo);
		int from = Math.min(list.size(), (num - 1) * size);
		int to = Math.min(list.size(), from + size);
		PageInfo<ArtistEntity> page = new PageInfo<>();
		// A copy, so the page does not hold a view of the sorted list.
		page.setList(new ArrayList<>(list.subList(from, to)));
		page.setTotal(list.size());
		page.setPages(pages);
		page.setPageNum(num);
		page.setPageSize(size);
		page.setSize(to - from);
		return page;
	}

	/** The genders of the artists of the music files, with their numbers of artists. */
	public List<EntSearchTypeEntity> getGenderTypeList() {
		Map<String, Integer> counts = new TreeMap<>();
		for (ArtistEntity a : fileArtists()) {
			// Artists without gender are not counted. The TreeMap orders by gender code.
			if (!a.getGender().isEmpty()) {
				counts.merge(a.getGender(), 1, Integer::sum);
			}
		}
		List<EntSearchTypeEntity> list = new ArrayList<>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			// A throwaway entity, used only to get the gender's display text.
			ArtistEntity sample = new ArtistEntity();
			sample.setGender(e.getKey());
			list.add(new EntSearchTypeEntity(EntSearchTypeEntity.GENDER, e.getKey(), sample.getGenderDisplay(), e.getValue()));
		}
		return list;
	}

	/** The nations of the artists of the music files (of that gender when not empty), after an "all" row. */
	public List<NationEntity> getNationList(String gender) {
		Map<String, Integer> counts = nationCounts(gender);
		List<NationEntity> list = new ArrayList<>();
		// The "all" row, whose count is the sum, is added only when some nation is known.
		if (!counts.isEmpty()) {
			list.add(new NationEntity(NationEntity.ALL, counts.values().stream().mapToInt(Integer::intValue).sum()));
		}
		counts.forEach((nation, cnt) -> list.add(new NationEntity(nation, cnt)));
		return list;
	}

	/** The number of the files' artists of each nation (of that gender, unless it is empty). */
	Map<String, Integer> nationCounts(String gender) {
		Map<String, Integer> counts = new TreeMap<>();
		for (ArtistEntity a : fileArtists()) {
			// Null or empty gender counts every gender; artists without nation are left out.
			if (!a.getEntNation().isEmpty() && (gender == null || gender.isEmpty() || gender.equals(a.getGender()))) {
				counts.merge(a.getEntNation(), 1, Integer::sum);
			}
		}
		return counts;
	}
}

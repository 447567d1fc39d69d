package com.brametix.dbs;

import com.brametix.entity.CategoryEntity;
import com.brametix.model.json.AMJsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The genres: those of the music files, with the rates kept in table CATEGORY.
 */
public class CategoryDB {

	/** The genres of the music files with their numbers of files and rates, by name. */
	public List<CategoryEntity> getCategoryList() {
		Map<String, Integer> counts = new TreeMap<>();
		for (String column : AMDB.getMusicDB().getAllCategoryColumns()) {
			// Each name in a file's CATEGORY JSON adds one to that genre.
			for (String name : AMJsonHelper.parseNames(column)) {
				counts.merge(name, 1, Integer::sum);
			}
		}
		Map<String, Integer> rates = new HashMap<>();
		for (Object[] row : AMDB.query("SELECT CATEGORY_NAME, MY_RATE FROM CATEGORY",
				rs -> new Object[] { rs.getString(1), rs.getInt(2) })) {
			rates.put((String) row[0], (Integer) row[1]);
		}
		List<CategoryEntity> list = new ArrayList<>();
		counts.forEach((name, cnt) -> {
			CategoryEntity c = new CategoryEntity(name);
			c.setCnt(cnt);
			// A genre without a stored rate gets 0. Rates of genres no file has are not listed.
			c.setMyRate(rates.getOrDefault(name, 0));
			list.add(c);
		});
		return list;
	}

	/** Stores the genre's rate. */
	public void updateCategory(CategoryEntity category, IDBConnection.DBType dbType) {
		// The first rate of a genre inserts its row; later ones replace it.
		AMDB.updateUnchecked("MERGE INTO CATEGORY (CATEGORY_NAME, MY_RATE) KEY(CATEGORY_NAME) VALUES (?, ?)",
				category.getCategoryName(), category.getMyRate());
	}
}

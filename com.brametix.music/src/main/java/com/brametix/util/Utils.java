package com.brametix.util;

import java.util.Collection;
import java.util.Map;

public class Utils {

	private Utils() {
	}

	/**
	 * True for null, a blank string, and an empty collection or map.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// Text of only whitespace counts as empty.
			return obj.toString().trim().isEmpty();
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Arrays and all other objects are never empty.
		return false;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}

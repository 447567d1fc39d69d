/*
 * Maps NatTable column indexes to bean properties by reflection, column i always naming
 * propNames[i]. Reads use a getter looked up once per class and property and then cached; writes
 * search the row's public methods on every call for a one-argument setter whose parameter type
 * accepts the new value.
 */
package com.brametix.core.parts;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;

/**
 * Reads and writes the table columns as bean properties of the row objects (getX/isX, setX; a
 * property such as "vTitle" also matches getvTitle/setvTitle). A missing getter reads as null.
 */
class BeanColumnAccessor<T> implements IColumnPropertyAccessor<T> {
	/**
	 * Cached for a class and property with no getter, since ConcurrentHashMap stores no null;
	 * getter turns it back into null.
	 */
	private static final Method NONE;
	static {
		try {
			NONE = Object.class.getMethod("toString");
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private final String[] propNames;
	private final Map<String, Method> getters = new ConcurrentHashMap<>();

	BeanColumnAccessor(String[] propNames) {
		this.propNames = propNames;
	}

	@Override
	public Object getDataValue(T rowObject, int columnIndex) {
		if (rowObject == null) return null;
		Method m = getter(rowObject.getClass(), propNames[columnIndex]);
		if (m == null) return null;
		try {
			return m.invoke(rowObject);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	@Override
	public void setDataValue(T rowObject, int columnIndex, Object newValue) {
		if (rowObject == null) return;
		String prop = propNames[columnIndex];
		// With no matching setter the call does nothing.
		for (Method m : rowObject.getClass().getMethods()) {
			if (m.getParameterCount() != 1 || !isAccessorName(m.getName(), "set", prop)) continue;
			Class<?> type = m.getParameterTypes()[0];
			// null goes only to a non-primitive parameter; Boolean is checked for a boolean
			// parameter because isInstance on a primitive class is always false.
			if (newValue == null ? type.isPrimitive() : !(type == boolean.class ? Boolean.class : type).isInstance(newValue)) continue;
			try {
				m.invoke(rowObject, newValue);
				return;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot set " + prop, e);
			}
		}
	}

	@Override
	public int getColumnCount() {
		return propNames.length;
	}

	@Override
	public String getColumnProperty(int columnIndex) {
		return propNames[columnIndex];
	}

	@Override
	public int getColumnIndex(String propertyName) {
		for (int i = 0; i < propNames.length; i++) {
			if (propNames[i].equals(propertyName)) return i;
		}
		return -1;
	}

	private Method getter(Class<?> cls, String prop) {
		// The key joins class name and property, so each class caches its own getter for the same
		// property.
		Method m = getters.computeIfAbsent(cls.getName() + "#" + prop, k -> {
			for (Method c : cls.getMethods()) {
				if (c.getParameterCount() == 0 && c.getReturnType() != void.class
						&& (isAccessorName(c.getName(), "get", prop) || isAccessorName(c.getName(), "is", prop))) {
					return c;
				}
			}
			return NONE;
		});
		return m == NONE ? null : m;
	}

	private static boolean isAccessorName(String name, String prefix, String prop) {
		// For prefix "get" and prop "title" only an 8-character name passes, and then the rest
		// must be "title" or "Title"; for "vTitle" both "getvTitle" and "getVTitle" match.
		if (!name.startsWith(prefix) || name.length() != prefix.length() + prop.length()) return false;
		String rest = name.substring(prefix.length());
		return rest.equals(prop) || rest.equals(Character.toUpperCase(prop.charAt(0)) + prop.substring(1));
	}
}

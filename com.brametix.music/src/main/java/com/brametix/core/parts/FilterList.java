package com.brametix.core.parts;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * The rows of a table: the full list is kept aside and the list shows the rows the filter accepts.
 * Changes made through the list go to both, so a table and its callers share one list object.
 */
class FilterList<T> extends AbstractList<T> {
	private final List<T> all = new ArrayList<>();
	private final List<T> shown = new ArrayList<>();
	private Predicate<T> filter;

	/** null shows every row. */
	void setFilter(Predicate<T> filter) {
		this.filter = filter;
		shown.clear();
		for (T t : all) {
			if (accepts(t)) shown.add(t);
		}
		modCount++;
	}

	private boolean accepts(T t) {
		return filter == null || filter.test(t);
	}

	private int indexInAll(Object o) {
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) == o) return i;
		}
		return -1;
	}

	@Override
	public T get(int index) {
		return shown.get(index);
	}

	@Override
	public int size() {
		return shown.size();
	}

	@Override
	public T set(int index, T element) {
		T old = shown.set(index, element);
		int i = indexInAll(old);
		if (i != -1) all.set(i, element);
		return old;
	}

	@Override
	public void add(int index, T element) {
		int i = index < shown.size() ? indexInAll(shown.get(index)) : -1;
		all.add(i == -1 ? all.size() : i, element);
		if (accepts(element)) shown.add(Math.min(index, shown.size()), element);
		modCount++;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		for (T t : c) {
			all.add(t);
			if (accepts(t)) shown.add(t);
		}
		modCount++;
		return !c.isEmpty();
	}

	@Override
	public T remove(int index) {
		T old = shown.remove(index);
		int i = indexInAll(old);
		if (i != -1) all.remove(i);
		modCount++;
		return old;
	}

	@Override
	public boolean remove(Object o) {
		boolean removed = all.remove(o);
		shown.remove(o);
		if (removed) modCount++;
		return removed;
	}

	@Override
	public void clear() {
		all.clear();
		shown.clear();
		modCount++;
	}
}

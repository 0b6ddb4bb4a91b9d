/*
 * Pairs a comparable value with a non-negative position so that sorting orders by value and keeps
 * equal values in position order. to tags each element with its list index. separate splits pairs
 * into parallel value and position lists, and combine rebuilds pairs from such lists.
 */
package com.bridenia.rpc.dependency;

import com.talvora.buffer.NullSafeComparator;

import java.util.ArrayList;
import java.util.List;

public class IObj<T extends Comparable<T>> implements Comparable<IObj<T>> {

	private static final NullSafeComparator comparator = new NullSafeComparator();

	private final T obj;
	private final long cursor;

	public IObj(T obj, long cursor) {
		O.required(cursor >= 0, "cursor >= 0");
		this.obj = obj;
		this.cursor = cursor;
	}

	public static <T extends Comparable<T>> List<IObj<T>> to(List<T> objs) {
		List<IObj<T>> ret = new ArrayList<>(objs.size());
		for (int i = 0; i < objs.size(); i++) {
			ret.add(new IObj<>(objs.get(i), i));
		}
		return ret;
	}

	public static <T extends Comparable<T>> void separate(List<IObj<T>> iobjs,
			List<T> objs, List<Long> cursors) {
		for (IObj<T> iobj : iobjs) {
			objs.add(iobj.obj);
			cursors.add(iobj.cursor);
		}
	}

	public static <T extends Comparable<T>> void combine(List<IObj<T>> iobjs, List<T> objs,
			List<Long> cursors) {
		// Walks objs, so cursors must have at least as many entries; extra cursors are ignored.
		for (int i = 0; i < objs.size(); i++) {
			iobjs.add(new IObj<>(objs.get(i), cursors.get(i)));
		}
	}

	public T obj() {
		return obj;
	}

	public long cursor() {
		return cursor;
	}

	@Override
	public int compareTo(IObj<T> o) {
		// Ties on the value fall back to position, so two pairs compare equal only when they share
		// a position.
		int r = comparator.compare(obj, o.obj);
		if (r != 0) {
			return r;
		} else {
			return Long.compare(cursor, o.cursor);
		}
	}

	@Override
	public int hashCode() {
		// Hashing only the position agrees with equals, since equal pairs always share a position.
		return Long.hashCode(cursor);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		return obj instanceof IObj && compareTo((IObj<T>) obj) == 0;
	}

	@Override
	public String toString() {
		return O.conToString(getClass(), obj, cursor);
	}

}

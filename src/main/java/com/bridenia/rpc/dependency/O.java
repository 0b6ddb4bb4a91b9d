/*
 * Shared argument checks and small helpers. required throws IllegalArgumentException with a
 * Required message when a condition fails, and validName accepts only ASCII identifier-style
 * names. The rest build exceptions, format constructor-style strings and compare Comparables with
 * null handling.
 */
package com.bridenia.rpc.dependency;

import java.util.regex.Pattern;

public class O {

	private static final String NAME_REGEX = "^[A-Za-z_$][A-Za-z0-9_$]*$";

	public static void required(boolean b, String msg) {
		if (!b) {
			// A null message still throws, just without detail.
			if (msg == null) {
				throw new IllegalArgumentException("Required");
			} else {
				throw new IllegalArgumentException("Required: " + msg);
			}
		}
	}

	/**
	 * Always throws; it lets a caller that ran its own range test report a custom message.
	 */
	public static void required(String msg) {
		required(false, msg);
	}

	public static void validName(String name) {
		boolean m = Pattern.matches(NAME_REGEX, name);
		if (!m) {
			throw new IllegalArgumentException("Required: name regex `" + NAME_REGEX + "`");
		}
	}

	/**
	 * Returns rather than throws, so a caller can write throw O.runtimeException(e); checked
	 * exceptions are wrapped, runtime ones returned as they are.
	 */
	public static RuntimeException runtimeException(Exception e) {
		required(e != null, "e != null");
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		} else {
			return new RuntimeException(e);
		}
	}

	public static IllegalArgumentException unsupportedType(int type) {
		return new IllegalArgumentException("Unsupported type " + type);
	}

	public static IllegalArgumentException unsupportedClass(Class<?> cls) {
		return new IllegalArgumentException("Unsupported class: " + cls.getName());
	}

	public static String conToString(Class<?> cls, Object... args) {
		return conToString(cls.getSimpleName(), args);
	}

	/**
	 * Example: class IObj with args a and 3 gives IObj(a, 3); null or empty args give IObj().
	 */
	public static String conToString(String cls, Object... args) {
		StringBuilder buf = new StringBuilder();
		buf.append(cls);
		buf.append("(");
		if (args != null && args.length > 0) {
			buf.append(args[0]);
			for (int i = 1; i < args.length; i++) {
				buf.append(", ");
				buf.append(args[i]);
			}
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Two nulls are equal and one null is not; otherwise compareTo decides, so BigDecimal 1.0 and
	 * 1.00 count as equal.
	 */
	public static <T extends Comparable<T>> boolean equals(T o1, T o2) {
		if (o1 == null && o2 == null) {
			return true;
		} else if (o1 != null && o2 != null) {
			return o1.compareTo(o2) == 0;
		} else {
			return false;
		}
	}

}

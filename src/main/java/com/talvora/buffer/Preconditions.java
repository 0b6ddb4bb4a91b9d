/*
 * Static helpers for argument checks, exception wrapping and call-style strings. Every failed
 * check throws IllegalArgumentException with a "Required" message naming the broken condition.
 */
package com.talvora.buffer;

import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class Preconditions {
    private static final String IDENTIFIER_PATTERN = "^[A-Za-z_$][A-Za-z0-9_$]*$";

    public static void checkArgument(boolean state, String expr) {
        if (!state) {
            if (expr == null) {
                throw new IllegalArgumentException("Required");
            }
            throw new IllegalArgumentException("Required: " + expr);
        }
    }

    /**
     * Always throws, through checkArgument with a false condition.
     */
    public static void fail(String msg) {
        checkArgument(false, msg);
    }

    public static void checkIdentifier(String symbol) {
        // The pattern must match the whole string: a letter, underscore or dollar, then any of
        // those or digits.
        if (!Pattern.matches(IDENTIFIER_PATTERN, symbol)) {
            throw new IllegalArgumentException("Required: name regex `" + IDENTIFIER_PATTERN + "`");
        }
    }

    // never "throw e", just "throw propagate(e)"
    public static RuntimeException propagate(Exception e) {
        // Returning instead of throwing lets callers write throw propagate(e), so the compiler
        // knows the path ends there.
        checkArgument(e != null, "e != null");
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        // Checked exceptions are wrapped with the original as the cause.
        return new RuntimeException(e);
    }

    public static IllegalArgumentException unsupportedType(int typeID) {
        return new IllegalArgumentException("Unsupported type " + typeID);
    }

    public static IllegalArgumentException unsupportedClass(Class<?> javaClass) {
        return new IllegalArgumentException("Unsupported class: " + javaClass.getName());
    }

    // "Class(arg1, arg2)"
    public static String toCallString(Class<?> javaClass, Object ... args) {
        return formatCall(javaClass.getSimpleName(), args);
    }

    // "function(arg1, arg2)"
    public static String formatCall(String function, Object ... args) {
        // Null or empty args give "f()"; formatCall("f", 1, null) gives "f(1, null)".
        StringBuilder sb = new StringBuilder();
        sb.append(function).append("(");
        if (args != null && args.length > 0) {
            sb.append(args[0]);
            for (int i = 1; i < args.length; i++) {
                sb.append(", ").append(args[i]);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    // if both are null, return true
    public static boolean equalsNullSafe(Comparable a, Comparable b) {
        if (a == null && b == null) {
            return true;
        } else if (a != null && b != null) {
            // compareTo rather than equals, so BigDecimal 1.0 and 1.00 count as equal.
            return a.compareTo(b) == 0;
        } else {
            return false;
        }
    }

}

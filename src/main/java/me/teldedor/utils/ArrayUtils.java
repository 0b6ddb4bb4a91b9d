/*
 * Concatenates two, three, four or five String arrays into one newly allocated array. It keeps the
 * order of the arguments and the order of elements within each array, and copies element
 * references without cloning them.
 */
package me.teldedor.utils;

public class ArrayUtils {

    public static String[] addAll(String[] array1, String[] array2) {
        // The total is a plain int sum. A null argument throws NullPointerException when its
        // length is read, and a sum beyond Integer.MAX_VALUE wraps negative, so the allocation
        // throws NegativeArraySizeException.
        String[] joinedArray = new String[array1.length + array2.length];
        System.arraycopy(array1, 0, joinedArray, 0, array1.length);
        // The second array starts right after the first, e.g. lengths 2 and 3 fill slots 0–1 and
        // then 2–4. An empty array adds nothing.
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }


    public static String[] addAll(String[] array1, String[] array2, String[] array3, String[] array4, String[] array5) {
        String[] joinedArray = new String[array1.length + array2.length + array3.length + array4.length + array5.length];
        // offset marks where the next array begins and advances by each length copied. For
        // example, lengths 1, 0, 2, 3 and 1 start at 0, 1, 1, 3 and 6 in a 7-slot result.
        int offset = 0;
        System.arraycopy(array1, 0, joinedArray, offset, array1.length);
        offset += array1.length;
        System.arraycopy(array2, 0, joinedArray, offset, array2.length);
        offset += array2.length;
        System.arraycopy(array3, 0, joinedArray, offset, array3.length);
        offset += array3.length;
        System.arraycopy(array4, 0, joinedArray, offset, array4.length);
        offset += array4.length;
        // The last copy needs no offset update because nothing follows it.
        System.arraycopy(array5, 0, joinedArray, offset, array5.length);
        return joinedArray;
    }

    /**
     * Uses the same running-offset scheme as the five-array form, with one array fewer.
     */
    public static String[] addAll(String[] array1, String[] array2, String[] array3, String[] array4) {
        String[] joinedArray = new String[array1.length + array2.length + array3.length + array4.length];
        int offset = 0;
        System.arraycopy(array1, 0, joinedArray, offset, array1.length);
        offset += array1.length;
        System.arraycopy(array2, 0, joinedArray, offset, array2.length);
        offset += array2.length;
        System.arraycopy(array3, 0, joinedArray, offset, array3.length);
        offset += array3.length;
        System.arraycopy(array4, 0, joinedArray, offset, array4.length);
        return joinedArray;
    }

    /**
     * Three-array form of the same scheme, with the same null and overflow behaviour as the
     * two-array form.
     */
    public static String[] addAll(String[] array1, String[] array2, String[] array3) {
        String[] joinedArray = new String[array1.length + array2.length + array3.length];
        int offset = 0;
        System.arraycopy(array1, 0, joinedArray, offset, array1.length);
        offset += array1.length;
        System.arraycopy(array2, 0, joinedArray, offset, array2.length);
        offset += array2.length;
        System.arraycopy(array3, 0, joinedArray, offset, array3.length);
        return joinedArray;
    }
}

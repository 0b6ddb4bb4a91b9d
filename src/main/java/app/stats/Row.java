/*
 * Single-method contract for rendering a record as one row of string cells.
 */
package app.stats;

public interface Row {
    String[] toRow();
}

package me.teldedor.db;

/**
 * To make something flattening
 */
public interface Flattening {
    /**
     * Each returned value lines up by index with the implementing class's LABELS.
     */
    String[] flatten();
}

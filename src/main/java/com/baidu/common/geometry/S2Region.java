package com.baidu.common.geometry;

import com.google.common.geometry.S2Cap;
import com.google.common.geometry.S2Cell;
import com.google.common.geometry.S2LatLngRect;

/**
 * An S2Region represents a two-dimensional region over the unit sphere.
 */
public interface S2Region {

    /**
     * Return a bounding spherical cap.  This is not guaranteed to be exact.
     */
    S2Cap getCapBound();

    /**
     * Return a bounding latitude-longitude rectangle that contains
     * the region.  The bounds are not guaranteed to be tight.
     */
    S2LatLngRect getRectBound();

    /**
     * Return true if and only if the given cell is contained by the region.
     */
    boolean contains(S2Cell cell);

    /**
     * Return true if the region may intersect the given cell.
     */
    boolean mayIntersect(S2Cell cell);
}

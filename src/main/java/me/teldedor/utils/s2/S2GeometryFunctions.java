package me.teldedor.utils.s2;

import com.google.common.geometry.S2CellId;
import com.google.common.geometry.S2LatLng;

public class S2GeometryFunctions {

    /**
     * centre of the S2 cell with that token, as {lng, lat} in degrees
     */
    public static double[] s2_centroid(String token) {
        S2LatLng center = S2CellId.fromToken(token).toLatLng();
        return new double[]{center.lngDegrees(), center.latDegrees()};
    }
}

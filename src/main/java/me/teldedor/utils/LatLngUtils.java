package me.teldedor.utils;

public class LatLngUtils {

    public static boolean isValid(double lng, double lat) {
        return lng >= -180 && lng <= 180 && lat >= -90 && lat <= 90;
    }
}

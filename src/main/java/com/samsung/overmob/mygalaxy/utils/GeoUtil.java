package com.samsung.overmob.mygalaxy.utils;

/**
 * Distanze tra coordinate geografiche.
 */
public class GeoUtil {

    /**
     * Great-circle distance between two points in degrees. unit 'K' gives kilometres, 'N' nautical
     * miles, anything else statute miles.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = Math.toRadians(lon1 - lon2);
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double cos = Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(theta);
        // rounding can push the cosine just past 1 for identical points
        double dist = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return dist;
    }
}

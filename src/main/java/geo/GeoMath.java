package geo;

/**
 * Distances on a sphere with the mean earth radius used by the title map (6371.03 km).
 */
public class GeoMath {
    public static final double EARTH_RADIUS_KM = 6371.03;

    /**
     * Great-circle distance in km between two points given as {longitude, latitude} in degrees.
     */
    public static double distance(double[] a, double[] b) {
        // Index 1 is latitude, index 0 longitude.
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(b[0] - a[0]) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        // Rounding can push sqrt(h) just above 1, where asin gives NaN. Points one degree of
        // latitude apart are about 111.2 km apart.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

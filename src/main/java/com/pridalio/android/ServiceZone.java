package com.pridalio.android;

public enum ServiceZone {
    ALPHA,
    BETA,
    REAL;

    /**
     * Returns the zone with exactly this name, or the fallback for null or an unknown name.
     */
    public static ServiceZone toServiceZone(String name, ServiceZone fallback) {
        for (ServiceZone zone : values()) {
            if (zone.name().equals(name)) {
                return zone;
            }
        }
        return fallback;
    }
}

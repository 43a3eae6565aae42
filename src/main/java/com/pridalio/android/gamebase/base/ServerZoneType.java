/*
 * Zone names compare case-insensitively, so "REAL" or "Alpha" also match, and null matches nothing
 * because equalsIgnoreCase returns false for a null argument. isValid accepts exactly the three
 * constants.
 */
package com.pridalio.android.gamebase.base;

/**
 * The server zones: "real" serves players; "alpha" and "beta" are test zones.
 */
public final class ServerZoneType {
    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";
    public static final String REAL = "real";

    private ServerZoneType() {
    }

    public static boolean isServiceZone(final String zoneType) {
        return REAL.equalsIgnoreCase(zoneType);
    }

    public static boolean isTestZone(final String zoneType) {
        return ALPHA.equalsIgnoreCase(zoneType) || BETA.equalsIgnoreCase(zoneType);
    }

    public static boolean isValid(final String zoneType) {
        return isServiceZone(zoneType) || isTestZone(zoneType);
    }
}

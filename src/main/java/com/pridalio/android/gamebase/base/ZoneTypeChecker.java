/*
 * Case-insensitive tests for each single test zone against ServerZoneType's constants; a null zone
 * gives false.
 */
package com.pridalio.android.gamebase.base;

public final class ZoneTypeChecker {
    private ZoneTypeChecker() {
    }

    public static boolean isAlpha(final String zoneType) {
        return ServerZoneType.ALPHA.equalsIgnoreCase(zoneType);
    }

    public static boolean isBeta(final String zoneType) {
        return ServerZoneType.BETA.equalsIgnoreCase(zoneType);
    }
}

/*
 * Immutable numeric version such as "1.2.10", compared part by part as integers. The constructor
 * accepts only digit groups joined by single dots, so parsing in compareTo and hashCode always
 * sees digits. equals, hashCode and the comparison helpers all follow compareTo. The helpers build
 * a Version from their argument, so a malformed argument throws IllegalArgumentException.
 */
package com.pridalio.android.gamebase.base;

/**
 * Version 정보 비교 클래스
 */

public class Version implements Comparable<Version> {
    private String version;

    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("VersionUtil can not be null");
        }
        // Rejects empty strings, letters, leading or trailing dots and double dots; e.g. "1..2"
        // and "1.2-beta" both fail.
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }

        this.version = version;
    }

    @Override
    public int compareTo(Version that) {
        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = that.getVersion().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so
            // "1.10" is greater than "1.9" because 10 > 9, where a string comparison would say
            // less.
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * 매개변수로 지정한 버전 정보와 현재의 버전 정보를 비교하여 같은지 다른지 결과를 반환한다.
     *
     * @param version 비교할 버전 정보 문자열
     * @return 비교 결과, 동일 버전 여부
     */
    public boolean isEqualTo(String version) {
        return this.equals(new Version(version));
    }

    public boolean isGreaterThan(String version) {
        return this.compareTo(new Version(version)) > 0;
    }

    public boolean isGreaterThanOrEqual(String version) {
        return this.compareTo(new Version(version)) >= 0;
    }

    public boolean isLessThan(String version) {
        return this.compareTo(new Version(version)) < 0;
    }

    public boolean isLessThanOrEqual(String version) {
        return this.compareTo(new Version(version)) <= 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null) return false;
        if (this.getClass() != that.getClass()) return false;
        return this.compareTo((Version) that) == 0;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: trailing zero parts are ignored and parts are hashed numerically.
        String[] parts = this.getVersion().split("\\.");
        int end = parts.length;
        while (end > 0 && Integer.parseInt(parts[end - 1]) == 0) {
            end--;
        }
        // Example: "1.2.0" trims to 1 and 2, giving 31*(31*1+1)+2 = 994, the same hash as "1.2".
        int hash = 1;
        for (int i = 0; i < end; i++) {
            hash = 31 * hash + Integer.parseInt(parts[i]);
        }
        return hash;
    }
}

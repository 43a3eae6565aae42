/*
 * A fingerprint of one log record, used to detect repeats. The MD5 digest of type, level and
 * message decides equality. The creation time decides ordering, so a list can be sorted by age
 * while contains() matches records with the same content regardless of when they were made.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

class DuplicateEntry implements Comparable{
    private final String hash;
    private final long createTime;

    /**
     * The fields are joined without a separator before hashing, so type "ab" and message "c" hash
     * the same as type "a" and message "bc" when the level text is the same.
     */
    DuplicateEntry(String type, LogLevel level, String message, long createTime) throws NoSuchAlgorithmException {
        String tempHash = type + level + message;
        HashAlgorithm md5 = HashAlgorithm.md5();
        this.hash = md5.hash(tempHash).toString();
        this.createTime = createTime;
    }

    private String getHash() {
        return this.hash;
    }

    @Override
    public int compareTo(Object o) {
        // compareTo returns 0 for entries with equal times even when their hashes differ, so it
        // agrees with compareCreateTime, not with equals.
        return this.compareCreateTime((DuplicateEntry) o);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        DuplicateEntry logData = (DuplicateEntry) obj;
        // Only the hash is compared. Two entries with identical content but different creation
        // times are equal.
        return this.hash.equals(logData.getHash());
    }

    @Override
    public int hashCode() {
        int hashCode = Long.valueOf(this.createTime).hashCode();
        return (this.hash.hashCode() + 31) * 31 + hashCode;
    }

    @Override
    public String toString() {
        return "{\n" +
                "\thashMd5= " + this.hash + "\n" +
                "\tcreateTime= " + this.createTime + "\n" +
                "}";
    }

    /**
     * Ascending order by creation time: older entries come first.
     */
    public int compareCreateTime(DuplicateEntry model) {
        if (this.createTime < model.getCreateTime()) {
            return -1;
        } else if (this.createTime > model.getCreateTime()) {
            return 1;
        }
        return 0;
    }

    long getCreateTime() {
        return this.createTime;
    }
}

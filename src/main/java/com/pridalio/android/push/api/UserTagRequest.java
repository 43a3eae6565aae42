package com.pridalio.android.push.api;

import java.util.Set;

/**
 * A user and the tags a tag call reads or changes; the tags are null for a read.
 */
public class UserTagRequest {
    private final String userId;
    private final Set<String> tags;

    public UserTagRequest(String userId, Set<String> tags) {
        this.userId = userId;
        this.tags = tags;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getTags() {
        return tags;
    }
}

package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The launching status: 2xx lets the game run (200 normal, 201 update recommended...), 3xx stops
 * it (300 update required, 301 blocked user, 302 service closed, 303/304 maintenance), 5xx errors.
 */
public class LaunchingStatus extends ValueObject {
    int code;
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

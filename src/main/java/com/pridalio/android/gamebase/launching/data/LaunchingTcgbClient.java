package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * The client settings sent with launching: the stability log, and remote settings that override
 * the IdP adapters' own.
 */
public class LaunchingTcgbClient extends ValueObject {
    LaunchingStability stability;
    Map<String, Object> forceRemoteSettings;

    public LaunchingStability getStability() {
        return stability;
    }

    /**
     * The remote settings as JSON; "null" when launching sent none.
     */
    public ValueObject getForceRemoteSettings() {
        final Map<String, Object> settings = forceRemoteSettings;
        return new ValueObject() {
            @Override
            public String toJsonString() {
                return JsonUtil.toJson(settings);
            }
        };
    }
}

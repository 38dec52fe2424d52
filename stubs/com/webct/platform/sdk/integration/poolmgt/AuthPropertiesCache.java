/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's cache of
 * authentication settings by key.
 */
package com.webct.platform.sdk.integration.poolmgt;

import com.webct.platform.sdk.integration.common.AuthProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthPropertiesCache {
    private static final AuthPropertiesCache INSTANCE = new AuthPropertiesCache();
    private final Map<String, AuthProperties> _cache = new ConcurrentHashMap<String, AuthProperties>();

    public static AuthPropertiesCache getInstance() {
        return INSTANCE;
    }

    public void putAuthProperties(String key, AuthProperties authProperties) {
        _cache.put(key, authProperties);
    }

    public void flush() {
        _cache.clear();
    }
}

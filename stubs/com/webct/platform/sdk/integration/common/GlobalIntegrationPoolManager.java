/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's registry of
 * integration pools, one per key. It keeps the settings each pool was made with.
 */
package com.webct.platform.sdk.integration.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalIntegrationPoolManager {
    private static final GlobalIntegrationPoolManager INSTANCE = new GlobalIntegrationPoolManager();
    private static final Map<String, AuthProperties> POOLS = new ConcurrentHashMap<String, AuthProperties>();

    public static GlobalIntegrationPoolManager getInstance() {
        return INSTANCE;
    }

    public static Object getPoolManager(String key) {
        return POOLS.get(key);
    }

    public Object createIntegrationPoolManager(String key, AuthProperties authProperties) {
        POOLS.put(key, authProperties);
        return authProperties;
    }

    public void reset() {
        POOLS.clear();
    }
}

/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's registry of context
 * pools, one per key.
 */
package com.webct.platform.sdk.integration.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalContextPoolManager {
    private static final GlobalContextPoolManager INSTANCE = new GlobalContextPoolManager();
    private static final Map<String, ContextPoolManager> POOLS = new ConcurrentHashMap<String, ContextPoolManager>();

    public static GlobalContextPoolManager getInstance() {
        return INSTANCE;
    }

    public static ContextPoolManager getPoolManager(String key) {
        return POOLS.get(key);
    }

    public ContextPoolManager createContextPoolManager(String key, AuthProperties authProperties) {
        ContextPoolManager pool = new ContextPoolManager(authProperties);
        ContextPoolManager old = POOLS.put(key, pool);
        if (old != null) {
            old.close();
        }
        return pool;
    }

    public void reset() {
        for (ContextPoolManager pool : POOLS.values()) {
            pool.close();
        }
        POOLS.clear();
    }
}

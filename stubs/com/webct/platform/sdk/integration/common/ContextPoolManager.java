/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's pool of context
 * clients.
 */
package com.webct.platform.sdk.integration.common;

import com.webct.platform.sdk.context.client.ContextSDK;
import com.webct.platform.sdk.integration.exceptions.IntegrationException;
import com.webct.platform.sdk.integration.poolmgt.PoolObject;

import java.util.ArrayDeque;
import java.util.Deque;

public class ContextPoolManager {
    private final AuthProperties _authProperties;
    private final Deque<PoolObject> _idle = new ArrayDeque<PoolObject>();
    private boolean _available = true;

    ContextPoolManager(AuthProperties authProperties) {
        _authProperties = authProperties;
    }

    public synchronized boolean isAvailable() {
        return _available;
    }

    /**
     * Hands out an idle client, or a new one when none is idle and create is true.
     */
    public synchronized PoolObject getPoolObject(boolean create) throws IntegrationException {
        if (!_available) {
            throw new IntegrationException(null, "The context pool has been closed");
        }
        PoolObject poolObject = _idle.poll();
        if (poolObject == null) {
            if (!create) {
                throw new IntegrationException(null, "No idle context client in the pool");
            }
            poolObject = new PoolObject(new ContextSDK(_authProperties));
        }
        return poolObject;
    }

    public synchronized void releasePoolObject(PoolObject poolObject) {
        if (_available && poolObject != null) {
            _idle.push(poolObject);
        }
    }

    synchronized void close() {
        _available = false;
        _idle.clear();
    }
}

/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's pooled client.
 */
package com.webct.platform.sdk.integration.poolmgt;

public class PoolObject {
    private final Object _object;

    public PoolObject(Object object) {
        _object = object;
    }

    public Object getObject() {
        return _object;
    }
}

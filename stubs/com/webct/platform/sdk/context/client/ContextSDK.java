/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's context client.
 * The server it talks to is not here, so every call fails.
 */
package com.webct.platform.sdk.context.client;

import com.webct.platform.sdk.integration.common.AuthProperties;

import java.rmi.RemoteException;

public class ContextSDK {
    private final String _providerUrl;

    public ContextSDK(AuthProperties authProperties) {
        _providerUrl = authProperties.getProperty("jndiProviderUrl");
    }

    public long getLearningContextIdBySourcedId(String source, String id) throws RemoteException {
        throw new RemoteException("The course system server " + _providerUrl + " is not available here");
    }
}

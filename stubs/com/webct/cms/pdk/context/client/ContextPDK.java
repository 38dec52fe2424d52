/*
 * Stand-in for outside code that cannot be had here: the course-system PDK's context client.
 * The server it talks to is not here, so every call fails.
 */
package com.webct.cms.pdk.context.client;

import com.webct.cms.pdk.context.gen.Session;

import java.net.URL;
import java.rmi.RemoteException;

public class ContextPDK {
    private final URL _url;

    public ContextPDK(URL url) {
        _url = url;
    }

    public Session login(String user, String secret, int mode) throws RemoteException {
        throw new RemoteException("The course system server " + _url + " is not available here");
    }
}

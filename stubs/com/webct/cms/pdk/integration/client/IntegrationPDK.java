/*
 * Stand-in for outside code that cannot be had here: the course-system PDK's integration
 * client. The server it talks to is not here, so every call fails.
 */
package com.webct.cms.pdk.integration.client;

import com.webct.cms.pdk.context.gen.Session;

import java.net.URL;
import java.rmi.RemoteException;

public class IntegrationPDK {
    private final URL _url;

    public IntegrationPDK(URL url) {
        _url = url;
    }

    public int authenticateUser(Session session, String user, String password) throws RemoteException {
        throw notAvailable();
    }

    public String getCookie(Session session, String user) throws RemoteException {
        throw notAvailable();
    }

    public String getCourseIdBySourcedId(Session session, String source, String id) throws RemoteException {
        throw notAvailable();
    }

    public String getModuleXML(Session session, String user, String frontEndUrl, int options) throws RemoteException {
        throw notAvailable();
    }

    public String createAnnouncement(Session session, String courseId, String title, String summary,
            String body, long startDate, long endDate) throws RemoteException {
        throw notAvailable();
    }

    public void removeAnnouncement(Session session, long announcementId) throws RemoteException {
        throw notAvailable();
    }

    private RemoteException notAvailable() {
        return new RemoteException("The course system server " + _url + " is not available here");
    }
}

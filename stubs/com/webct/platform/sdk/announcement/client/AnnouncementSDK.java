/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's announcement
 * client. The server it talks to is not here, so every call fails.
 */
package com.webct.platform.sdk.announcement.client;

import com.webct.platform.sdk.announcement.AnnouncementVO;
import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.utils.JndiProperties;

import java.rmi.RemoteException;

public class AnnouncementSDK {
    private final JndiProperties _properties;

    public AnnouncementSDK(JndiProperties properties) {
        _properties = properties;
    }

    public long createAnnouncement(SessionVO session, AnnouncementVO announcement) throws RemoteException {
        throw notAvailable();
    }

    public AnnouncementVO getAnnouncement(SessionVO session, long announcementId) throws RemoteException {
        throw notAvailable();
    }

    public void deleteAnnouncement(SessionVO session, AnnouncementVO announcement) throws RemoteException {
        throw notAvailable();
    }

    private RemoteException notAvailable() {
        return new RemoteException("The course system server " + _properties.getProviderUrl() + " is not available here");
    }
}

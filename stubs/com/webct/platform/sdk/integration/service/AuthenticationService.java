/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's authentication
 * client. The server it talks to is not here, so every call fails.
 */
package com.webct.platform.sdk.integration.service;

import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.integration.common.IntegrationTicket;
import com.webct.platform.sdk.integration.exceptions.IntegrationException;

import java.rmi.RemoteException;

import org.apache.commons.httpclient.Cookie;

public class AuthenticationService {
    /** The message id callers read as "cannot connect to the server". */
    private static final String CANNOT_CONNECT = "SDKSDK0003";
    private static final String NOT_AVAILABLE = "The course system server is not available here";

    public SessionVO login(IntegrationTicket ticket) throws IntegrationException {
        throw new IntegrationException(CANNOT_CONNECT, NOT_AVAILABLE);
    }

    public SessionVO loginSectionInstructor(IntegrationTicket ticket, String source, String id) throws IntegrationException {
        throw new IntegrationException(CANNOT_CONNECT, NOT_AVAILABLE);
    }

    public SessionVO loginInstitutionAdmin(IntegrationTicket ticket, String instLcid) throws IntegrationException {
        throw new IntegrationException(CANNOT_CONNECT, NOT_AVAILABLE);
    }

    public Cookie[] userSSO(IntegrationTicket ticket) {
        throw new IllegalStateException(NOT_AVAILABLE);
    }

    public void logout(String frontEndUrl, Cookie[] cookies) {
        throw new IllegalStateException(NOT_AVAILABLE);
    }

    public SessionVO[] heartbeat(SessionVO[] sessions) throws RemoteException {
        throw new RemoteException(NOT_AVAILABLE);
    }
}

/*
 * Stand-in for outside code that cannot be had here: the report server's external login hook,
 * which the project implements.
 */
package jet.server.api.http;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jet.server.api.UserSession;

public interface HttpExternalAuthorized {
    boolean handleUnAuthenticatedRequest(HttpServletRequest request, HttpServletResponse response,
            String authScheme, String realm) throws IOException;

    String getExternalAuthorizedUser(String service, HttpServletRequest request);

    String getExternalAuthorizedUser(String service, Object reqInfo);

    boolean askInvalidate(UserSession userSession);

    void notifyLogout(UserSession userSession);
}

/*
 * Stand-in for outside code that cannot be had here: the report server's permission check,
 * which the project implements.
 */
package jet.server.api.custom.security;

import java.security.Permission;

public interface AuthorizationProvider {
    boolean isPermissionOk(String realm, String username, String resourcePath, int versionNumber, Permission permission);

    boolean checkPrivilege(String realm, String userid, String entName);
}

/*
 * Stand-in for outside code that cannot be had here: the report server's user check, which
 * the project implements.
 */
package jet.server.api.custom.security;

public interface AuthenticationProvider {
    String changePassword(String realm, String userid, String oldPassword, String newPassword, String confirmPassword);

    boolean isAdminUser(String realm, String userid);

    boolean isValidUser(String realm, String userid, String password);
}

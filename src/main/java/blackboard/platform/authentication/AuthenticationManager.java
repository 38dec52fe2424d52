package blackboard.platform.authentication;

import blackboard.base.IFactory;
import blackboard.data.user.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The primary interface for validating users and interacting with the
 * authentication subsystems.
 */
public interface AuthenticationManager {
    /**
     * This reuses AuthenticationManagerEx.Factory, so both interfaces hand out the same
     * AuthenticationManagerImpl instance. Changing the implementation class there also changes it
     * here. getLoginUrl may return null when no login option exists, and findUser returns null
     * when no user matches.
     */
    public static final IFactory<? extends AuthenticationManager> Factory = AuthenticationManagerEx.Factory;

    /**
     * Perform validation of the provided username and password.
     *
     * @param username The user to verify as
     * @param password The password to check against
     * @param request  The http request hitting the front door
     * @return a summary and result of the validation
     */
    ValidationSummary validateUser(String username, String password, HttpServletRequest request);

    /**
     * Get the url to redirect to in order to start an authentication sequence.
     *
     * @param returnUrl the url to return to after login is completed.
     * @return A url to redirect to. May be null if no login options are available
     */
    String getLoginUrl(String returnUrl);

    /**
     * Find a user given a username and the provider to check it against.
     *
     * @param username        The username to query by. Required.
     * @param authProvider    The authentication origin of the user. Required.
     * @return The user instance, or null if nothing could be found.
     */
    User findUser(String username, AuthenticationProvider authProvider);

    /**
     * Handle the next step after login and redirect to the proper url.
     *
     * @param request The http servlet request that hit the front door
     * @param response The http response that will be sending out
     * @param returnUrl the url to return to after login is completed
     * @throws IOException indicating some kind of error while attempting to transmit the http response
     */
    void redirectAfterLogin(HttpServletRequest request, HttpServletResponse response, String returnUrl) throws IOException;
}

package blackboard.platform.integration.extension;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.PasswordChangeRequiredException;
import blackboard.platform.integration.provider.AuthenticationProvider;

import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * Defines the components of an authentication provider.
 */
public abstract class AbstractAuthenticationProvider extends AbstractIntegrationProvider
                                                     implements AuthenticationProvider
{
    /**
     * Determines which users are active in the LMS at this time.
     *
     * @param idSetOfUsers Bb Learn UserIds to check activity.
     * @return Set of userIds that are active in the LMS.
     * @throws IntegrationException If the method is not supported.
     */
    public Set<Id> checkActivity(Set<Id> idSetOfUsers) {
        // Unsupported by default. A subclass must override this to report which of the given users
        // are active.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Clears user credentials that are temporarily cached by the LMS. This functionality is
     * typically needed when a user attempts logging in to Bb Learn with the same credentials
     * as passed to the LMS. If they succeed, these credentials should be cached to speed up LMS 
     * logins for subsequent logins. However, if they change their password in Bb Learn, and 
     * attempt to log in to Bb Learn with the same new password, this method provides a 
     * way to clear the cached credentials so the new password will take effect in the LMS.
     *
     * @param userToFlush UUID of the user whose credentials need to be flushed.
     * @throws IntegrationException If the method is not supported.
     */
    public void flushCachedCredentials(Id userToFlush) {
        // Unsupported by default. A provider that caches LMS credentials should override this, or
        // a new Bb Learn password cannot replace the cached one.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Retrieves any cookies cached from the LMS for a user used to access LMS resources.
     *
     * @param user UUID of the user who owns the cookies.
     * @return Cookies previously cached by the LMS for the user.
     */
    public Set<Cookie> getCookies(Id user) {
        // Throws rather than returning an empty set. A caller that proxies into the LMS gets an
        // exception until a subclass supplies cookies.
        throw new IntegrationException("Method not implemented");
    }


    /**
     * Retrieves the domain to be assigned to the cookies cached for the specified user.
     *
     * @param user UUID of the user who owns the cookies.
     * @return The shared cookie domain.
     * @throws IntegrationException If the method is not supported.
     */
    public String getSharedCookieDomain(Id user) {
        // Unsupported by default. A subclass should override this together with getCookies and
        // setCookies, since the domain is applied to the cookies they cache.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Logs a Blackboard user in to the LMS. This method is invoked by Bb Learn to ensure a valid
     * session exists in the LMS when specific functionality is requested by the user.
     *
     * Note that this method is also invoked when attempting to log in an admin user, such as when
     * linking course and LMS course sections. In this scenario, a password is obviously not
     * available to you, and false should be returned from this method.
     *
     * @param user UUID of the Bb Learn user to log in.
     * @param password The user's Bb Learn password.
     * @return FALSE if LMS login was successful, but is not required. TRUE means a log-in was
     *         successful and that one is required to access this user's courses in the LMS.
     * @throws PasswordChangeRequiredException If an expired password is detected for the user.
     * @throws IntegrationException If the provider implementation encounters a specific error from
     *         which it is unable to recover. When thrown, a message is logged and presented to the
     *         requesting user with a "retry later" type response.
     */
    public boolean login(Id user, String password) throws PasswordChangeRequiredException {
        // Throws instead of returning false, so even an admin login with no password fails until
        // overridden. An override should return false when no password is available.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Logs out a user from the LMS. This method is invoked by Bb Learn when a user logs out of
     * Bb Learn.
     *
     * @param idUser UUID of the user to log out.
     * @throws IntegrationException If the provider implementation encounters a specific error from
     *         which it is unable to recover. When thrown, a message is logged and presented to the
     *         requesting user with a "retry later" type response.
     */
    public void logout(Id idUser) {
        // Unsupported by default, so a Bb Learn logout raises an IntegrationException unless a
        // subclass overrides this, even with an empty body.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Caches cookies so they can be accessed later when proxying into the LMS. This cached value is
     * used with the {@link blackboard.platform.integration.provider.AuthenticationProvider#getCookies(Id)}
     * method. This method and the {@link blackboard.platform.integration.provider.AuthenticationProvider#getSharedCookieDomain(Id)}
     * method can be used to enable the Bb Learn node to manually assign the domain of the cookies
     * set. If present, these cookies need to be set in the Bb Learn web server domain in order for
     * proxying to work correctly.
     *
     * @param idUser The user for whom cookies are to be cached.
     * @param source A cookie object compatible with javax.servlet.http.Cookie objects.
     * @throws IntegrationException If the method is not supported.
     */
    public void setCookies(Id idUser, Set<Cookie> source) {
        // Unsupported by default. Cookies passed here are not stored anywhere, so a subclass must
        // keep them itself for getCookies to return them.
        throw new IntegrationException("Method not implemented");
    }
}

package blackboard.platform.integration.extension.as;

import blackboard.persist.Id;
import blackboard.platform.integration.extension.AbstractAuthenticationProvider;
import blackboard.platform.integration.provider.AuthenticationProvider;

import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * Authentication provider for the AS connector. It supplies no cookies, reports no activity
 * and does nothing on logout.
 */
public class ASAuthenticationProvider extends AbstractAuthenticationProvider implements AuthenticationProvider {

    /**
     * Returns null rather than an empty set, so callers must check for null.
     */
    @Override
    public Set<Cookie> getCookies(Id idUser) {
        // Overrides the throwing default so that proxying does not fail.
        return null;
    }

    @Override
    public Set<Id> checkActivity(Set<Id> idSetOfUsers) {
        // Null, not an empty set: no activity is reported, and callers must check for null.
        return null;
    }

    /**
     * Overridden so that a Bb Learn logout no longer throws for this connector.
     */
    @Override
    public void logout(Id idUser) {
        // do nothing
    }
}

/*
 * Defines a contract for checking a username and password and returning the matching User,
 * reporting failures through the declared authentication, security or persistence exceptions.
 */
package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;

public abstract interface IUserPassAuthModule {
    public abstract User getUserFromUsernamePassword(String userName,
        String password) throws PersistenceException,
        BbAuthenticationFailedException, BbSecurityException;
}

/*
 * Default message table for the security and authentication subsystem, served as a
 * ListResourceBundle. getContents hands the key/message pairs to the ResourceBundle machinery, and
 * getInstance resolves this bundle once by its fully qualified name and caches it in a static
 * field. Entries containing {0} are MessageFormat patterns whose argument the caller supplies.
 */
package blackboard.platform.security;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class SecurityResources extends ListResourceBundle
{
  /**
   * Cached result of the first getInstance call, shared by every later caller.
   */
  private static ListResourceBundle _instance;

  public static ListResourceBundle getInstance()
  {
    // Not synchronized: two threads on the first call may both resolve the bundle, and the last
    // assignment is the one kept.
    if (_instance == null)
    {
      // getBundle resolves using the JVM's default locale, and the cast assumes the resolved
      // bundle is a ListResourceBundle.
      _instance = (ListResourceBundle) ( ResourceBundle.getBundle("blackboard.platform.security.SecurityResources") );
    }

    return _instance;
  }

  /**
   * Each row is a {key, message} pair; keys must be unique, since ListResourceBundle builds its
   * lookup map from this array.
   */
  static final Object[][] _objContents =
    {
     {
        "security.panic",
        "The authentication subsystem has suffered an unidentifiable, fatal error."
     },
     {
        "security.exception",
        "An error occurred in the authentication module."
    },
    {
        "security.invalid.session",
        "This request is not associated with a valid session."
    },
    {
        "auth.mgr.no.provider",
        "No authentication providers have been configured. Using default CampusAuthenticationModule."
    },
    {
        "auth.mgr.no.config",
        "Could not initialize HttpAuthManager. No configuration data found. Using default CampusAuthenticationModule."
    },
    {
        "auth.mgr.class.not.found",
        "The specified implementation class could not be found. Please check AccessManager.properties. Using default CampusAuthenticationModule."
    },
    {
        "auth.mgr.illegal.access",
        "The specified implementation class could not be instantiated; no public constructor is defined. Using default CampusAuthenticationModule."
    },
    {
        "auth.mgr.instantiation",
        "The specified implementation class could not be instantiated; an error occurred. Using default CampusAuthenticationModule."
    },
    {
        "auth.mgr.invalid.key",
        "The user key {0} is invalid."
    },
    {
        "auth.mgr.invalid.hash",
        "The specified hash algorithm is not supported: {0}"
    },
    {
        "auth.mgr.guest.disabled",
        "Guest access is not allowed on this system."
    },
    {
        "auth.mgr.unknown.user",
        "The specified user does not exist in the system."
    },
    {
        "auth.mgr.disabled.user",
        "The specified user is disabled. Please contact the system administrator."
    },
    {
        "auth.impl.no.credentials",
        "No authentication credentials were provided with the request."
    },
    {
        "auth.impl.invalid.credentials",
        "Could not login. You have not provided valid authentication credentials."
    },
    {
        "auth.impl.invalid.username",
        "Could not login. The specified user name does not exist in the system."
    },
    {
        "auth.impl.invalid.password",
        "Could not login. The specified password is incorrect."
    },
    {
        "auth.impl.unsupported.authtype",
        "The requested authentication method is unsupported."
    },
    {
        "auth.impl.illegal.authstring",
        "The provided authorization string cannot be processed. It is too long."
    },     
    {
        "auth.external.reconcile",
        "We could not match your external account to your Blackboard account.  Please take a moment to login to your Blackboard account, so that we may connect the two accounts."
    }     
    
    };

    public Object[][] getContents()
    {
        // Returns the shared static array itself, so any change a caller makes to it alters the
        // messages seen by every lookup.
        return( _objContents );
    }
}

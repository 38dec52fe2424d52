package blackboard.platform.security.authentication;

import blackboard.platform.security.SecurityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * Determines the cause of an authentication failure by checking the password expiration time.
 * <p/>
 * A search will be performed to check the value of the \emph{Password Expiration Time} operational attribute.  This
 * will only work if the server is configured to use a privileged user for searches.  <em>Note:</em>
 * \emph{Password Expiration Time} is an operational attribute and therefore it is not included in protocol
 * responses unless it is requested.
 */
public class PasswordPolicyErrorHandler implements LDAPAuthErrorHandler
{

  
  //Operational attribute holding the time at which the user's password expires.
  private static final String PASSWORD_EXPIRATION_TIME_ATTRIBUTE = "passwordExpirationTime";
  private static final String[] PASSWORD_EXPIRATION_CHECK_ATTRIBUTES = {PASSWORD_EXPIRATION_TIME_ATTRIBUTE};
  //Value format is a subset of Generalized Time, modified in that fractional seconds elements are not present
  //implied format: 20050630163410Z
  private static final String PASSWORD_EXPIRATION_TIME_FORMAT = "yyyyMMddHHmmss'Z'";
  
  /**
   * Always ends by throwing: PasswordExpiredBindException if any expiration value is earlier than
   * now, otherwise the general BbBindException. A NamingException during the lookup is only logged
   * at debug level, and the general exception follows.
   */
  public void handleAuthenticationException(LDAPAuthContext context, AuthenticationException cause)
          throws BbBindException
  {
    try
    {
      //Only possible when a privileged user is configured for searches.
      if(context.getServerConfig().getUsePrivilegedUserForSearch())
      {
        //Step 1: re-bind as directory user
        context.getLdapContext().addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
        // Replaces the failed user's credentials on the same context, so the attribute read below
        // runs as the privileged user. Without a configured privileged user the whole check is
        // skipped.
        context.getLdapContext().addToEnvironment(Context.SECURITY_PRINCIPAL, context.getServerConfig().getPrivilegedUserFDN());
        context.getLdapContext().addToEnvironment(Context.SECURITY_CREDENTIALS, context.getServerConfig().getPrivilegedUserPassword());

        //Step 2:  Get operational attributes
        Attributes attrs = context.getLdapContext().getAttributes("", PASSWORD_EXPIRATION_CHECK_ATTRIBUTES);
       
        //Step 3: Check password expiration
        NamingEnumeration<? extends Attribute> ne = attrs.getAll();
        // A null enumeration is treated the same as one with no attributes, which leads to the
        // general exception.
        while(ne != null && ne.hasMore())
        {
          Attribute attr = ne.next();
          String attrName = attr.getID();
          // LDAP attribute names are case-insensitive, so an exact match could miss the attribute.
          if(attrName.equalsIgnoreCase(PASSWORD_EXPIRATION_TIME_ATTRIBUTE))
          {
            NamingEnumeration<?> attrValues = attr.getAll();
            // Taken once, so every value of the attribute is compared against the same instant.
            Date today = new Date();
            while(attrValues.hasMore())
            {
              // Assumes the values are strings. A value that does not parse throws
              // BbBindException, which is not a NamingException, so it escapes the catch below.
              Date date = parseExpirationTime((String) attrValues.next());
              if(date.before(today))
              {
                throw new PasswordExpiredBindException(
                        SecurityUtil.getBundle().getString("auth.impl.ldap.bind.password.expired"), cause);
              }
            } 
          }
        }
      }
    }
    catch(NamingException err)
    {
      context.getLogger().logDebug(err.getMessage(), err);
    }

    throw new BbBindException(SecurityUtil.getBundle().getString("auth.impl.ldap.bind.general.exception"), cause);
  }

  /**
   * Converts the specified timestamp to a Date object
   *
   * @param time timestamp to parse
   * @return parsed timestamp as a Date object
   * @throws BbBindException if an error occurs while parsing the timestamp
   */
  private Date parseExpirationTime(String time) throws BbBindException
  {
    try
    {
      // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
      SimpleDateFormat formatter = new SimpleDateFormat(PASSWORD_EXPIRATION_TIME_FORMAT);
      // The quoted 'Z' is only matched as a literal, not read as a zone. The zone has to be set
      // explicitly, or the JVM default zone would shift the parsed instant.
      TimeZone tz = TimeZone.getTimeZone("UTC");
      formatter.setTimeZone(tz);
      return formatter.parse(time);
    }
    catch(ParseException err)
    {
      throw new BbBindException(SecurityUtil.getBundle().getString("auth.impl.ldap.bind.general.exception"), err);
    }
  }
}

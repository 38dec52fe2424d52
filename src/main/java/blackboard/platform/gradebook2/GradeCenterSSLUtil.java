/*
 * Reports whether the grade center runs under SSL. Only in Partial mode does it read the
 * instructor_gradebook application row from the database, while isFullSSL checks the global mode
 * alone.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.util.SSLUtil;

/**
 * A Static utility class to check if NG Grade Center is using SSL
 *
 */
public final class GradeCenterSSLUtil {
  private GradeCenterSSLUtil() {
  }

  public static boolean isGradeCenterSSL() {
    SSLUtil.Mode sslMode = SSLUtil.getSSLMode();
    // Any mode other than Partial, including Full, returns false here, so callers needing Full
    // must ask isFullSSL.
    if (sslMode != SSLUtil.Mode.Partial)
      return false;
    else
    {
      JdbcQueryHelper query = new JdbcQueryHelper("select ssl_ind from application where application = 'instructor_gradebook'");
      
      try
      {
        query.executeQuery();
        if (query.next())
        {
          // The match is exact and case-sensitive, so "y" yields false.
          return query.getString(1).equals("Y");
        }
        else
        {
          return false;
        }
      }
      finally
      {
        // Runs after either return or an exception, so the query is closed on every path.
        query.close(); 
      }
    }
  }
  public static boolean isFullSSL() {
    return SSLUtil.Mode.Full == SSLUtil.getSSLMode();
  }
}

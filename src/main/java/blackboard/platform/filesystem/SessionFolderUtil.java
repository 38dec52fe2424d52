package blackboard.platform.filesystem;

import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.impl.SessionFlag;
import blackboard.util.StringUtil;

/**
 * Utility class for getting BlackboardSession folder path information
 *
 */
public class SessionFolderUtil
{
  /** internal root to session folders */
  public static String SESSION_CONTENT_ROOT = "/internal/sessions/";

  /** Web root to session folders */
  public static String SESSION_WEB_ROOT = "/sessions/";

  /**
   * Builds and returns the current BlackboardSession's folder subdirectory
   *
   * @param session - Blackboard Session
   * @return the subdirectory associated with the session
   */
  public static String getSessionSubDirectory(BbSession session)
  {
    SessionFlag sessionFlag = session.getBbSessionFlagsEx();
    // Secure MD5 folders may be flat or prefixed, while legacy MD5 folders always get the prefix.
    if (sessionFlag.isUsingSessionFolderBasedOnSecureMd5())
    {
      String sessionId = session.getBbSecureSessionIdMd5();
      if (sessionFlag.requiresPrefix())
      {
        // The first two characters form a bucket directory, e.g. id "ab12cd" gives "ab/ab12cd".
        // The id needs at least two characters or substring throws.
        return sessionId.substring(0, 2) + "/" + sessionId;
      }
      return sessionId;
    }

    String sessionId = session.getBbSessionIdMd5();
    return sessionId.substring(0, 2) + "/" + sessionId;
  }

  /**
   * Gets the web folder path
   *
   * @param session - Blackboard Session
   * @return the folder path of the web content
   */
  public static String getWebFolderPath(BbSession session)
  {
    // The trailing slash lets callers append file names directly.
    return ResourceUtil.normalizeResourceLocation(SESSION_WEB_ROOT,
        getSessionSubDirectory(session)) + '/';
  }

  /**
   * Parses the id from the url
   *
   * @param requestUri
   * @return the session id
   */
  public static String parseSessionId(String requestUri)
  {
    String strSessionId = null;
    if (requestUri.startsWith(SESSION_WEB_ROOT))
    {
      // Strips the web root, e.g. "/sessions/ab/ab12cd/x" splits into ["ab", "ab12cd", "x"].
      String[] parts = requestUri.replaceFirst(SESSION_WEB_ROOT, "").split("/");
      // A two-character first segment is the prefix bucket, so the id is the next segment;
      // otherwise the first segment is the id. URIs outside the web root yield null.
      if (parts[0].length() == 2 && parts.length > 1)
      {
        strSessionId = parts[1];
      }
      else
      {
        strSessionId = parts[0];
      }
    }
    return strSessionId;
  }

  /**
   * Validates the session id from the url
   *
   * @param requestUri original request uri
   * @param session Blackboard session
   * @return true/false is a valid session
   */
  public static boolean validateSessionId(String requestUri, BbSession session)
  {
    /*
     * The anonymous session folder is accepted for any session
     */
    String sessionId = parseSessionId(requestUri);
    SessionFlag sessionFlag = session.getBbSessionFlagsEx();
    // A null flag falls back to comparing against the legacy MD5 id.
    if ((sessionFlag != null) && sessionFlag.isUsingSessionFolderBasedOnSecureMd5())
    {
      return StringUtil.isEqual(session.getBbSecureSessionIdMd5(), sessionId) ||
          StringUtil.isEqual("anonymous", sessionId);
    }
    else
    {
      return StringUtil.isEqual(session.getBbSessionIdMd5(), sessionId) ||
          StringUtil.isEqual("anonymous", sessionId);
    }
  }
}

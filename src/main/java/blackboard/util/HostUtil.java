package blackboard.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class was introduced to provide a way to determine if a given Host uses {@code X-Frame-Options}
 * HTTP response header to prevent framing.
 */
public class HostUtil
{
  private static final String REQUEST_METHOD = "HEAD";
  private static final String X_FRAME_OPTIONS = "X-Frame-Options";
  private static final String SAMEORIGIN = "SAMEORIGIN";
  private static final String DENY = "DENY";
  private static final int TIMEOUT = 5000;

  /**
   * Indicates if the specific URL can be opened inside an iFrame.
   * <br/><br/>
   * Server-side solution.
   * <br/> 
   * Always return true if it is on local host.<br/>
   * If remote host, returns true if HTTP HEAD method invocation of the URL results in HTTP
   * response header X-Frame-Options not present or present but with value not as SAMEORIGIN or DENY.
   * <br/>
   * Note that this solution doesn't check any client-side conditions such as X-Frame-Options:ALLOW-FROM
   * or frame-ancestors Content-Security-Policy.
   *   
   * @param strUrl Universal Resource Locator
   * @return Return true if the specific URL can be opened inside an iFrame, otherwise return false  
   */  
  public static boolean canBeOpenedInFrame(String strUrl)
  {
    try
    {
      // A URL on this server's own host is treated as frameable without sending any request.
      String host = UrlUtil.getHostName(null);   
      
      if(UrlUtil.isLocal(host, strUrl))
      {
        return true;
      }
      URL url = new URL(strUrl);
      // The cast requires an HTTP or HTTPS URL. Any other scheme throws, and the catch below then
      // returns true.
      return isXFrameOptionsOk((HttpURLConnection)url.openConnection());
    }
    catch (Throwable e)
    {
      // Every other failure, such as a malformed URL, an unreachable host or a timeout, falls
      // through and returns true.
      ExceptionUtil.checkForThreadDeath(e);
      
      // Ignore all non-critical errors
    }

    // If there were any errors return 'true'
    return true;    
  }

  /**
   * Returns true if the response to a HEAD request contains an X-Frame-Options header
   * with an OK value (neither SAMEORIGIN nor DENY), or doesn't contain one at all. If
   * it returns false, content contained in that response should not be framed.
   * 
   * @param conn
   * @return
   * @throws IOException
   */
  protected static boolean isXFrameOptionsOk(HttpURLConnection conn) throws IOException
  {
    // HEAD asks for the response headers only. The connection is opened by getHeaderField below.
    conn.setRequestMethod(REQUEST_METHOD);
    // This is a 5000 ms read timeout. No connect timeout is set here.
    conn.setReadTimeout(TIMEOUT);
    String value = conn.getHeaderField(X_FRAME_OPTIONS);
    // The comparison ignores case. A missing header or any other value, such as ALLOW-FROM, counts
    // as frameable.
    if (SAMEORIGIN.equalsIgnoreCase(value) || DENY.equalsIgnoreCase(value))
    {
      return false;
    }
    return true;
  }

}

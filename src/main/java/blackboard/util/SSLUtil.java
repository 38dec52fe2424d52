package blackboard.util;

import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.navigation.Tab;
import blackboard.data.registry.SystemRegistryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSLUtil
{

  //
  // SSL modes:
  //
  // N = Off
  // F = All Pages
  // Y = Selected Tabs
  //
  public static enum Mode
  {
    //
    // All pages are served over SSL.
    //
    Full("F"),

    //
    // SSL is served only for selected tabs.
    //
    Partial("Y"),

    //
    // SSL is not in use at all.
    //
    Off("N");

    private final String _persistentId;

    Mode(String persistentId)
    {
      _persistentId = persistentId;
    }

    public String getPersistentId()
    {
      return _persistentId;
    }

    /**
     * Matching ignores case. A null or unknown id never throws; it yields Off, so a bad registry
     * value disables SSL.
     */
    public static Mode fromPersistentId(String persistentId)
    {
      for(Mode mode : values())
      {
        if(mode.getPersistentId().equalsIgnoreCase(persistentId))
          return mode;
      }
      return Off;
    }
  }

  private static final String SSL_KEY = "ssl_ind";
  private static final String SSL_ADMIN_KEY = "ssl_admin_panel_ind";

  public static Mode getSSLMode()
  {
    // An unset ssl_ind reads as "N", which is Off.
    return Mode.fromPersistentId(SystemRegistryUtil.getString(SSL_KEY,"N"));
  }

  public static void setSSLMode(Mode mode)
  {
    SystemRegistryUtil.setString(SSL_KEY,mode.getPersistentId());
  }

  public static boolean getSSLAdminMode()
  {
    // Only "Y", in any case, enables admin SSL; any other stored value reads as false.
    return "Y".equalsIgnoreCase(SystemRegistryUtil.getString(SSL_ADMIN_KEY,"N"));
  }

  public static void setSSLAdminMode(boolean mode)
  {
    SystemRegistryUtil.setString(SSL_ADMIN_KEY, mode ? "Y" : "N");
  }

  public static boolean isApplicationSSL(String application)
  {
    return NavigationItemControl.applicationRequiresSSL(application);
  }

  public static boolean verifySecureRequest(HttpServletRequest req, HttpServletResponse res) throws Exception
  {
    return verifySecureRequest(req,res,(new TabUtil(req)).getTab());
  }

  /**
   * Returns true only after a redirect has been sent. The caller must then stop writing the
   * response.
   */
  public static boolean verifySecureRequest(HttpServletRequest req, HttpServletResponse res, Tab tab) throws Exception
  {
    boolean sslForced = isSSLForced(tab);

    // Redirects go both ways. A secure request to a page that is not forced is sent back to plain
    // HTTP.
    if(sslForced && !req.isSecure())
    {
      // request is forced secure but is not
      // get the current URL and redirect to it over the secure protocol
      String secureUrl = getRedirectUrl(req, true);
      res.sendRedirect(secureUrl);
      return true;
    }
    else if(!sslForced && req.isSecure())
    {
      // request is not forced secure but is secure
      // get the current URL and redirect to it over the standard protocol
      String insecureUrl = getRedirectUrl(req, false);
      res.sendRedirect(insecureUrl);
      return true;
    }

    return false;
  }

  private static boolean isSSLForced(Tab tab) throws Exception
  {
    // Full mode forces every page. Otherwise both the admin SSL flag and the tab's own setting
    // must hold.
    if(getSSLMode() == Mode.Full)
      return true;

    return UrlUtil.isAdminSSL() && TabUtil.isSSLForced(tab);
  }

  private static String getRedirectUrl(HttpServletRequest req, boolean isSecure)
  {
    // calculate the URL of the current request
    String URL_PARAM = "url";
    String redirectUrl = req.getRequestURI();
    if(req.getQueryString() != null)
    {
      Map<String, List<String>> params = UrlUtil.getParameterMapping(req);

      List<String> urlParams = params.get(URL_PARAM);
      // only keep url parameter values that start with a single / or %2f
      if(null != urlParams)
      {
        List<String> newUrlParams = new ArrayList<String>();
        for(String url : urlParams)
        {
          String lower = url.toLowerCase();
          String rest = lower.startsWith("/") ? lower.substring(1) : lower.startsWith("%2f") ? lower.substring(3) : null;
          if(rest != null && !rest.startsWith("/") && !rest.startsWith("%2f") && !rest.startsWith("\\")
             && !rest.startsWith("%5c"))
            newUrlParams.add(url);
        }
        params.put(URL_PARAM, newUrlParams);
      }

      redirectUrl += "?" + UrlUtil.getQueryString(params);
    }

    return UrlUtil.calculateFullUrl(req.getServerName(), isSecure, redirectUrl);
  }
}

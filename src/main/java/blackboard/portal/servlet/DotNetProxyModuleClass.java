/*
 * Renders modules supplied by plug-ins by fetching the plug-in's view page over HTTP from the same
 * server, then printing or returning its body. getViewUrl, getPersonalizeUrl and getAdminUrl build
 * plug-in-relative URLs the same way, from the module type's JSP directory and page.
 * loadUrlBodyWithBbCookie requests the full URL and passes on the caller's cookies, so the plug-in
 * page receives the user's session cookies. Modules whose type has no plug-in id set are rejected
 * with a RuntimeException.
 */
package blackboard.portal.servlet;

import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalViewer;
import blackboard.util.UrlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DotNetProxyModuleClass extends ModuleClass
{
  public void displayModuleBody(ServletContext ctx, ServletRequest req, ServletResponse res)
    throws IOException
  {
    ModuleType mt = getModuleType();
    Module m = getModule();
    PortalViewer pv = PortalUtil.getPortalRequestContext(req).getPortalViewer();

    if (mt.getPlugInId().isSet()) {
      String relUrl = getViewUrl(m, mt, pv);

      // The relative URL is made absolute against the name of the server handling this request, so
      // the fetch goes back to this server.
      String fullUrl = UrlUtil.calculateFullUrl(req.getServerName(), false, relUrl);

      String strDisplay = loadUrlBodyWithBbCookie(fullUrl, (HttpServletRequest)req);

      PrintWriter out = res.getWriter();
      // The fetched body is written unchanged, followed by the line separator that println adds.
      out.println(strDisplay);
      return;
    }

    throw new RuntimeException("DotNetProxyModuleClass only works for modules provided by extensions.");
  }

  public String getModuleBody(ServletContext ctx, HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
    ModuleType mt = getModuleType();
    Module m = getModule();
    PortalViewer pv = PortalUtil.getPortalRequestContext(req).getPortalViewer();

    if (mt.getPlugInId().isSet()) {
      String relUrl = getViewUrl(m, mt, pv);
      String fullUrl = UrlUtil.calculateFullUrl(req.getServerName(), false, relUrl);
      return loadUrlBodyWithBbCookie(fullUrl, req);
    }

    throw new RuntimeException("DotNetProxyModuleClass only works for modules provided by extensions.");
  }

  public static String getViewUrl(Module m, ModuleType mt, PortalViewer pv)
  {
    PlugInManager pluginMngr = PlugInManagerFactory.getInstance();
    PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());
    // The plug-in's URI stem prefixes the page path, so the page resolves inside that plug-in's
    // web context.
    String strPlugInCtx = PlugInUtil.getUriStem(pi.getVendorId(), pi.getHandle());

    String relUrl = mt.getJspDir() + "/" + mt.getViewJsp();
    // Example: jspDir "module" and viewJsp "view.jsp" give "module/view.jsp", which becomes
    // "/module/view.jsp". With the stem prepended and no "?" present, the result is stem +
    // "/module/view.jsp?module_id=" + module id + "&portal_viewer_id=" + viewer id.
    if (!(relUrl.startsWith("/"))) {
      relUrl = "/" + relUrl;
    }
    relUrl = strPlugInCtx + relUrl;
    // If the page name already carries a query string, the parameters are joined with "&" instead
    // of adding a second "?".
    if (relUrl.indexOf("?") >= 0)
      relUrl = relUrl + "&";
    else {
      relUrl = relUrl + "?";
    }
    relUrl = relUrl + "module_id=" + m.getId().toExternalString();
    relUrl = relUrl + "&portal_viewer_id=" + pv.getId().toExternalString();

    return relUrl;
  }

  public static String getPersonalizeUrl(Module m, ModuleType mt, PortalViewer pv)
  {
    PlugInManager pluginMngr = PlugInManagerFactory.getInstance();
    PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());
    String strPlugInCtx = PlugInUtil.getUriStem(pi.getVendorId(), pi.getHandle());

    // Built the same way as getViewUrl, but with the edit page.
    String relUrl = mt.getJspDir() + "/" + mt.getEditJsp();
    if (!(relUrl.startsWith("/"))) {
      relUrl = "/" + relUrl;
    }
    relUrl = strPlugInCtx + relUrl;
    if (relUrl.indexOf("?") >= 0)
      relUrl = relUrl + "&";
    else {
      relUrl = relUrl + "?";
    }
    relUrl = relUrl + "module_id=" + m.getId().toExternalString();
    relUrl = relUrl + "&portal_viewer_id=" + pv.getId().toExternalString();

    return relUrl;
  }

  public static String getAdminUrl(Module m, ModuleType mt) {
    PlugInManager pluginMngr = PlugInManagerFactory.getInstance();
    PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());
    String strPlugInCtx = PlugInUtil.getUriStem(pi.getVendorId(), pi.getHandle());

    // Built the same way as getViewUrl with the admin page, but only module_id is added, since no
    // viewer is passed in.
    String relUrl = mt.getJspDir() + "/" + mt.getAdminJsp();
    if (!(relUrl.startsWith("/"))) {
      relUrl = "/" + relUrl;
    }
    relUrl = strPlugInCtx + relUrl;
    if (relUrl.indexOf("?") >= 0)
      relUrl = relUrl + "&";
    else {
      relUrl = relUrl + "?";
    }
    relUrl = relUrl + "module_id=" + m.getId().toExternalString();

    return relUrl;
  }

  public static String loadUrlBodyWithBbCookie(String strUrl, HttpServletRequest origReq)
    throws IOException, MalformedURLException
  {
    StringBuffer sb = new StringBuffer(8192);
    InputStream is = null;
    char[] cText = new char[8192];
    try {
      URL u = new URL(strUrl);
      URLConnection uConnection = u.openConnection();

      // Each request cookie is copied as "name=value; ", so cookies a=1 and b=2 give "a=1; b=2; ".
      // With no cookies, the header is sent empty.
      String bbCookieString = "";
      Cookie[] cookies = origReq.getCookies();
      if (cookies != null) {
        for (int i = 0; i < cookies.length; ++i)
        {
          Cookie ck = cookies[i];
          bbCookieString = bbCookieString + ck.getName() + "=" + ck.getValue() + "; ";
        }
      }
      uConnection.setRequestProperty("Cookie", bbCookieString);

      is = uConnection.getInputStream();
      InputStreamReader ir = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(ir);
      int len = 0;
      // Reads in 8192-character chunks using the platform default charset, appending only the len
      // characters actually read.
      while ((len = br.read(cText)) != -1)
        sb.append(cText, 0, len);
    }
    finally {
      // Closing the stream is best effort: an IOException from close is ignored, so it cannot
      // replace an earlier exception or the result.
      try {
        if (is != null)
          is.close();
      }
      catch (IOException ioe)
      {
      }
    }

    return sb.toString();
  }
}

package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.servlet.LoginBrokerServletConstants;
import blackboard.portal.view.FramesetUtil;
import blackboard.util.LocaleUtil;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;
import blackboard.util.UrlUtil;
import blackboard.util.XSSUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Various static utility methods regarding session security.
 *
 */
public class HttpAuthUtil
{
  private static final String DEFAULT_LOGOUT_URI = "/";

  /**
   * Returns the authenticated user which is currently associated with this
   * session.
   *
   * @return  the user which is currently associated with this session. Null
   *          if no user corresponds
   */
  public static User getCurrentUser() {
    User currentUser = null;
    try {
      ContextManager ctxMgr = ContextManagerFactory.getInstance();
      Context ctx = ctxMgr.getContext();
      currentUser = ctx.getUser();
    } catch (UnsetContextException ignored) {
      // user couldn't be determined
    } catch (Exception e) {
      LogServiceFactory.getInstance().logDebug("Unexpected error", e);
    }
    
    return currentUser;
  }

  /**
   * Determines if a request is a preview request. This is a request that was
   * sent by a browser speculatively when it may not have been a real user
   * requesting a page.
   *
   * @param request  an http request
   * @return  true if it is a preview request
   */
  public static boolean isPreviewRequest(HttpServletRequest request) {
    // Preview header
    if ("preview".equalsIgnoreCase(request.getHeader("X-Purpose")))
      return true;
    
    // Mozilla prefetch header
    if( "prefetch".equalsIgnoreCase(request.getHeader("X-Moz")))
      return true;
    
    return false;
  }

  /**
   * Sends a browser redirect to the initial login page, with the necessary
   * request parameters to return the user to the current location.
   *
   * @param request - servlet request containing the request_uri
   * @param response- servlet response to process
   * @throws IOException - if an error occurs
   */
  public static void sendLoginRedirect(HttpServletRequest request,
                                       HttpServletResponse response)
    throws java.io.IOException

  {
    // Get the location to redirect to (really means, save and come back
    // later).
    //
    // This tries to salvage the value from three different possible places
    // that a redirected completion location might be found: the new_loc
    // parameter, the forwarded request URI and the request URI.
    String targetLoc = "/webapps/login/";

    // add the new_loc parameter (the request parameters should have already
    // been decoded, so the new_loc parameter is ready to encode - if we don't
    // encode it now, we'll have trouble dealing with escaped characters like
    // &)

    String newLoc = request.getParameter("new_loc");
    
    if( StringUtil.isEmpty(newLoc)) {
      newLoc = (String) request.getAttribute("javax.servlet.forward.request_uri");
      if (StringUtil.isEmpty(newLoc)) {  
        newLoc = request.getRequestURI();
        if (StringUtil.isEmpty(newLoc))
          newLoc = "";
      }
      String queryStr = request.getQueryString();
      if (StringUtil.notEmpty(queryStr))
        newLoc = (newLoc + "?" + queryStr).trim();
    }
    
    targetLoc += "?" +
           LoginBrokerServletConstants.NEW_LOC_PARAM +  "=" + URLUTF8Encoder.encode(newLoc);
    if (StringUtil.notEmpty(targetLoc))
        targetLoc = UrlUtil.calculateFullUrl(request, targetLoc);
    sendRedirect(request, response, targetLoc);  
  }

  /**
   * Sends a browser close notice when an external authentication module is
   * in use, otherwise redirects the browser to the root location.
   *
   * @param request - servlet request containing the request_uri
   * @param response- servlet response to process
   * @throws IOException - if an error occurs
   */
  public static void sendLogoutRedirect(HttpServletRequest request,
                                       HttpServletResponse response)
    throws java.io.IOException
  {
    String authType = HttpAuthManager.getAuthType();
    if ( StringUtil.notEmpty(authType)  &&
          HttpAuthConfig.getModule(authType) instanceof ExternalAuthModule ) {
      sendBrowserCloseNotice(response);
    }
    else {
      try {
          sendRedirect(request, response, DEFAULT_LOGOUT_URI);
      } catch (IllegalStateException e) {
          String failMsg = "Blackboard logout redirection aborted because "
                                    + "redirect already existed, likely due to custom authentication";
          LogServiceFactory.getInstance().logDebug(failMsg, e);
      }
    }
  }

  /**
   * Sends the user to the location which was requested on the &quot;new_loc&quot;
   * request parameter or to the default portal page if none was given.
   *
   * @param request - servlet request containing the request_uri
   * @param response- servlet response to process
   * @throws IOException - if an error occurs
   */
  public static void sendNewLocRedirect(HttpServletRequest request,
                                        HttpServletResponse response)
    throws IOException
  {
    String targetLoc = null;

    // Read in the 'new_loc' parameter.  This might be a relative location
    // (no 'http://' etc) so calculate the full URL. If no target is provided
    // the redirect will default to the default tab.

    // Get the redirect page from the new_loc parameter (the request parameters
    // should have already been decoded, so the new_loc parameter is ready to
    // encode.
    String newLoc = request.getParameter("new_loc");
    
    if ( StringUtil.notEmpty(newLoc) )
    {

       // Decode the contents of new_loc once more unless the decoded result
       // contains the disable_promiscuous_decodes parameter
        
      // Is it double encoded?
      String encodedPercent = "%25";
      boolean isDoubleEncoded = newLoc.indexOf(encodedPercent) >= 0;
      if ( isDoubleEncoded )
      {
          String doubleDecodedUrl = URLUTF8Encoder.decode( newLoc );
          String disableParam = UrlUtil.getRequestParameter(doubleDecodedUrl,  LoginBrokerServletConstants.DISABLE_PROMISCOUS_DECODES );
          if ( disableParam == null || disableParam.length() == 0 ) {
              newLoc = doubleDecodedUrl;
          }
      }
      String filteredURL = XSSUtil.filterURL(newLoc);
      targetLoc = UrlUtil.calculateFullUrl( request, filteredURL );
    }
    
    // instantiate an authentication manager from the http request and response
    HttpAuthManager authMgr = new HttpAuthManager(request, response);
    // authenticate
    if( authMgr.validateSession() )
      sendRedirect(request, response, targetLoc);
  }

  /**
   * Redirects the browser to the target location, or to the default tab if
   * no target is given. Clients without cookies get an HTML page that checks
   * cookie support and redirects via script.
   *
   * @param request - servlet request containing the request_uri
   * @param response- servlet response to process
   * @throws IOException - if an error occurs
   */
  public static void sendRedirect(HttpServletRequest request,
                                  HttpServletResponse response,
                                  String targetLoc)
    throws IOException
  {
    // If the target_location still isn't populated then set it to the
    // default tab
    //
    if (StringUtil.isEmpty(targetLoc))
    {
       targetLoc = UrlUtil.calculateFullUrl( request, FramesetUtil.getDefaultTabUrl() );
    }

    // Determine if the client supports cookies by looking at the cookie jar.
    //
    Cookie[] cookie_jar = request.getCookies();

    if (cookie_jar == null)
    {
      // The cookie jar is empty or non-existant. Perform a location.replace
      // from the client browser to the target location.
      PrintWriter out = response.getWriter();

      response.setContentType("text/html");

      StringBuilder sbHtmlTag = new StringBuilder();
      sbHtmlTag.append("<HTML ");
      sbHtmlTag.append("dir='"); 
      sbHtmlTag.append(LocaleUtil.isLeftToRight() ? "ltr" : "rtl");
      sbHtmlTag.append("'>");
      
      out.println(sbHtmlTag + "<HEAD>");
      out.println("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">" +
                  "<META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");

      //
      // Check for cookies being turned off. If cookies are not turned
      // on then redirect to a page they can use.
      //
      out.println("<script language=\"Javascript\">");
      out.println("  cookie_name = \"cookies_enabled\";");
      out.println("  document.cookie=cookie_name+\"=yes\";");
      out.println("  if (!document.cookie) {");
      out.println("    document.location.href=\"/webapps/login/nocookies.jsp\";");
      out.println("  }");
      out.println("  document.cookie=cookie_name+\"=yes;expires=Thu, 01-Jan-1970 00:00:01 GMT\";");
      out.println("</script>");

      out.println("<SCRIPT language=\"Javascript\"><!--");
      out.println("document.location.replace('" + escapeJavaScriptString(targetLoc) + "');");
      out.println("//--></SCRIPT></HEAD>");

      out.println("<BODY BGCOLOR='#FFFFFF' LINK='#000000' ALINK='#000000'>");
      out.println("<br><br><br><br><div style=\"text-align: center;\"><hr width='350' height='5'><br>");
      out.println("<strong>You are being redirected to another page</strong>");
      out.println("<p><strong>Please Wait...</strong><br><br>" +
                  "<hr width='350' height='5'>");
      out.println("<br><A HREF='" + escapeHtmlAttribute(targetLoc) + "'><strong>" +
                  "Click here to access the page to which you are being forwarded." +
                  "</strong></A></div>");
      out.println("</BODY></HTML>");
    }
    else
      // The user has cookies enabled on their browser so we can go straight
      // to the target location.
      //
      response.sendRedirect(targetLoc);

  }

  private static String escapeJavaScriptString(String value) {
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
          || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escapeHtmlAttribute(String value) {
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static void sendBrowserCloseNotice(HttpServletResponse response)
                                                  throws java.io.IOException {
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    out.println("<HTML><HEAD>");
    out.println("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">" +
                "<META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");
    out.println("<TITLE>Browser Close Notice</TITLE>");
    out.println("</HEAD>");
    out.println("<BODY BGCOLOR='#FFFFFF' LINK='#000000' ALINK='#000000'>");
    out.println("<br><br><br><br><div style=\"text-align: center;\"><hr width='350' height='5'><br>");
    out.println("<strong>You have been logged out.&nbsp;&nbsp;Please close your browser to ensure that another user cannot enter your Blackboard session.</strong></div>");
    out.println("</BODY></HTML>");
  }

  /**
   * Ensures that the user in the argument is the same as the one in session
   * @param UserName - the user to compare it to
   * @return true if it's the same user
   */
  public static boolean validateUserByName(String UserName)
  {
    User currentUser = getCurrentUser();
    if (currentUser != null)
    {
      String currentUserName = currentUser.getUserName();
      boolean sameUser = UserName.equals(currentUserName);
      if (!sameUser)
        LogServiceFactory.getInstance().logAudit("Actual user " + currentUserName
                                                    + " pretended to be " + UserName);
      return sameUser;
    }
    return false;
  }
}

package blackboard.util;

import blackboard.base.NestedRuntimeException;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManager;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.navigation.Tab;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.LicenseComponent;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.portal.view.service.TabGroupViewClassManager;
import blackboard.portal.view.service.TabGroupViewClassManagerFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class provides utilities for working with urls.
 */
public class UrlUtil
{
  /**
   * Key used for storing content manager url in the user's session. This is
   * used when navigating between scripts and modes where the traditional
   * scheme of referrer in session attributes do not work. 
   */
  private static final String SESSION_IND_LOC_KEY = "system.toc.location";

  /** This parameter must be added on fresh requests to sidestep caching. */
  public static final String UNIQUE_QUERY_PARAM = "uniq";


  /**
   * Retrieves a Map of the URL parameters. If parameters are provided with the
   * same name, they will be present in the returned Map as a List object 
   * containing the provided parameter values. 
   * 
   * @param req
   *            The incoming request.
   */
  public static Map<String, List<String>> getParameterMapping(HttpServletRequest req)
  {
    return getParameterMapping(req.getQueryString());
  }


  /**
   * Retrieves a Map of the URL parameters. If parameters are provided with the
   * same name, they will be present in the returned Map as a List object 
   * containing the provided parameter values. 
   * 
   * @param urlPath
   *            Query string extracted from a URL.
   */
  public static Map<String, List<String>> getParameterMapping(String urlPath)
  {
    if (StringUtil.isEmpty(urlPath))
    {
      return new Hashtable<String, List<String>>();
    }
    // Splitting on '?' as well as '&' lets a whole url be passed. The path part before '?' has no
    // '=' and is skipped, unless it contains one. Keys and values are kept undecoded.
    StringTokenizer tkn = new StringTokenizer(urlPath, "&?", false);
    Map<String, List<String>> table = new Hashtable<String, List<String>>();
    while (tkn.hasMoreElements())
    {
      String value = (String) tkn.nextElement();
      // Only the first '=' splits the token: "a=b=c" gives key "a" and value "b=c", and "x=" gives
      // an empty value. Tokens without '=' are dropped.
      int pos = value.indexOf("=");
      if (pos < 0)
      {
        continue;
      }
      String label = value.substring(0, pos);
      value = value.substring(pos + 1);
      // Repeated names collect their values in order of appearance. Example: "a=1&b=2&a=3" gives
      // {a=[1, 3], b=[2]}. The getRequestParameter methods return the last value.
      if (table.containsKey(label))
      {
        List<String> params = table.get(label);
        params.add(value);
      }
      else
      {
        List<String> newParams = new Vector<String>();
        newParams.add(value);
        table.put(label, newParams);
      }
    }
    return table;
  }


  /**
   * Takes a query string and converts it to a URL decoded map. If the given
   * string is empty then an empty Map is returned.
   */
  public static Map<String, String> toParamMap(String params)
  {
    Map<String, String> result = new HashMap<String, String>();
    if (StringUtil.isEmpty(params))
    {
      return result;
    }
    String[] parts = params.split("&");
    for (String part : parts)
    {
      // String.split drops trailing empty strings, so pairs like "a" or "a=" leave a one-element
      // array here and get an empty value. With "a=b=c", the value is "b".
      String[] keyValue = part.split("=");
      result.put(URLUTF8Encoder.decode(keyValue[0]),
                 keyValue.length > 1 ? URLUTF8Encoder.decode(keyValue[1]) : "");
    }
    return result;
  }


  /**
   * Takes a Map of query strings and creates a URL representation.
   * 
   */
  @SuppressWarnings("unchecked")
  public static String getQueryString(Map<String, ? extends Object> params)
  {
    StringBuilder query = new StringBuilder();
    Set<String> keys = params.keySet();
    String amp = "";
    // Output order follows the map's iteration order. Values that are null, empty, or of a type
    // other than String, String[] or List add nothing.
    for (String key : keys)
    {
      Object val = params.get(key);
      String fmtKey = encodeUrl(key);
      if (val == null)
      {
        continue;
      }
      else if (val instanceof String)
      {
        if (StringUtil.notEmpty((String) val))
        {
          query.append(amp + fmtKey + "=" + encodeUrl((String) val));
        }
      }
      else if (val instanceof String[])
      {
        if (val != null)
        {
          for (String v : (String[]) val)
          {
            if (StringUtil.notEmpty(v))
            {
              query.append(amp + fmtKey + "=" + encodeUrl(v));
              amp = "&";
            }
          }
        }
      }
      else if (val instanceof List)
      {
        // List entries are appended as given, without encodeUrl on key or value. Lists from
        // getParameterMapping hold the raw, still-encoded text, so the rebuilt string keeps its
        // original encoding.
        List<String> vec = (List<String>) val;
        if (vec != null)
        {
          for (String v : vec)
          {
            if (StringUtil.notEmpty(v))
            {
              query.append(amp + key + "=" + v);
              amp = "&";
            }
          }
        }
      }
      amp = "&";
    }
    return query.toString();
  }


  /**
   * Replaces the given url parameter with the provided value.
   */
  @SuppressWarnings("unchecked")
  public static void replaceParameter(Map<String, ? extends Object> params, String key, Object value)
  {
    ((Map) params).put(key, value);
  }


  /**
   * Removes the given url parameter from the middle of a query string.
   * 
   * @param queryString
   *          string from which we need to remove the parameter.
   * @param paramKey
   *          key of the parameter that needs to be removed.
   * 
   * @return the new queryString with paramKey key-value pair removed from it.
   */
  public static String removeParameterFromQueryString(String queryString, String paramKey)
  {
    if (StringUtil.notEmpty(queryString) && StringUtil.notEmpty(paramKey))
    {
      Map<String, List<String>> paramMap = UrlUtil.getParameterMapping(queryString);

      // Rebuilding happens only when the key was present; otherwise the original string comes back
      // unchanged. A rebuilt string loses empty values such as "x=", and its parameter order
      // follows the Hashtable rather than the input.
      if (null != paramMap.remove(paramKey))
      {
        queryString = getQueryString(paramMap);
      }
    }

    return queryString;
  }


  /**
   * For URLs where having a unique entry into the destination pack/tool is essential. On a
   * new request, this method should be applied to clear proxy and browser caches.
   * <p>
   * Cautionary note: It is up to the receiving destination to know that this parameter
   * should be supplied.
   * 
   * @param url
   *          The URL that must be made unique
   * @return String URL with a new parameter that represents a unique identity to bypass
   *           the browser/proxy caches.
   */
  public static String makeUrlUnique(String url)
  {
    if (StringUtil.isEmpty(url))
    {
      return url;
    }
    // Every call adds a fresh uniq parameter, so applying this twice leaves two of them.
    return UrlUtil.appendQueryParamStringToUrl(url, UrlUtil.UNIQUE_QUERY_PARAM + "="
                                                    + UuidFactory.createUuid());
  }


  /**
   * Transform url to a special form in which @@/xxx carries the MD5 of the current session id.
   * 
   * The token is inserted after the second slash following the "//" of the protocol
   * (or after the second slash of the url if there is no "//").
   */
  public static String formatEmbeddedSessionUrl(String url)
  {
    if (StringUtil.isEmpty(url))
    {
      return url;
    }
    else
    {
      int idx = url.indexOf("//");
      if (idx > -1)
      {
        idx = url.indexOf('/', idx + 2);
      }
      else
      {
        idx = url.indexOf('/');
      }
      if (idx == -1)
      {
        return url;
      }
      else
      {
        idx = url.indexOf('/', idx + 1);
      }

      if (idx == -1)
      {
        return url;
      }
      
      String prefix = url.substring(0, idx);
      String suffix;
      // url.charAt(idx) is '/', so this search returns idx itself and the suffix always keeps its
      // leading slash.
      idx = url.indexOf('/', idx);
      if (idx != -1)
      {
        suffix = url.substring(idx);
      }
      else
      {
        suffix = "";
      }

      StringBuilder sb = new StringBuilder();

      sb.append(prefix);
      if (!prefix.endsWith("/"))
      {
        sb.append("/");
      }
      // This needs a current context with a session. It reads the same MD5 that getSessionStub
      // reads from the request's session.
      String sessionId = ContextManagerFactory.getInstance().getContext().getSession()
        .getBbSessionIdMd5();
      sb.append(SESSION_TOKEN);
      sb.append(sessionId);
      sb.append(StringUtil.valueOf(suffix, ""));
      return sb.toString();
    }
  }



  private final static String SESSION_TOKEN = "@@/";


  /**
   * Reverse the session encoding operation on url.
   * 
   */
  public static String unformatEmbeddedSessionUrl(String url)
  {
    if (StringUtil.isEmpty(url))
    {
      return url;
    }

    int idx = url.indexOf("/" + SESSION_TOKEN);

    if (idx == -1)
    {
      return url;
    }
    else
    {
      String prefix = url.substring(0, idx);
      String suffix;
      // The search starts at the first character of the id, so the suffix begins at the slash
      // after the id. If no slash follows, everything after the token is dropped, including a
      // query string: "/webapps/@@/abc?x=1" becomes "/webapps".
      idx = url.indexOf('/', idx + 1 + SESSION_TOKEN.length());
      if (idx == -1)
      {
        suffix = "";
      }
      else
      {
        suffix = url.substring(idx);
      }
      return prefix + suffix;
    }
  }


  private final static int SSL_PORT_DEFAULT = 443;

  private final static int WEBSERVER_PORT_DEFAULT = 80;

  /** Break down the token from an embedded session URL */
  public static String getEmbeddedSessionId(String url)
  {
    if (StringUtil.isEmpty(url))
    {
      return url;
    }

    int idx = url.indexOf("/" + SESSION_TOKEN);

    if (idx == -1)
    {
      return "";
    }
    else
    {
      // The id runs from the end of "/@@/" to the next '/', or else to the next '?'. Example:
      // "/webapps/@@/abc/x" gives "abc". Empty input is returned as given (null stays null), while
      // a url without the token gives "".
      String id = url.substring(idx + 1 + SESSION_TOKEN.length());
      if (id.indexOf("/") != -1)
      {
        id = id.substring(0, id.indexOf("/"));
      }
      else if (id.indexOf("?") != -1)
      {
        id = id.substring(0, id.indexOf("?"));
      }
      return id;
    }
  }


  /**
   * This is a wrapper to getting a parameter that is typically gotten off the HTTP request.
   * If reading the parameter from the request fails, the request's query string is parsed
   * instead and the last value for the parameter is returned.
   * 
   * @param req
   *          Incoming request object
   * @param paramName
   *          The name of the parameter
   */
  public static String getRequestParameter(HttpServletRequest req, String paramName)
  {
    try
    {
      // getParameter returns null for an absent parameter without throwing. Only an exception
      // leads to the fallback, and the fallback returns "" for a missing parameter and an
      // undecoded value otherwise.
      return req.getParameter(paramName);
    }
    catch (Exception exc) {}
    
    Map<String, List<String>> table = UrlUtil.getParameterMapping(req);
    List<String> vals = table.get(paramName);
    if (vals == null || vals.size() == 0)
    {
      return "";
    }
    else
    {
      return vals.get(vals.size() - 1);
    }
  }


  /**
   * Gets the last value of a parameter from a query string.
   * 
   * @param urlPath
   *          Query string extracted from a URL.
   * @param paramName
   *          The name of the parameter
   */
  public static String getRequestParameter(String urlPath, String paramName)
  {
    Map<String, List<String>> table = UrlUtil.getParameterMapping(urlPath);
    List<String> vals = table.get(paramName);
    if (vals == null || vals.size() == 0)
    {
      return "";
    }
    else
    {
      return vals.get(vals.size() - 1);
    }
  }


  /**
   * This code constructs the query string from a request. If a key exists with no value, the value
   * returned is simply an empty string.
   * 
   * @param request
   *          the http servlet request for which the query string has to be constructed
   * 
   * @return querystring String the constructed query string
   */
  public static String constructQueryString(HttpServletRequest request)
  {
    Set<String> excludeList = Collections.emptySet();
    return UrlUtil.constructQueryString(request, excludeList);
  }


  /**
   * This code constructs the query string from a request.
   * The method can take in a set which contains value of parameters that will not be included
   * in the query string. If a key exists with no value, the value will be an empty string.
   * 
   * @param request
   *          the http servlet request
   * @param excludeList
   *          the list of param names that should not be included in the query string
   * 
   * @return querystring String the query string, if any
   */
  public static String constructQueryString(HttpServletRequest request, Set<String> excludeList)
  {
    Enumeration<?> paramNames = request.getParameterNames();
    StringBuilder sb = new StringBuilder();

    while (paramNames.hasMoreElements())
    {
      String paramName = (String) paramNames.nextElement();

      // No need appending variables that're in the exclude list
      if (excludeList.contains(paramName))
      {
        continue;
      }

      // Only the first value of a multi-valued parameter is used, and names and values are
      // appended unencoded.
      String paramValue = request.getParameter(paramName) == null ? "" : request
        .getParameter(paramName);

      sb.append(paramName);
      sb.append("=");
      sb.append(paramValue);

      // The separator depends on whether more names follow, not on whether they are excluded. If
      // the trailing names are all excluded, the result ends with '&'.
      if (paramNames.hasMoreElements())
      {
        sb.append("&");
      }
    }

    return sb.toString();
  }


  /**
   * This code will append extra query string to original url.
   * 
   * Given a url, append new query parameters to it. Care will be taken so that when the new query
   * parameters are appended, 1) if url does not have any query parameters, then the new query
   * parameters will be appended with '?' prefix; 2) if url already contains some queries,
   * 
   * - If url ends with '?' or '&', the new string will simply be tagged at the end of the
   * original url. 
   * 
   * - Otherwise, a '&' will be inserted prior to the appending string.
   * 
   * @param url
   *          the url to which the new queries should be appended
   * @param queryParams
   *          the new query parameters in string format
   * 
   * @return the original url with new appended query parameters
   * 
   */
  public static String appendQueryParamStringToUrl(String url, String queryParams)
  {
    // A null url yields "" even when queryParams is non-empty.
    if (null == url)
    {
      return "";
    }
    return url + generateQueryStringToAdd(url, queryParams);
  }


  /** 
   * Generate the correct append string for appending the queryParams into url
   */
  private static String generateQueryStringToAdd(String url, String queryParams)
  {
    if (StringUtil.isEmpty(queryParams))
    {
      return "";
    }

    // Examples with queryParams "x=1": "a" gives "?x=1", "a?" gives "x=1", "a?b=2&" gives "x=1",
    // and "a?b=2" gives "&x=1". Null or empty queryParams add nothing.
    int i = url.indexOf('?');

    if (i < 0) // no query yet, so start one
    {
      return '?' + queryParams;
    }

    i++;

    if (i == url.length())
    {
      return queryParams;
    }
    else if (StringUtil.isEqual(url.substring(url.length() - 1), "&"))
    {
      return queryParams;
    }
    else
    {
      return '&' + queryParams;
    }
  }


  /**
   * Given the StringBuilder, #appendQueryParamStringToUrl(String, String)
   */
  public static void appendQueryParamStringToUrl(StringBuilder url, String queryParams)
  {
    url.append(generateQueryStringToAdd(url.toString(), queryParams));
  }


  /**
   * Add parameter to URL string. A null key throws an IllegalArgumentException.
   * 
   * @param url 
   *         The URL.
   * @param key 
   *         The parameter name.
   * @param value 
   *         The parameter value.
   * @param encode 
   *         Whether the parameter name and value should be converted for URL transmission.
   * @return The resulting string.
   */
  public static String addParameterToUrl(String url, String key,
                                         String value, boolean encode)
  {
    if(key == null)
      throw new IllegalArgumentException();
    if(url == null)
      url = "";
    if(value == null)
      value = "";
    // With encode set, the key and value are encoded separately, so an '=' or '&' inside them
    // cannot split the parameter.
    if(encode)
    {
      key = URLUTF8Encoder.encode(key);
      value = URLUTF8Encoder.encode(value);
    }

    String parameter = key + '=' + value;

    // Unlike generateQueryStringToAdd, a trailing '&' is not checked: "a?b=1&" with c=2 gives
    // "a?b=1&&c=2".
    int i = url.indexOf('?');

    String result;
    if(i < 0) // no query yet, so start one
    {
      result = url + '?' + parameter;
    }
    else
    {
      i++;

      if(i == url.length())
      {
        result = url + parameter;
      }
      else
      {
        result = url + '&' + parameter;
      }
    }

    return result;
  }


  /**
   * This method calculates the full tab frame url. If the tabStr is null or does not possess a
   * matching TabType, the tab_tab_group_id is null. The connection protocol, host, and port
   * number are added by calculateFullUrl().
   *
   * @param host
   *          Host name to be used (otherwise defaults to system setting) - may be null or empty
   * @param isSecure
   *          Whether SSL mode (https) or not
   * @param tabStr
   *          The string representation of the TabType
   * @param relativeUrl
   *          The relative url to which processing should be redirected. The returned URL is a
   *          combination of the tab_tab_group_id that corresponds to the tabStr and frameset.jsp
   *          with the url query string.
   *
   * @return - String the final absolute URL that redirects to the tab frame of the frameset,
   *         or null on error.
   */
  public static String calculateFullTabFrameUrl(String host, boolean isSecure, String relativeUrl,
                                                String tabStr)
  {
    try
    {
      String tabTabGroupIdStr = null;

      TabGroupViewClassManager mgr = TabGroupViewClassManagerFactory.getInstance();
      String retUrl = null;

      if (tabStr == null)
      {
      }
      else if (tabStr.equalsIgnoreCase(Tab.TabType.courses.name()))
      {
        tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.courses.getHandle());
      }
      else if (tabStr.equalsIgnoreCase(Tab.TabType.community.name()))
      {
        tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.community.getHandle());
      }
      else if (tabStr.equalsIgnoreCase(Tab.TabType.services.name()))
      {
        tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.services.getHandle());
      }
      else if (tabStr.equalsIgnoreCase(Tab.TabType.admin.name()))
      {
        tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.admin.getHandle());
      }
      else if (tabStr.equalsIgnoreCase(Tab.TabType.caliper.name()))
      {
        tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.caliper.getHandle());
      }
      //the leftover is null.

      relativeUrl = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + tabTabGroupIdStr + "&url="
                    + UrlUtil.encodeUrl(relativeUrl);

      retUrl = calculateFullUrl(host, isSecure, relativeUrl);
      return retUrl;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }


  /**
   * This method calculates the full course frame url wrapping the relative url in the course
   * main page. It looks up the underlying course so that it can form the right tab frame url:
   * the tab type for courses and community are different. The connection protocol, host, and
   * port number are added by calculateFullUrl().
   *
   * @param host
   *          Host name to be used (otherwise defaults to system setting) - may be null or empty
   * @param isSecure
   *          Whether SSL mode (https) or not
   * @param relativeUrl
   *          The relative url that will be wrapped in the course main and default course frame.
   * @param courseId
   *          The string representation of the course Id.
   *
   * @return String the final absolute URL that redirects to the course main, or null on error.
   */
  public static String calculateFullCourseFrameUrl(String host, boolean isSecure,
                                                   String relativeUrl, String courseId)
  {
    try
    {
      final CourseManager courseMgr = CourseManagerFactory.getInstance();
      final Course course = courseMgr.getCourse(Id.generateId(Course.DATA_TYPE, courseId));

      // A missing course surfaces as an exception here and ends in a null return. Community
      // courses use the community tab group, and every other service level uses the courses tab
      // group.
      boolean isCourse = !(course.getServiceLevelType().equals(Course.ServiceLevel.COMMUNITY));
      String tabTabGroupIdStr = null;

      if (isCourse)
      {
        tabTabGroupIdStr = TabGroupViewClassManagerFactory.getInstance()
          .getTabTabGroupIdStr(Tab.TabType.courses);
      }
      else
      {
        tabTabGroupIdStr = TabGroupViewClassManagerFactory.getInstance()
          .getTabTabGroupIdStr(Tab.TabType.community);
      }

      // The relative url sits inside the sc parameter of courseMain, which itself sits inside the
      // url parameter of frameset.jsp. It is encoded twice so that one level of decoding leaves it
      // intact at each step. courseId is inserted unencoded.
      relativeUrl = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + tabTabGroupIdStr
                    + "&url=%2Fwebapps%2Fblackboard%2Fexecute%2FcourseMain%3Fcourse_id%3D"
                    + courseId + "%26sc%3D" + encodeUrl(encodeUrl(relativeUrl));

      return calculateFullUrl(host, isSecure, relativeUrl);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return null;
  }


  /**
   * This method returns the full URL by calculating the protocol, server and port information,
   * and prefixing the relative url with them.
   *
   * If url has http or https, it is assumed to already be fully qualified.
   *
   * If url does not have a leading forward slash, one is added.
   *
   * @param host
   *          Host name to be used (otherwise defaults to system setting) - may be null or empty
   * @param isSecure
   *          Whether SSL mode (https) or not
   * @param relativeUrl
   *          Relative URL that is appended
   *
   * @return returns the complete URL
   */
  public static String calculateFullUrl(String host, boolean isSecure, String relativeUrl)
  {
    return calculateFullUrl(host, isSecure, relativeUrl, true);
  }


  /**
   * A more general version of calculateFullUrl() which has trailing filename escaping.
   *
   * If escapeFilename is true, all characters in the last part of the URL path which are
   * not allowed in URL characters are escaped to their %XX hex equivalent. This value
   * is normally true, but cannot be true for file upload/download urls.
   */
  public static String calculateFullUrl(String host, boolean isSecure, String relativeUrl, boolean escapeFilename)
  {
    return calculateFullUrl(host, isSecure, relativeUrl, escapeFilename, false, false);
  }


  /**
   * This version of calculateFullUrl() provides even more control:
   *
   * If includePortNum is true, the display port number will be present no matter what.
   * If includePortNum is false, it will be NOT be present if it matches what is chosen as default.
   * The default for HTTP is port 80, the default for HTTPS is port 443.
   *
   * If forceHost is true, the hostName will override the host construction algorithm completely and
   * only be overridden if it is null or empty string. If forceHost is false, the host is constructed
   * via an algorithm. First, it is taken from context if present. Next, if the hostName parameter is
   * present, it is used. Finally, it is taken from system configuration.
   *
   */
  public static String calculateFullUrl(String host, boolean isSecure, String relativeUrl, boolean escapeFilename, boolean includePortNum, boolean forceHost)
  {
    StringBuilder fullUrl = new StringBuilder();

    // Adds the protocol prefix if necessary. 
    if (!relativeUrl.toLowerCase().startsWith("http://")
        && !relativeUrl.toLowerCase().startsWith("https://"))
    {
      if (isSecure)
      {
        fullUrl.append("https://");
      }
      else
      {
        fullUrl.append("http://");
      }

      // With forceHost and a non-empty host, the host is used as given. Otherwise getHostName
      // decides, and it prefers the request context's host over the host argument.
      String theHost = ( forceHost && StringUtil.notEmpty(host) ) ? host : getHostName(host);

      fullUrl.append(theHost);
      // Determines the port number to be added. 
      //
      // First option is to use another variable in
      // bb-config to substitute for the port number.
      // If it's not present, the appropriate default is used. 
      final int port = getPortNumber(isSecure);
      // If it's not the default port number (80 [HTTP] or 443[HTTPS]), 
      // it has to be added. 
      if (includePortNum || !isDefaultPort(isSecure, port))
      {
        fullUrl.append(":");
        fullUrl.append(port);
      }

      // Adds a leading slash if it's not already there. 
      if (!relativeUrl.startsWith("/"))
        fullUrl.append("/");
    }

    // This is the usual case where the relative url needs
    // to be added to the full url. 
    fullUrl.append(relativeUrl);
    if (escapeFilename)
    {
      return escapeRequestFileName(fullUrl.toString());
    }
    else
    {
      return fullUrl.toString();
    }
  }


  /**
   * Calculate the port number for context.
   *
   * If there is a custom value in bb-config, that value is parsed as an integer and used.
   * Otherwise the defaults are 80 for plain connection and 443 for secure connection.
   *
   * @param isSecure
   *          Is this a secure (https) connection
   */
  private static int getPortNumber(boolean isSecure)
  {
    final String propertyKey;
    if (isSecure)
    {
      propertyKey = "bbconfig.webserver.ssl.portnumber";
    }
    else
    {
      propertyKey = "bbconfig.webserver.portnumber";
    }
    final String portStr = ConfigurationServiceFactory.getInstance().getBbProperty(propertyKey);

    if (StringUtil.isEmpty(portStr))
    {
      return getDefaultPortNumber(isSecure);
    }

    // The configured value must be an integer after trimming; otherwise Integer.parseInt throws
    // NumberFormatException to the caller.
    return Integer.parseInt(portStr.trim());
  }


  /**
   * Retrieve the default port number (80 for HTTP, 443 for HTTPS). 
   * @param isSecure
   *          Is this a secure (https) connection
   */
  private static int getDefaultPortNumber(boolean isSecure)
  {
    if (isSecure)
    {
      return SSL_PORT_DEFAULT;
    }
    return WEBSERVER_PORT_DEFAULT;
  }


  private static boolean isDefaultPort(boolean isSecure, int port)
  {
    final int currentPort = getDefaultPortNumber(isSecure);

    return port == currentPort;
  }


  /**
   * Get the host name for this context. The rough algorithm follows:<br />
   * if the context has a request context, then the host name from the context
   * is used. Otherwise, if the supplied host name is not empty, then the
   * provided host name is used. Otherwise, if the context has a virtual host
   * configured, then that virtual host's information is used. Otherwise, the
   * host name is taken from the bb-config file.
   * 
   * @param - host
   *            Host name to be used (otherwise defaults to system setting)
   */
  public static String getHostName(String host)
  {
    String theHost = "";
    Context ctx = ContextManagerFactory.getInstance().getContext();
    // Inside a request the context's host always wins, so the host argument is used only outside a
    // request. That includes calculateFullUrl(request, ...), whose server name is ignored when a
    // request context exists.
    if (ctx.hasRequestContext())
    {
      theHost = ctx.getHostName();
    }
    else if (StringUtil.notEmpty(host))
    {
      theHost = host;
    }
    else
    {
      try
      {
        if (ctx.getVirtualHost() != null)
          theHost = ctx.getVirtualHost().getHostname();

        // An empty virtual host name falls through to the configured full host name. Failures in
        // either lookup are rethrown unchecked.
        if (StringUtil.isEmpty(theHost))
        {
          theHost = ConfigurationServiceFactory.getInstance().getBbProperties()
            .getProperty("bbconfig.webserver.fullhostname");
        }
      }
      catch (Exception exc)
      {
        throw new NestedRuntimeException(exc);

      }
    }

    return theHost;
  }


  /**
   * Use isPartialOrForcedSystemSSL instead
   *
   * @return what forced/partial system ssl returns
   */
  @Deprecated
  public static boolean isSystemSSL()
  {
    return isPartialOrForcedSystemSSL();
  }


  /**
   * Determine whether to use SSL for initial login page.<br />
   *
   * @return true if SSL should be used for login, false otherwise
   */
  public static boolean isLoginSSL()
  {
    return isPartialOrForcedSystemSSL() || isECommerceConfigured();
  }


  /**
   * Determine if the system-wide SSL setting is such that it is partially configured
   * (or always configured)
   *
   * @return true if SSL mode is not off, false otherwise.
   **/
  public static boolean isPartialOrForcedSystemSSL()
  {
    return (SSLUtil.getSSLMode() != SSLUtil.Mode.Off);
  }

  /**
   * Determine if the system-wide SSL setting is such that it is completely and solely
   * configured.
   * <p>
   * This does not take into account the administrative override setting.
   *
   * @return true if SSL adapters are always activated, false otherwise.
   **/
  public static boolean isForcedSystemSSL()
  {
    return (SSLUtil.getSSLMode() == SSLUtil.Mode.Full);
  }

  /**
   * Determine if the system-wide SSL settings are set such that SSL is used for admin
   *
   * @return true if SSL adapters used for admin, false otherwise.
   **/
  public static boolean isAdminSSL()
  {
    final SSLUtil.Mode sslMode = SSLUtil.getSSLMode();
    // Full SSL mode takes precedence, so handle that first.
    if (sslMode == SSLUtil.Mode.Full)
    {
      return true;
    }
    else if (sslMode == SSLUtil.Mode.Partial)
    {
      // In partial mode, the admin SSL setting decides.
      return SSLUtil.getSSLAdminMode();
    }
    return false;
  }


  /**
   * This helper method checks to see if eCommerce is turned on in the system.
   *
   * @return true if eCommerce configured, false otherwise.
   */
  public static boolean isECommerceConfigured()
  {
    boolean result = false;
    // check to see if this is an enterprise install
    //
    if (LicenseComponent.ENTERPRISE_PORTAL.isAvailable())
    {

      // Absent registry entries default to "N", so an unconfigured system reports false. Without
      // the enterprise portal license the registry is not read at all.
      boolean paymentGatewayConfigured = DbUtil.ynToBoolean(SystemRegistryUtil
        .getRawString("payment_gateway_settings_configured", "N"));

      boolean transactionSystemConfigured = DbUtil.ynToBoolean(SystemRegistryUtil
        .getRawString("ecommerce_settings_configured", "N"));

      result = paymentGatewayConfigured || transactionSystemConfigured;

    }

    return result;
  }


  /**
   * Given a servlet request, set the content url for the TOC agent. This is the
   * request URL including its query string.
   */
  public static void setContentUrlForToc(HttpServletRequest request) throws PersistenceException
  {
    StringBuffer path = request.getRequestURL();
    String query = request.getQueryString();
    if (null != query)
    {
      // getRequestURL returns a new buffer for each call, so appending the query here does not
      // alter the request.
      path.append("?" + query);
    }
    setContentUrlForToc(path.toString(), request);

    return;
  }


  /**
   * Stores the given content url in the user's session for the TOC frame.
   * 
   * @param path
   *            The path to the document.
   * @param request
   *            The originating HTTP servlet request.
   * @throws PersistenceException
   */
  public static void setContentUrlForToc(String path, HttpServletRequest request)
      throws PersistenceException
  {
    // update the session with the content specific location
    BbSessionManagerService sessionService = BbSessionManagerServiceFactory
        .getInstance();

    BbSession bbSession = sessionService.getSession(request);
    bbSession.setGlobalKey(UrlUtil.SESSION_IND_LOC_KEY, path);
  }


  /**
   * Escapes and attaches session path if necessary.
   *
   * @param request
   *            The originating HTTP servlet request.
   * @param strUrl
   *            The URL that must be made safe and submitted.
   * @return String
   *
   * @throws RuntimeException if the url does not contain "/courses"
   */
  public static String escapeContentFileUrl(HttpServletRequest request, String strUrl)
  {
    // Get the i18n resource bundles
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("java_utils");
    String content_error = bundle.getString("content.error");

    String prefix = "";

    // Append the sessionstub if needed
    int iCourses = strUrl.indexOf("/courses");

    if (iCourses < 0) // Need a better test for this
    {
      throw new RuntimeException(content_error);
    }

    // Strip any query parameters and #...
    int iQuery = strUrl.indexOf("?");
    String tmpUrl = strUrl;
    if (iQuery > 0)
      tmpUrl = tmpUrl.substring(0, iQuery);

    int iRef = tmpUrl.indexOf("#");
    if (iRef > 0)
      tmpUrl = tmpUrl.substring(0, iRef);

    // Figure out the extension
    String ext = "";
    // The extension is taken from the path after the query and the "#" part are removed. It is
    // compared case-insensitively, and listed extensions get no session stub.
    int iExt = tmpUrl.lastIndexOf(".");

    if (iExt > 0)
    {
      ext = tmpUrl.substring(iExt + 1);
    }

    // Skip session info for some extensions
    if (ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("jpg")
        || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")
        || ext.equalsIgnoreCase("htm") || ext.equalsIgnoreCase("html")
        || ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("tar")
        || ext.equalsIgnoreCase("tz") || ext.equalsIgnoreCase("gzip")
        || ext.equalsIgnoreCase("gz"))
    {
    }
    else
    {
      prefix = UrlUtil.getSessionStub(request);
    }

    // Get pathname
    String rootUrl = "";
    String pathUrl = strUrl;
    if (iCourses >= 0)
    {
      rootUrl = strUrl.substring(0, iCourses);
      pathUrl = strUrl.substring(iCourses);
    }

    // Glue together sessionId and pathname
    String newUrl = rootUrl + prefix + pathUrl;

    // convert '\' to '/' 
    newUrl = newUrl.replace('\\', '/');

    // URL encode the file (last part after slash) ONLY
    newUrl = UrlUtil.escapeRequestFileName(newUrl);

    return newUrl;
  }


  /**
   * This route method has been provided as a staging area for switching everything from a
   * particular encoder to a new encoder.
   * 
   * @param param string to be encoded
   * @return String encoded string
   */
  public static String encodeUrl(String param)
  {
    return URLUTF8Encoder.encode(param, URLUTF8Encoder.Option.ALTERNATE_SPACE);
  }


  /**
   * Use if the String you want to encode is expected to hold a url path e.g. "xyz dir/abc file"
   * @param param string to be encoded
   * @return String encoded string with slashes kept
   */
  public static String encodePathSafeUrl(String param)
  {
    return URLUTF8Encoder.encode(param, URLUTF8Encoder.Option.ALTERNATE_SPACE, URLUTF8Encoder.Option.SKIP_SLASH);
  }


  /**
   * This route method has been provided as a staging area for switching everything from a
   * particular decoder to a new decoder.
   * 
   * @param param encoded string to be decoded
   * @return String decoded string
   */
  public static String decodeUrl(String param)
  {
    return URLUTF8Encoder.decode(param);
  }


  /**
   * This method encodes the filename element of the URL but not the parameter element. The
   * file name is the last slash-delimited element in the URL up to the last "?", which is the
   * start of parameter information.
   *
   * @param url
   *              the portion of the URL string to escape
   * @return url
   *              the portion of the URL string that was escaped
   */
  private static String escapeRequestFileName(String url)
  {
    String queryString = "";
    String preFile = "";
    String fileName = "";

    // Get the query string before any escaping. 

    int pos = url.lastIndexOf("?");
    if (pos >= 0)
    {
      queryString = url.substring(pos);
    }
    else
    {
      pos = url.length();
    }

    int slashPos = url.lastIndexOf("/", pos);
    // A url with no '/' before the query has an empty filename, so nothing is encoded.
    if (slashPos >= 0 && slashPos < pos)
    {
      preFile = url.substring(0, slashPos + 1);
      fileName = url.substring(slashPos + 1, pos);
    }
    else
    {
      // No slash before the query string; keep everything before it as is.
      preFile = url.substring(0, pos);
    }

    fileName = UrlUtil.encodePathSafeUrl(fileName);
    StringBuilder encodedUrl = new StringBuilder();
    encodedUrl.append(preFile);
    encodedUrl.append(fileName);
    encodedUrl.append(queryString);//query string should already be encoded

    return encodedUrl.toString();
  }


  /**
   * Retrieve the session stub
   *
   * @param request
   *            The originating HTTP servlet request.
   * @return returns the session stub
   */
  public static String getSessionStub(HttpServletRequest request)
  {
    BbSessionManagerService sessionService = BbSessionManagerServiceFactory
        .getInstance();
    BbSession bbSession = sessionService.getSession(request);

    String md5 = bbSession.getBbSessionIdMd5();
    String sessionStub = "/" + SESSION_TOKEN + md5;

    return sessionStub;
  }


  /**
   * Generates the fully qualified URL for a JSP using the hostname, appendage (url), and port
   * number. If url has http or https, it is assumed to already be fully qualified. If url does not
   * have a leading forward slash, one is added.
   *
   * @param the
   *          relative path that is to be appended (the filename is not escaped)
   * @return relativePath the fully qualified URL
   */
  public static String calculateFullUrl(String relativePath)
  {
    return calculateFullUrl(relativePath, false);
  }

  /**
   * The full URL of the course's home page.
   *
   * @param course the course
   * @return the fully qualified URL
   */
  public static String calculateFullExternalCourseUrl(Course course)
  {
    return calculateFullUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().toExternalString());
  }

  /**
   * The full URL that logs a guest in and takes them to the course's home page.
   *
   * @param course the course
   * @return the fully qualified URL
   */
  public static String calculateGuestAccessCourseUrl(Course course)
  {
    return calculateFullUrl("/webapps/login/?action=guest_login&new_loc="
                            + encodeUrl("/webapps/blackboard/execute/courseMain?course_id="
                                        + course.getId().toExternalString()));
  }


  /**
   * Take several portions of a URL (components) and concatenate them via '/' as separator.
   * Portions are stripped of their leading and trailing slashes prior to concatenation.
   * Portions that are empty or null are ignored.
   * 
   * @param isRelative
   *          If true, the concatenated string is a relative path instead of an absolute path, and
   *          a leading '/' is not added to the string.  False otherwise.
   * @param components
   *          One or more whole substrings to concatenate together. One separator per component.
   *          If all components are empty, a '/' is returned for an absolute path and an empty
   *          string for a relative one.
   * @return single string of all components concatenated in the order provided. An absolute
   *           path has a leading '/' that is added if isRelative is false.
   *         If null or zero-length array is provided, always returns null.
   */
  public static String combineUrlComponents(boolean isRelative, String... components)
  {
    if (components == null || components.length == 0)
    {
      return null;
    }
    StringBuilder url = new StringBuilder();
    if (!isRelative)
    {
      url.append("/");
    }
    boolean flag = false;
    String component;
    for (String str : components)
    {
      // Example: (false, "/a/", null, "", "b/") gives "/a/b". (true, "/") gives "". Null, empty
      // and slash-only parts are skipped.
      component = stripUrlSlashes(str);
      if (StringUtil.isEmpty(component))
      {
        continue;
      }
      else
      {
        if (flag) { url.append("/"); }
        url.append(component);
        flag = true;
      }
    }
    return url.toString();
  }


  /**
   * Given a URL, strip off leading and trailing slashes ('/'), but all rest remains the same.
   * @param val
   *          URL (or substring of a URL) to remove.  Null and 0-length strings are returned
   *           unchanged, and strings that contain only slashes return zero-length string.
   * @return
   *          url exactly as input, just without leading and trailing slashes
   */
  public static String stripUrlSlashes(String val)
  {
    if (StringUtil.isEmpty(val)) { return val; }

    // Example: "//a/b//" becomes "a/b", and "///" becomes "".
    while (val.startsWith("/"))
    {
      val = val.substring(1);
    }
    while (val.endsWith("/"))
    {
      val = val.substring(0, val.length() - 1);
    }

    return val;
  }


  /**
   * Generates the fully qualified URL for a JSP using the hostname, appendage (url), and port
   * number. If url has http or https, it is assumed to already be fully qualified. If url does not
   * have a leading forward slash, one is added.
   *
   * @param the
   *          relative path that is to be appended
   * @param hostName
   *          hostName the host name to be used
   * @return relativePath the fully qualified URL
   */
  public static String calculateFullUrl(String relativePath, String hostName)
  {
    // https is chosen only when SSL is forced system-wide; partial SSL gives http here. The
    // filename is not escaped.
    return calculateFullUrl(hostName, isForcedSystemSSL(), relativePath, false);
  }


  /**
   * Generates the fully qualified URL for a BB-app JSP using the hostname, appendage (url), and port
   * number. If url has http or https, it is assumed to already be fully qualified. If url does not
   * have a leading forward slash, one is added.
   *
   * @param the
   *          relative path that is to be appended
   * @param escapeFilename
   *          if true, potentially dangerous characters in filename will be encoded, else not
   * @return relativePath the fully qualified URL
   */
  public static String calculateFullUrl(String relativePath, boolean escapeFilename)
  {
    return calculateFullUrl(null, isForcedSystemSSL(), relativePath, escapeFilename);
  }


  /**
   * Generates the fully qualified URL for a BB-app JSP using the hostname, appendage (url), and port
   * number. If url has http or https, it is assumed to already be fully qualified. If url does not
   * have a leading forward slash, one is added.
   *
   * The hostname and secure settings are determined based on the current request.
   *
   * @param request
   *          the current HTTP servlet request, used to determine host and scheme values 
   * @param relativePath
   *          the relative path that is to be appended
   * @return relativePath the fully qualified URL
   */
  public static String calculateFullUrl(HttpServletRequest request, String relativePath)
  {
    return calculateFullUrl(request, relativePath, true);
  }


  /**
   * Generates the fully qualified URL for a BB-app JSP using the hostname, appendage (url), and port
   * number. If url has http or https, it is assumed to already be fully qualified. If url does not
   * have a leading forward slash, one is added.
   *
   * The hostname and secure settings are determined based on the current request.
   *
   * @param request
   *          the current HTTP servlet request, used to determine host and scheme values 
   * @param relativePath
   *          the relative path that is to be appended
   * @param escapeFilename
   *          if true, potentially dangerous characters in filename will be encoded, else not
   * @return relativePath the fully qualified URL
   */
  public static String calculateFullUrl(HttpServletRequest request, String relativePath, boolean escapeFilename)
  {
    // The url is secure when either the request arrived over SSL or the system forces SSL.
    return calculateFullUrl(request.getServerName(), request.isSecure() || isForcedSystemSSL(),
      relativePath, escapeFilename);
  }


  /**
   * Given a url with query string attached to it, return the query string in a map format.
   * For example:
   * Given url: http://localhost:44000/webapps/common/content/mysettings_gradebook.jsp?showOverridesOnly=true&studentId=something
   *
   * The map will have:
   * key -> showOverridesOnly     value -> true
   * key -> studentId     value -> something
   *
   * @param a url full with query string
   * @return url's query string map
   */
  public static Map<String, String> queryStringToMap(String fullUrl)
  {
    Map<String, String> queryStringMap = new HashMap<String, String>();
    // get the query string only
    int indexOfQuestionMark = fullUrl.indexOf("?");
    if (indexOfQuestionMark == -1)
      return queryStringMap;

    String queryStringOnly = fullUrl.substring(indexOfQuestionMark + 1);
    String[] keyValuePairs = queryStringOnly.split("&");

    if (keyValuePairs != null)
    {
      for (String keyValuePair : keyValuePairs)
      {
        // Values are not decoded, and pairs without a value after '=' are dropped. "a=b=c" keeps
        // only "b", and a repeated key keeps its last value. fullUrl must not be null.
        String[] keyAndValue = keyValuePair.split("=");
        if (keyAndValue.length >= 2)
        {
          String key = keyAndValue[0];
          String value = keyAndValue[1];
          queryStringMap.put(key, value);
        }

      }
    }
    return queryStringMap;
  }


  /**
   * Validates the supplied input is a well-formed {@link URI} and, if not,
   * returns the specified default.
   * 
   * @param input
   *            The user input.
   * @param defaultOutput
   *            The default to supply for malformed input.
   * @return The actual {@link URI}.
   * @see #getURI(String)
   */
  public static final String sanitizeUrl(String input, String defaultOutput)
  {
    // Empty input, including null, is returned as given, not replaced by defaultOutput. Only URI
    // syntax is checked, so any parseable scheme or host passes. Parsed input comes back trimmed.
    if (StringUtil.isEmpty(input))
    {
      return input;
    }
    final URI u = getURI(input);
    if (u != null)
    {
      return u.toString();
    }
    return defaultOutput;
  }

  /**
   * Decomposes the provided input into a {@link URI} instance.
   * 
   * @param input
   *            The user input.
   * @return The actual {@link URI}, or null if empty or malformed.
   * @see #sanitizeUrl(String, String)
   */
  public static final URI getURI(String input)
  {
    try
    {
      if (!StringUtil.notEmpty(input))
      {
        return null;
      }
      return new URI(input.trim());
    }
    catch (URISyntaxException e)
    {
      return null;
    }
  }


  /**
   * Gets a URL for a {@link ContentFile} object. 
   * @param request HttpServletRequest
   * @param content Content object
   * @param cf ContentFile object
   * 
   * @return String URL
   */
  public static String getContentFileUrl(HttpServletRequest request, Content content,
      ContentFile cf)
  {
    String strURLToFile = "";
    if (cf.getStorageType() == AbstractContentFile.StorageType.CS)
    {
      String name = cf.getName();
      // For content-system files, text after the last ':' is used unencoded; other names are
      // encoded with slashes kept. The filesystem branch goes through escapeContentFileUrl, so
      // that path must contain "/courses".
      if (name.indexOf(":") >= 0)
      {
        strURLToFile = name.substring(name.lastIndexOf(":") + 1);
      }
      else
      {
        strURLToFile = UrlUtil.encodePathSafeUrl(name);
      }
      strURLToFile = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
          .getRelativeWebDAVURI(strURLToFile);
    }
    else // must be filesystem based
    {
      FileSystemService fss;
      CourseContentFileManager cMgr;
      fss = FileSystemServiceFactory.getInstance();
      cMgr = (CourseContentFileManager) fss.getFileManager(Content.DATA_TYPE);
      try
      {
        strURLToFile = cMgr
            .getWebRootDirectory(Id.generateId(Course.DATA_TYPE, content.getCourseId()
                .toExternalString()), content.getId()) + cf.getName();
      }
      catch (Exception exc)
      {
        throw new NestedRuntimeException("Could not retrieve web root", exc);
      }
      // Append url to content and add session info
      strURLToFile = UrlUtil.escapeContentFileUrl(request, strURLToFile);
    }
    return strURLToFile;
  }


  /**
   * Generate the top frameset refresh URL for a given tab.
   * @param tabTabGroupId
   * @param bottomFrameUrl
   * @return the frameset refresh URL
   */
  public static String getTopFrameRefreshUrl(String tabTabGroupId, String bottomFrameUrl)
  {
    return String.format("/webapps/portal/frameset.jsp?tab_tab_group_id=%s&url=%s", tabTabGroupId,
      bottomFrameUrl);
  }


  /**
   * Generate the fully qualified URL for a full url, to override either
   * one or both of the connection protocol and the host name. Also, 
   * a port number will be added for nondefault port (80 for http
   * and 443 for https).
   * 
   * The path and query string will be added to the full url.
   * 
   * @param - the original full URL that is to be changed
   * @param makeSecure
   *          if false, use HTTP protocol
   *          if true, use HTTPS protocol
   * @return relativePath the full URL
   */
  public static String convertFullUrl(String fullUrl, boolean makeSecure) throws MalformedURLException
  {
    URL url = new URL(fullUrl); // let any thrown exception percolate up
    String result = calculateFullUrl(url.getHost(), makeSecure, url.getPath());
    result = appendQueryParamStringToUrl(result, url.getQuery());
    return result;
  }


  /**
   * Builds a relative path leading from fromPath to toPath, using ".." for each
   * segment of fromPath after their common prefix.
   */
  public static String getRelativePath(String fromPath, String toPath)
  {
    final String fileSep = "/";
    String[] fromSplit = fromPath.split(fileSep);
    String[] toSplit = toPath.split(fileSep);
    int common = 0;

    // Example: from "a/b/c" to "a/d" gives "../../d", because every fromPath segment after the
    // common prefix counts as a directory. Identical paths give "". String.split drops trailing
    // empty strings, so a trailing '/' adds no segment.
    while (common < fromSplit.length && common < toSplit.length
        && fromSplit[common].equals(toSplit[common]))
    {
      common++;
    }

    StringBuilder result = new StringBuilder();

    for (int i = common; i < fromSplit.length; i++)
    {
      result.append("..").append(fileSep);
    }

    for (int i = common; i < toSplit.length; i++)
    {
      if (i == common)
      {
        result.append(toSplit[i]);
      }
      else if (result.length() > 0)
      {
        result.append(fileSep).append(toSplit[i]);
      }
      else
      {
        result.append(toSplit[i]);
      }
    }

    return result.toString();
  }
  
  /**
   * Check if the given url is relative or local to the given host.
   * If it is not local, throw a BbSecurityException.
   * @param host
   * @param url
   * @throws BbSecurityException
   */
  public static void checkIsLocal(final String host, final String url) throws BbSecurityException
  {
    // An empty or null url counts as local and passes.
    if(!isLocal(host, url)) {throw new BbSecurityException();}
  }
  
  /**
   * Check if the given url is relative or local to the given host.
   * @param host
   * @param url
   * @return true if the url is empty, is a relative reference without scheme or authority,
   *         or is an http(s) or scheme-relative url whose host matches, false otherwise
   */
  public static boolean isLocal(final String host, final String url)
  {
    if (StringUtil.notEmpty(url))
    {
      try
      {
        // Format spaces as %20 for URI class
        URI uri = new URI(StringUtil.replace(url, " ", "%20"));
        final String uriHost = uri.getHost();
        final String scheme = uri.getScheme();
        
        if(!StringUtil.notEmpty(uriHost))
        {
          //Host is empty: only a relative reference without scheme or authority is local
          return scheme == null && uri.getRawAuthority() == null && !url.trim().startsWith("//");
        }
        else if(uriHost.equalsIgnoreCase(host)
                && (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)))
        {
          //host matches the given host
          return true;
        }
        //host does not match the given host
        return false;
        
      }
      catch (URISyntaxException e)
      {
        //Can't parse URI, so it is not treated as local
        return false;
      }
    }
    
    //Empty url is local
    return true;
    
  }

}

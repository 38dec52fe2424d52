package blackboard.util;

import blackboard.data.BbFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.CookieUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;

public class RequestUtil
{
  private static final URLCodec URL_CODEC = new URLCodec();

  private static final String STR_LAST_MOD_DATE = "1972.10.11 AD at 20:00:00:00";

  private static final String HEADER_PRAGMA = "Pragma";

  private static final String HEADER_CACHE_CONTROL = "Cache-Control";

  private static final String HEADER_EXPIRES = "Expires";

  private static final String HEADER_ETAG = "ETag";

  private static final String HEADER_LAST_MODIFIED = "Last-Modified";

  private static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";

  private static final String USER_AGENT_HEADER = "User-Agent";

  private static final String XY_DRIVE = "Xythos Drive";

  private static final String XY_DRIVE_NG = "Xythos Drive NG";

  private static Calendar LAST_MOD_DATE = null;

  static
  {
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss:SS");
    try
    {
      fmt.parse(STR_LAST_MOD_DATE);
      LAST_MOD_DATE = fmt.getCalendar();
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("Error parsing date format",exc);
    }
  }

  /**
   * check from the 'User-Agent Header Value' is the request from BB Drive or not.
   *
   * @param   req
   * @return  true, the request is from BB Drive
   *          false otherwise
   */
  public static boolean isRequestFromBbDrive(HttpServletRequest req)
  {
    String userAgent = req.getHeader(USER_AGENT_HEADER);

    if (userAgent != null && (userAgent.startsWith(XY_DRIVE_NG) || userAgent.startsWith(XY_DRIVE)))
      return true;

    return false;
  }


  /**
   * Sets the headers that keep the response from being cached.
   *
   * @param response
   */
  public static void setNoCache(HttpServletResponse response)
  {
    response.setHeader(HEADER_PRAGMA, "no-cache");
    response.setHeader(HEADER_CACHE_CONTROL, "no-cache");
    response.addHeader(HEADER_CACHE_CONTROL, "max-age=0");
    response.addHeader(HEADER_CACHE_CONTROL, "no-store");
    response.addHeader(HEADER_CACHE_CONTROL, "must-revalidate");

    Calendar now = Calendar.getInstance();
    now.add(Calendar.YEAR, -20);
    response.setDateHeader(HEADER_LAST_MODIFIED, now.getTimeInMillis());

    now = Calendar.getInstance();
    now.roll(Calendar.YEAR, -1);
    response.setDateHeader(HEADER_EXPIRES, now.getTimeInMillis());
  }

  public static void setCache(HttpServletResponse response)
  {

    response.setHeader(HEADER_CACHE_CONTROL, "public");

    response.setHeader(HEADER_ETAG, "*bb-cache-1");

    if(LAST_MOD_DATE!=null)
      response.setDateHeader(HEADER_LAST_MODIFIED, LAST_MOD_DATE.getTimeInMillis());

    Calendar now = Calendar.getInstance();
    now.roll(Calendar.YEAR, 1);
    response.setDateHeader(HEADER_EXPIRES, now.getTimeInMillis());
  }

  public static String dumpParameters(HttpServletRequest request)
  {
    Enumeration<String> enumObj = request.getParameterNames();
    StringBuilder sb = new StringBuilder(); ;

    while (enumObj.hasMoreElements())
    {
      String name = enumObj.nextElement();

      sb.append("param name = " + name);
      sb.append(" ");
      sb.append("para value = " + request.getParameter(name));
      sb.append("\r\n");
    }

    return sb.toString();
  }

  public static String dumpHeaders(HttpServletRequest request)
  {
    Enumeration<String> enumObj = request.getHeaderNames();
    StringBuilder sb = new StringBuilder(); ;

    while (enumObj.hasMoreElements())
    {

      String name = enumObj.nextElement();

      sb.append("header name = ");
      sb.append(name);
      sb.append(" ");

      Enumeration<String> enumValues = request.getHeaders(name);

      while (enumValues.hasMoreElements())
      {
        sb.append("header value = ");
        sb.append(enumValues.nextElement());
        sb.append("\r\n");
      }
    }
    return sb.toString();
  }

  public static MultipartRequest createMultipartRequestWrapper(HttpServletRequest request)
  {
    MultipartRequest mr = new MultipartRequest(request);
    Enumeration<String> enumObj = request.getParameterNames();
    while (enumObj.hasMoreElements())
    {
      String name = enumObj.nextElement();
      String[] values = request.getParameterValues(name);
      for (String value : values)
      {
        mr.addParameter(name, value);
      }
    }
    return mr;
  }

  public static String dumpParameters(MultipartRequest request)
  {
    String[] stringParams = request.getParameters();
    String[] fileParams = request.getFileParameters();

    StringBuilder sb = new StringBuilder();
    sb.append("\r\n");

    for (String name : stringParams)
    {
      sb.append("param name = " + name);
      sb.append("\r\n");

      String[] values = request.getParameterValues(name);
      for (String value : values)
      {
        sb.append("\tpara value = " + value);
        sb.append("\r\n");
      }

      sb.append("\r\n");
    }

    sb.append("\r\n\r\n");

    for (String name : fileParams)
    {
      sb.append("param(file) name = " + name);
      sb.append("\r\n");

      File value = request.getFile(name);
      sb.append("\tpara value = " + value);
      sb.append("\r\n");

      sb.append("\r\n");
    }


    return sb.toString();
  }


  public static String getCookie(HttpServletRequest request, String key)
  {

    Cookie cookie = _getCookie(request, key);
    if (cookie == null)
    {
      return null;
    }
    else
    {
      return cookie.getValue();
    }
  }


  public static void setCookie(HttpServletRequest request, HttpServletResponse response, String key, String value)
  {
    Cookie cookie = _getCookie(request, key);
    if (cookie == null)
    {
      cookie = new Cookie(key, value);
    }

    cookie.setValue(value);
    cookie.setPath("/");

    response.addCookie(cookie);
  }

  public static void setCookie(HttpServletRequest request, HttpServletResponse response, String key, String value,
                               boolean secure)
  {
    Cookie cookie = _getCookie(request, key);
    if (cookie == null)
    {
      cookie = new Cookie(key, value);
    }

    cookie.setValue(value);
    cookie.setPath("/");
    cookie.setSecure(secure);

    response.addCookie(cookie);
  }

  private static Cookie _getCookie(HttpServletRequest request, String key)
  {
    Iterator<Cookie> cookies = CookieUtil.getCookies(request, key, true).iterator();
    return cookies.hasNext() ? cookies.next() : null;
  }

  public static boolean fileExists(BbFile file)
  {
    if (null == file.getFile())
    {
      return true;
    }
    return fileExists(file.getFile());
  }

  /**
   * A utility method validated if the file is non-null, exists and is not zero length.
   *
   * @param file File to be checked
   * @return true if non-null, exists, and is non-zero length
   */
  public static boolean fileExists(File file)
  {
    if (file != null && file.exists())
    {
      if (file.length() == 0)
        return false;

      return true;
    }
    return false;
  }



  /**
   * getting a float parameter; 0 if it is missing or not a number
   */
  public static float getFloatParameter(HttpServletRequest request, String name)
  {
    String strParamValue = getStringParameter(request, name, null);
    try
    {
      return strParamValue == null ? 0f : Float.parseFloat(strParamValue);
    }
    catch (NumberFormatException e)
    {
      return 0f;
    }
  }

  private static String doStringParameter(String strParamValue, String defaultVal)
  {
    if (StringUtil.notEmpty(strParamValue) && !"null".equalsIgnoreCase(strParamValue))
    {
      return XSSUtil.filter(strParamValue.trim(), false);
    }
    else
    {
      return defaultVal;
    }
  }

  /**
   * True if the value is null, blank, or the text "null" (which JSON gives for a null value).
   */
  public static boolean isNull(String value)
  {
    return value == null || value.trim().length() == 0 || "null".equals(value);
  }

  public static boolean isNotNull(String value)
  {
    return !isNull(value);
  }

  /**
   * getting string parameter, and the default value is ""
   */
  public static String getStringParameter(HttpServletRequest request, String name)
  {
    return getStringParameter(request, name, "");
  }


  /**
   * getting string parameter, and do trim() and checking empty and filter XSS
   */
  public static String getStringParameter(HttpServletRequest request, String name, String defaultVal)
  {
    String strParamValue = request.getParameter(name);

    return doStringParameter(strParamValue, defaultVal);
  }

  /**
   * getting string parameter, and do trim() and checking empty and filter XSS
   */
  public static String getStringParameter(MultipartRequest request, String name, String defaultVal)
  {
    if (request == null)
    {
      return null;
    }
    String strParamValue = request.getParameter(name);

    return doStringParameter(strParamValue, defaultVal);
  }



  public static Id getIdParameter(HttpServletRequest request, DataType datatype, String key)
  {
    String idStr = request.getParameter(key);

    return Id.toId(datatype, idStr);
  }


  public static String createReturnURI(HttpServletRequest request) throws EncoderException {
    return request.getRequestURI() + createQueryString((Map)request.getParameterMap());
  }

  public static String createQueryString(Map<String,Object> params)
     throws EncoderException
  {
    return createQueryString(params, false);
  }

  /**
   * This creates an HTTP Query string suitable for appending to a base URI, or, in parameter only
   * mode, a query fragment suitable for appending to an existing query.
   *
   * @param params Map of values
   * @param paramOnly boolean indicates that no annoying leading question mark should appear. This is
   *                  useful if this function is being used to build request parameters in combination
   *                  with other functions.
   *
   * @return String, if paramOnly.. a query fragment ala "&a=2&b=3"  or a well-formed url "?a=2&b=3"
   * @throws EncoderException
   */
  private static String createQueryString(Map<String,Object> params, boolean paramOnly)
     throws EncoderException
  {
    if(params.isEmpty()) return "";

    StringBuilder queryString = new StringBuilder("");

    if(!paramOnly)
      queryString.append("?");
    else
      queryString.append("&");

    Iterator<Map.Entry<String,Object>> entries = params.entrySet().iterator();
    while(entries.hasNext())
    {
      Map.Entry<String,Object> entry = entries.next();
      String key = entry.getKey();
      Object value = entry.getValue();

      if(value==null)
      {
        appendQueryParam(queryString, key, "");
      }
      else if(value instanceof String[])
      {
        for (String value2 : (String[]) value)
        {
          appendQueryParam(queryString, key, value2);
        }
      }
      else
      {
        appendQueryParam(queryString, key, value.toString());
      }
    }

    return queryString.toString();
  }

  /**
   * This creates a query string suitable for use as an additional query item.
   * For example, when attached to an existing request, this will string will insert
   * a new parameter into the query string. For use in building HTML links, the responsibility
   * for attaching them to the correct URI rests with the calling function.
   *
   * @param params Map of values
   *
   * @return String, a query fragment ala "&a=2&b=3"
   * @throws EncoderException
   */

  public static String createParamsForQueryString(Map<String,Object> params)
     throws EncoderException
  {
    return createQueryString(params, true);
  }

  /**
   * For use in building HTML links, the responsibility for attaching them to the correct URI rests with the
   * calling function.
   *
   * @param params Map of values
   *
   * @return String, a well-formed query ala "?a=2&b=3"
   */
  public static String createFilteredQueryString(Map<String,String> params, String[] paramsToInclude) {

    return createFilteredQueryString(params, paramsToInclude, false, false);

  }



  /**
   * For use in building HTML links, the responsibility for attaching them to the correct URI rests with the
   * calling function.
   *
   * @param params Map of values
   *
   * @return String, a query fragment ala "a=2&b=3"
   */
  public static String createFilteredParamsForQueryString(Map<String,String> params, String[] paramsToInclude)
  {
    return createFilteredQueryString(params, paramsToInclude, true, false);
  }

  /**
   * @param params
   * @param paramsToInclude
   * @return String - same as createFilteredParamsForQueryString but only the first of several values
   *        of a query parameter is used.
   */
  public static String createCleanFilteredParamsForQueryString(Map<String,String> params, String[] paramsToInclude)
  {
    return createFilteredQueryString(params, paramsToInclude, true, true);
  }


  private static String createFilteredQueryString(Map<String,String> params, String[] paramsToInclude,
                                                  boolean paramsOnly, boolean isFilterDupes)
  {
    try
    {
      List<String> paramList = Arrays.asList(paramsToInclude);

      if(params.isEmpty()) return "";

      StringBuilder queryString = new StringBuilder();

      if(!paramsOnly)
      {
        queryString.append("?");
      }

      Iterator<Map.Entry<String,String>>  entries = params.entrySet().iterator();
      while(entries.hasNext())
      {
        Map.Entry<String,String> entry = entries.next();
        String key = entry.getKey();
        if(paramList.contains( key ))
        {
          Object value = entry.getValue();

          if(value==null)
          {
            appendQueryParam(queryString, key, "");
          }
          else if(value instanceof String[])
          {
            String[] values = (String[]) value;
            if(!isFilterDupes)
            {
              for (String value2 : values)
              {
                appendQueryParam(queryString, key, value2);
              }
            }
            else
            {
              appendQueryParam(queryString, key, values[0]);
            }

          }
          else
          {
            appendQueryParam(queryString, key, value.toString());
          }
        }
      }

      return queryString.toString();
    }
    catch(EncoderException e)
    {
      throw new RuntimeException(e);
    }
  }


  private static void appendQueryParam(StringBuilder queryString, String key, String value)
     throws EncoderException
  {
    if (queryString.length() > 1)
    {
      queryString.append("&");
    }
    queryString.append(URL_CODEC.encode(key));
    queryString.append('=');
    queryString.append(URL_CODEC.encode(value));
    return;
  }


  public static void setDownloadFileHeaders(HttpServletRequest request, HttpServletResponse response, String filename, String contentType)
  {
    if(StringUtil.notEmpty(contentType))
    {
      response.setContentType(contentType);
    }
    response.setHeader(HEADER_CONTENT_DISPOSITION,"attachment; filename=\"" + filename + "\"");

    setCacheHeadersForDownload(request, response);
  }


  /**
   * On secure requests, blanks out any caching headers already set on the response.
   *
   * @param request
   * @param response
   */
  public static void setCacheHeadersForDownload(HttpServletRequest request, HttpServletResponse response)
  {
    if(request.isSecure())
    {
      String[] headersToClear = new String[] {HEADER_PRAGMA, HEADER_CACHE_CONTROL, HEADER_EXPIRES, HEADER_ETAG, HEADER_LAST_MODIFIED};

      for(String header: headersToClear)
      {
        if(response.containsHeader(header))
        {
          response.setHeader(header, "");
        }
      }
    }
  }


  public static void writeJSONResponse(Map<String, String> resultMap, HttpServletResponse response) throws IOException
  {
    response.setContentType("text/x-json");
    response.setCharacterEncoding("UTF-8");

    JSON json = JSONSerializer.toJSON(resultMap);
    json.write( response.getWriter());
  }

}

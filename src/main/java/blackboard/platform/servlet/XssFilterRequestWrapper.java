package blackboard.platform.servlet;

import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wrapper class for {@link HttpServletRequest}s used to provide automatic XSS filtering of un-handled parameters.
 *
 */
public class XssFilterRequestWrapper extends HttpServletRequestWrapper
{

  private static final Pattern PATTERN_HEX_CHARACTERS = Pattern.compile("%[0-9a-fA-F]{2}");
  private static final String UNFILTERED_MULTIPART_ATTRIBUTE = "XssFilterRequestWrapper.unfiltered.multipart.params";
  private static final String MULTIPART_BOUNDARY_DEF = "boundary=";

  private final XssFilterMode _filterMode;
  private final boolean _multipart;
  private final String _multipartBoundary;
  private final Map<String, List<String>> _unfilteredMultipartParameters;

  /**
   * Creates a new wrapper around the given {@link HttpServletRequest}, using the given {@link XssFilterMode} to
   * determine what filtering should be done on the parameters.
   *
   * @param request the {@link HttpServletRequest} to wrap
   * @param filterMode the {@link XssFilterMode} to use for filtering parameters
   */
  public XssFilterRequestWrapper(HttpServletRequest request, XssFilterMode filterMode)
  {
    super(request);
    _filterMode = filterMode;
    String contentType = request.getContentType();
    if(StringUtil.notEmpty(contentType) && contentType.toLowerCase().startsWith("multipart/form-data") &&
       contentType.lastIndexOf(MULTIPART_BOUNDARY_DEF) >= 0)
    {
      _multipart = true;
      _multipartBoundary = "--" + contentType.substring(contentType.lastIndexOf(MULTIPART_BOUNDARY_DEF) +
                                                        MULTIPART_BOUNDARY_DEF.length());
      _unfilteredMultipartParameters = new HashMap<String, List<String>>();
      request.setAttribute(UNFILTERED_MULTIPART_ATTRIBUTE, _unfilteredMultipartParameters);
    }
    else
    {
      _multipart = false;
      _multipartBoundary = null;
      _unfilteredMultipartParameters = null;
    }
  }

  @Override
  public ServletInputStream getInputStream() throws IOException
  {
    final ServletInputStream rawStream = super.getInputStream();
    if(_multipart)
    {
      // We're processing a multipart request, so create a special input stream we can use to limit the amount
      // of data exposed to the web app when it calls the getInputStream() method later
      byte[] boundaryBytes = null;
      try
      {
        boundaryBytes = _multipartBoundary.getBytes("UTF-8");
      }
      catch(UnsupportedEncodingException ex)
      {
        // If the platform doesn't support UTF-8 encoding, just use the platform default
        boundaryBytes = _multipartBoundary.getBytes();
      }

      return new XssFilteredMultipartInputStream(rawStream, boundaryBytes, _unfilteredMultipartParameters, _filterMode);
    }
    else
    {
      // This isn't a multipart request, so just return the raw stream
      return rawStream;
    }
  }

  @Override
  public BufferedReader getReader() throws IOException
  {
    String encoding = getCharacterEncoding();
    return new BufferedReader(encoding != null ? new InputStreamReader(getInputStream(), encoding)
                                               : new InputStreamReader(getInputStream()));
  }

  /**
   * Filters each parameter value in the query string and returns the filtered query string.
   * <br/><br/>
   * This needs to be done to replace the query string (which gets used by all of the servlet wrapper methods) with one
   * that is filtered so that the underlying software for a servlet has access to an unfiltered query string if
   * necessary.
   */
  @Override
  public String getQueryString()
  {
    String result = null;
    String queryString = ((HttpServletRequest) getRequest()).getQueryString();
    if(StringUtil.notEmpty(queryString))
    {
      StringBuilder filteredQueryString = new StringBuilder();
      StringTokenizer tok = new StringTokenizer(queryString, "&", false);
      while(tok.hasMoreElements())
      {
        String param = (String) tok.nextElement();
        String[] parts = param.split("=", 2);
        String name = parts[0];
        String value = "";
        if(parts.length > 1)
        {
          value = parts[1];
        }
        boolean encoded = PATTERN_HEX_CHARACTERS.matcher(value).find();
        if(encoded)
        {
          value = URLUTF8Encoder.encode(_filterMode.filter(URLUTF8Encoder.decode(value)));
        }
        else
        {
          value = _filterMode.filter(value);
        }
        filteredQueryString.append(String.format("%s=%s", name, value));
        if(tok.hasMoreElements())
        {
          filteredQueryString.append('&');
        }
      }
      result = filteredQueryString.toString();
    }
    return result;
  }

  /**
   * Builds up a map of parameter names to filtered values then returns the map.
   * <br/><br/>
   * This needs to be done to replace the parameter map (which gets used by all of the servlet wrapper methods) with one
   * that is filtered so that the underlying software for a servlet has access to an unfiltered parameter map if
   * necessary.
   */
  @Override
  public Map getParameterMap()
  {
    Map<String, String[]> result = new HashMap<String, String[]>();
    Map<String, String[]> parameterMap = getRequest().getParameterMap();
    for(Map.Entry<String, String[]> entry : parameterMap.entrySet())
    {
      String[] filteredValues = new String[entry.getValue().length];
      result.put(entry.getKey(), filteredValues);
      int i=0;
      for(String value : entry.getValue())
      {
        filteredValues[i++] = _filterMode.filter(value);
      }
    }
    return result;
  }

  /**
   * Gets a single parameter value for the given name and filters it.
   */
  @Override
  public String getParameter(String name)
  {
    String result = getRequest().getParameter(name);
    if(result != null)
    {
      result = _filterMode.filter(result);
    }
    return result;
  }

  /**
   * Gets the array of values for a given parameter name and filters them, returning an array of filtered values.
   */
  @Override
  public String[] getParameterValues(String name)
  {
    String[] result = null;
    String[] values = getRequest().getParameterValues(name);
    if(values != null)
    {
      result = new String[values.length];
      for(int i=0; i<result.length; i++)
      {
        result[i] = _filterMode.filter(values[i]);
      }
    }
    return result;
  }

  /**
   * Gets the unfiltered parameter value for the given name from the given {@link HttpServletRequest}.  Calls
   * {@link HttpServletRequest#getParameter(String)} on the original, unwrapped {@link HttpServletRequest} in order
   * to circumvent filtering performed by the system.
   */
  public static String getUnfilteredParameter(HttpServletRequest request, String name)
  {
    HttpServletRequest realRequest = getUnfilteredRequest(request);
    @SuppressWarnings("unchecked")
    Map<String, List<String>> multipartParams =
            (Map<String, List<String>>) request.getAttribute(UNFILTERED_MULTIPART_ATTRIBUTE);
    String result = null;
    if(multipartParams != null)
    {
      List<String> values = multipartParams.get(name);
      if(values != null && !values.isEmpty())
      {
        // If this is a multi-part request and we have unfiltered values for the given name, peel off the first one
        // and return it
        result = values.get(0);
      }
    }

    if(result == null)
    {
      // If the multi-part hasn't been parsed, wasn't a multi-part, or it didn't contain a matching parameter, return
      // the parameter from the raw request
      result = realRequest.getParameter(name);
    }

    return result;
  }

  /**
   * Gets the array of unfiltered parameter values for the given name from the given {@link HttpServletRequest}.  Calls
   * {@link HttpServletRequest#getParameterValues(String)} on the original, unwrapped {@link HttpServletRequest} in
   * order to circumvent filtering performed by the system.
   */
  public static String[] getUnfilteredParameterValues(HttpServletRequest request, String name)
  {
    HttpServletRequest realRequest = getUnfilteredRequest(request);
    @SuppressWarnings("unchecked")
    Map<String, List<String>> multipartParams =
            (Map<String, List<String>>) request.getAttribute(UNFILTERED_MULTIPART_ATTRIBUTE);
    String[] result = null;
    if(multipartParams != null)
    {
      List<String> values = multipartParams.get(name);
      if(values != null && !values.isEmpty())
      {
        // If this is a multi-part request and we have unfiltered values for the given name, return all of them
        result = values.toArray(new String[values.size()]);
      }
    }

    if(result == null)
    {
      // If the multi-part hasn't been parsed, wasn't a multi-part, or it didn't contain a matching parameter, return
      // the parameter from the raw request
      result = realRequest.getParameterValues(name);
    }

    return result;
  }

  /**
   * Finds the original, unwrapped {@link HttpServletRequest} in the given request.
   */
  private static HttpServletRequest getUnfilteredRequest(HttpServletRequest request)
  {
    ServletRequest orig = request;
    ServletRequest result;
    for(result = request; result != null; result = ((ServletRequestWrapper) result).getRequest())
    {
      if(!(result instanceof HttpServletRequestWrapper))
      {
        // No XSS filter wrapper in the chain, so the given request is used as is
        result = orig;
        break;
      }
      if(result instanceof XssFilterRequestWrapper)
      {
        result = ((XssFilterRequestWrapper) result).getRequest();
        break;
      }
    }

    return (HttpServletRequest) result;
  }

}

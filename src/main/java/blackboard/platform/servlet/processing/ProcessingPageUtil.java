package blackboard.platform.servlet.processing;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.impl.services.task.AsyncTask;
import blackboard.platform.servlet.InlineReceiptUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Utility methods to support the processing page
 */
public class ProcessingPageUtil
{
  private static final long serialVersionUID = 1L;

  public static final String ENCODING = "UTF-8";

  public static byte[] sendAsyncPageRequest(ProcessingRequestResponseWrapper wrapper, String newCmd)
  {
    // Reposts the saved request to its own URI with the action parameter set to newCmd, and
    // returns the raw response body.
    HttpClient client = new HttpClient();

    client.getHostConfiguration().setHost(wrapper.getHost(), wrapper.getPort(), wrapper.getProtocol());
    PostMethod httpPost = new PostMethod(wrapper.getContextPath());

    client.getParams().setCookiePolicy("compatibility");

    // enable the expect-continue handshake for the post
    httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", true);

    // copy the wrapper's params, replacing the action parameter's value with newCmd
    int mapsize = wrapper.getParamsIn().size();
    Iterator<Map.Entry<String, Object>> keyValuePairs = wrapper.getParamsIn().entrySet().iterator();
    Map.Entry<String, Object> entry;
    List<NameValuePair> paramList = new ArrayList<NameValuePair>();

    // flag to let us know if our action parameter was found amongst the request params
    String parameter = wrapper.getActionParameter();
    boolean paramFound = false;
    // The loop runs mapsize times over the entry iterator, so the params map must not change while
    // it runs.
    for (int i = 0; i < mapsize; i++)
    {
      entry = keyValuePairs.next();
      String key = entry.getKey();
      // Multi-valued params may arrive as String[] and are posted as one pair per value.
      Object value = entry.getValue();

      // A null action parameter throws here; the wrapper starts it as "".
      if (parameter.equals(key))
      {
        paramFound = true;
        paramList.add(new NameValuePair(key, newCmd));
      }
      else if (value instanceof String[])
      {
        for (String v : (String[]) value)
        {
          paramList.add(new NameValuePair(key, v));
        }
      }
      else
      {
        paramList.add(new NameValuePair(key, (String) value));
      }
    }

    // the action parameter was not among the params, so add it
    if (!paramFound)
    {
      paramList.add(new NameValuePair(parameter, newCmd));
    }

    for (NameValuePair nvp : paramList)
    {
      httpPost.addParameter(nvp);
    }

    // add the receipt options as params
    List<NameValuePair> receiptParams = InlineReceiptUtil.getUrlParamsFromReceiptOptions(wrapper.getReceiptOptions());
    for (NameValuePair param : receiptParams)
    {
      httpPost.addParameter(param);
    }

    // pass on the user's original cookies, except JSESSIONID
    httpPost.addRequestHeader("Cookie", ProcessingPageUtil.getCookieString(wrapper.getCookies()));

    byte[] retBytes = null;

    try
    {
      int statusCode = client.executeMethod(httpPost);

      if (statusCode != HttpStatus.SC_OK)
      {
        // Any status other than 200 fails the call, redirects included.
        throw new RuntimeException("Method failed: " + httpPost.getStatusLine(), new Exception());
      }

      // valid response has a body
      retBytes = httpPost.getResponseBody();
    }
    catch (Exception httpe)
    {
      // Any failure, the status check included, reaches the caller wrapped in a RuntimeException,
      // and the finally block still releases the connection.
      throw new RuntimeException(httpe);
    }
    finally
    {
      // always release the connection
      httpPost.releaseConnection();
    }

    return retBytes;
  }
  /**
   * Passing -1 as the initial delay leaves initWaitSeconds unset on the request.
   */
  public static void sendPleaseWaitRequest(
      AsyncTask task,
      int delaySeconds,
      HttpServletRequest request,
      HttpServletResponse response,
      ServletContext sc,
      ProcessingRequestResponseWrapper wrapper)
    throws Exception
  {
    // use all defaults on this version of convenience layer
    sendPleaseWaitRequest(task, -1, delaySeconds, request, response, sc, wrapper, true);
  }
   
  public static void sendPleaseWaitRequest(
      AsyncTask task,
      int delaySeconds,
      HttpServletRequest request,
      HttpServletResponse response,
      ServletContext sc,
      ProcessingRequestResponseWrapper wrapper,
      boolean convert)
    throws Exception
  {
    // use all defaults on this version of convenience layer
    sendPleaseWaitRequest(task, -1, delaySeconds, request, response, sc, wrapper, convert);
  }
  /**
   * 
   * @param task The task to run.
   * @param delaySeconds The delay in seconds passed on to the processing page.
   * @param alwaysShowPleaseWait If true the initial wait is left unset, otherwise it is 0.
   * @param request The current request.
   * @param response The current response.
   * @param sc The servlet context.
   * @param wrapper The request data wrapper.
   * @param convert Whether array params are converted to comma-separated strings.
   * @throws Exception
   */
  public static void sendPleaseWaitRequest(
      AsyncTask task,
      int delaySeconds,
      boolean alwaysShowPleaseWait,
      HttpServletRequest request,
      HttpServletResponse response,
      ServletContext sc,
      ProcessingRequestResponseWrapper wrapper,
      boolean convert)
    throws Exception
  {
    // -1 falls below the check in the overload it calls, so initWaitSeconds is not set; 0 shows
    // the wait page with no initial delay.
    int initDelaySeconds = alwaysShowPleaseWait ? -1 : 0;

    sendPleaseWaitRequest(task, initDelaySeconds, delaySeconds, request, response, sc, wrapper, convert);
  }

  /**
   * 
   * @param task The task to run.
   * @param initDelaySeconds The initial wait in seconds; a negative value leaves it unset.
   * @param deltaDelaySeconds The delay in seconds passed on to the processing page.
   * @param request The current request.
   * @param response The current response.
   * @param sc The servlet context.
   * @param wrapper The request data wrapper.
   * @param convert Whether array params are converted to comma-separated strings.
   * @throws Exception
   */
  public static void sendPleaseWaitRequest(
      AsyncTask task,
      int initDelaySeconds,
      int deltaDelaySeconds,
      HttpServletRequest request,
      HttpServletResponse response,
      ServletContext sc,
      ProcessingRequestResponseWrapper wrapper,
      boolean convert)
    throws Exception
  {
    // marshall the parameters
    Map<String,Object> params = marshallParams(request, wrapper);

    // convert params to comma-separated values if needed
    if (convert)
    {
      // Joining happens before the map is saved, so later consumers such as sendAsyncPageRequest
      // see only strings.
      params = convertToCommaSeparatedValues(params);
    }

    // save params in the wrapper
    wrapper.setParamsIn(params);

    // The task is queued before forwarding, so it may already be running when the wait page
    // renders.
    Future<?> f = LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(task);
    String product = wrapper.getProduct().name();

    // select image name based on product
    String imgFileName =
      "/images/ci/misc/progress/" + ProcessingRequestResponseWrapper.Product.valueOf(product).getImageName();

    request.setAttribute("imgFileName", imgFileName);
    // Negative means unset; 0 and up are passed through.
    if (initDelaySeconds >= 0)
    {
      request.setAttribute("initWaitSeconds", initDelaySeconds);
    }
    request.setAttribute("delaySeconds", deltaDelaySeconds);
    // The task id is the future's hash code, which need not be unique across tasks.
    request.setAttribute("taskId", Integer.toString(f.hashCode()));
    request.setAttribute("paramMap", params);
    request.setAttribute("prodName", product);

    // forward to the task response page
    ServletContext appContext = sc.getContext("/webapps/blackboard");
    // The forward goes through a different web app, so cross-context dispatch has to be enabled
    // for getContext to return it.
    RequestDispatcher rd = appContext.getRequestDispatcher("/taskResponse");
    rd.forward(request, response);
  }

  // inspect the params supplied and see if any of them are array, and if so change them to comma-separated strings
  private static Map<String,Object> convertToCommaSeparatedValues(Map<String,Object> paramMap)
  {
    String param = "";
    String value = "";

    int mapsize = paramMap.size();

    Iterator<Map.Entry<String, Object>> keyValuePairs = paramMap.entrySet().iterator();
    Map.Entry<String, Object> entry;

    for (int i = 0; i < mapsize; i++)
    {
      entry = keyValuePairs.next();
      param = entry.getKey();

      // skip control params
      if (param.equalsIgnoreCase("taskId") || param.equalsIgnoreCase("delaySeconds") ||
          param.equalsIgnoreCase("prodName"))
      {
        continue;
      }

      if (entry.getValue() instanceof String)
      {
        value = (String) entry.getValue();
      }
      else if (entry.getValue() instanceof String[])
      {
        String[] values = (String[]) entry.getValue();

        value = "";

        // Array {"a","b","c"} becomes "a,b,c"; an empty array becomes "".
        for (int j = 0; j < values.length; j++)
        {
          value += values[j];

          if (j != values.length - 1)
          {
            value += ",";
          }
        }
      }
      // Values that are neither String nor String[] take the last value set in the loop; for the
      // first such entry that is "".
      entry.setValue(value);
    }
    return paramMap;
  }

  /**
   * Single values stay Strings and repeated params stay String[]; with a wrapper, the action
   * parameter's value becomes the wrapper's new action.
   */
  public static Map<String,Object> marshallParams(HttpServletRequest request,
      ProcessingRequestResponseWrapper wrapper)
  {
    Enumeration<String> paramNames = request.getParameterNames();
    Map<String,Object> paramMap = new HashMap<String,Object>();

    while (paramNames.hasMoreElements())
    {
      String key = paramNames.nextElement();

      if (request.getParameter(key) != null)
      {
        if (wrapper != null)
        {
          if (key.equals(wrapper.getActionParameter()))
          {
            paramMap.put(key, wrapper.getNewAction());
            continue;
          }
          else if (request.getParameterValues(key).length > 1)
          {
            paramMap.put(key, request.getParameterValues(key));
            continue;
          }
          paramMap.put(key, request.getParameter(key));
        }
        else
        {
          if (request.getParameterValues(key).length > 1)
          {
            paramMap.put(key, request.getParameterValues(key));
            continue;
          }
          paramMap.put(key, request.getParameter(key));
        }
      }
    }
    return paramMap;
  }

  public static String getCookieString(Cookie[] cookies)
  {
    StringBuffer sb = new StringBuffer();

    // JSESSIONID is left out
    for (int i = 0; i < cookies.length; i++)
    {
      // The session cookie is left out of the cookie header for the reposted request.
      if (!cookies[i].getName().equals("JSESSIONID"))
      {
        // A separator goes before every cookie after the first one written.
        if (sb.length() > 0)
        {
          sb.append("; ");
        }

        sb.append(cookies[i].getName() + "=" + cookies[i].getValue());
      }
    }

    return sb.toString();
  }

  // convert servlet cookies to commons httpclient cookies
  public static org.apache.commons.httpclient.Cookie[] translateCookies(Cookie[] cookies)
  {
    org.apache.commons.httpclient.Cookie[] commonsCookies =
      new org.apache.commons.httpclient.Cookie[cookies.length];

    // Every field is copied one for one; max-age is not.
    for (int i = 0; i < cookies.length; i++)
    {
      org.apache.commons.httpclient.Cookie currCookie = new org.apache.commons.httpclient.Cookie();
      currCookie.setName(cookies[i].getName());
      currCookie.setValue(cookies[i].getValue());
      currCookie.setPath(cookies[i].getPath());
      currCookie.setSecure(cookies[i].getSecure());
      currCookie.setComment(cookies[i].getComment());
      currCookie.setDomain(cookies[i].getDomain());
      currCookie.setVersion(cookies[i].getVersion());

      commonsCookies[i] = currCookie;
    }
    return commonsCookies;
  }

  // this method harvests the request params and attributes from an incoming request
  // and puts them in our custom convenience wrapper object for re-use in the dispatched
  // long-running-task or async request.
  public static ProcessingRequestResponseWrapper pullRequestData(HttpServletRequest request)
  {
    ProcessingRequestResponseWrapper wrapper = new ProcessingRequestResponseWrapper();

    // copy any request attributes into the wrapper
    Enumeration<?> attrNames = request.getAttributeNames();
    Map<String,Object> attrMap = wrapper.getAttributesIn();

    if (attrMap == null)
    {
      attrMap = new HashMap<String,Object>();
    }

    while (attrNames.hasMoreElements())
    {
      try
      {
        // An attribute name that is not a String fails the cast and is skipped after its stack
        // trace is printed.
        String key = (String) attrNames.nextElement();
        if (request.getAttribute(key) != null)
        {
          attrMap.put(key, request.getAttribute(key));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    wrapper.setAttributesIn(attrMap);

    Enumeration<String> paramNames = request.getParameterNames();
    Map<String,Object> paramMap = wrapper.getParamsIn();

    if (paramMap == null)
    {
      paramMap = new HashMap<String,Object>();
    }

    while (paramNames.hasMoreElements())
    {
      String key = paramNames.nextElement();

      if (request.getParameter(key) != null)
      {
        // The action parameter of a new wrapper is "", so no request param is replaced here unless
        // the name is set beforehand.
        if (key.equals(wrapper.getActionParameter()))
        {
          // the action parameter gets the new action
          paramMap.put(key, wrapper.getNewAction());
          continue;
        }
        else if (request.getParameterValues(key).length > 1)
        {
          // multi-valued params are kept as String arrays
          paramMap.put(key, request.getParameterValues(key));
          continue;
        }
        paramMap.put(key, request.getParameter(key));
      }
    }

    wrapper.setParamsIn(paramMap);
    wrapper.setCookies(request.getCookies());
    wrapper.setPort(request.getLocalPort());
    // The protocol follows whether the incoming request was secure.
    wrapper.setProtocol(request.isSecure() ? "https" : "http");

    // The request URI, path and all, is stored as the context path and is the target of the later
    // repost.
    String reqPath = request.getRequestURI();
    String hostName = request.getLocalName();
    wrapper.setHost(hostName);
    wrapper.setContextPath(reqPath);

    ContextManager ctxMgr = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

    // set up a context for the request and keep it in the wrapper
    Context ctx = ctxMgr.setContext(request);
    wrapper.setUserCtx(ctx);

    return wrapper;
  }

  public static void addRequestAttributesFromWrapper(
      HttpServletRequest request, ProcessingRequestResponseWrapper wrapper)
  {
    Map<String, Object> map = wrapper.getAttributesIn();
    Object value;
    String currentKey;
    if (map != null)
    {
      // Attributes go back in key order of the map; a null value removes that attribute from the
      // request.
      Set<String> set = map.keySet();
      Iterator<String> iter = set.iterator();
      while (iter.hasNext())
      {
        currentKey = iter.next();
        value = map.get(currentKey);
        request.setAttribute(currentKey.toString(), value);
      }
    }
  }
}

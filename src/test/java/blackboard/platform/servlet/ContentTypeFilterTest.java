/*
 * Tests ContentTypeFilter without a servlet container by passing it dynamic proxies: a filter
 * config whose servlet context answers one fixed MIME type, a request that answers one URI, and a
 * response that records every setter call. Each case then checks that the chain got the very
 * request object the filter was given, and whether the filter set the response's content type.
 */
package blackboard.platform.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class ContentTypeFilterTest
{
  /** Answers the calls the filter makes; records what the response was given. */
  @SuppressWarnings("unchecked")
  private static <T> T fake(Class<T> type, Map<String, Object> answers)
  {
    // Any method whose name starts with "set" stores its first argument under the method name, so
    // the test can read back, for example, "setContentType". Any other method returns the answer
    // stored under its name, or null if there is none.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
      if (method.getName().startsWith("set"))
      {
        answers.put(method.getName(), args[0]);
        return null;
      }
      return answers.get(method.getName());
    });
  }

  /**
   * Returns the response's recorded setter calls, so a missing "setContentType" entry means the
   * filter left the type alone.
   */
  private static Map<String, Object> filter(String uri, String knownMimeType) throws Exception
  {
    Map<String, Object> context = new HashMap<String, Object>();
    // The fake context gives this answer whatever file name it is asked about.
    context.put("getMimeType", knownMimeType);
    Map<String, Object> config = new HashMap<String, Object>();
    config.put("getServletContext", fake(ServletContext.class, context));
    Map<String, Object> request = new HashMap<String, Object>();
    request.put("getRequestURI", uri);
    Map<String, Object> response = new HashMap<String, Object>();
    Map<String, Object> chain = new HashMap<String, Object>();

    ContentTypeFilter filter = new ContentTypeFilter();
    filter.init(fake(FilterConfig.class, config));
    HttpServletRequest req = fake(HttpServletRequest.class, request);
    FilterChain next = (r, s) -> chain.put("passed", r);
    filter.doFilter(req, fake(HttpServletResponse.class, response), next);
    // assertSame checks that the filter forwards the original request object itself, not a wrapper
    // or a copy.
    assertSame(req, chain.get("passed"));
    return response;
  }

  @Test
  void anUnknownTypeIsSentAsOctetStream() throws Exception
  {
    assertEquals("application/octet-stream", filter("/files/data.unknownext", null).get("setContentType"));
    // A null answer and an empty answer both count as an unknown type.
    assertEquals("application/octet-stream", filter("/files/data.unknownext", "").get("setContentType"));
  }

  @Test
  void aKnownTypeIsLeftToTheServlet() throws Exception
  {
    assertNull(filter("/files/page.html", "text/html").get("setContentType"));
  }

  @Test
  void aRequestThatIsNotHttpPassesUnchanged() throws Exception
  {
    Map<String, Object> response = new HashMap<String, Object>();
    Map<String, Object> chain = new HashMap<String, Object>();
    ContentTypeFilter filter = new ContentTypeFilter();
    // With an empty config, getServletContext returns null.
    filter.init(fake(FilterConfig.class, new HashMap<String, Object>()));
    // A plain ServletRequest, not an HttpServletRequest, so the filter has no URI it can read.
    ServletRequest req = fake(ServletRequest.class, new HashMap<String, Object>());
    filter.doFilter(req, fake(HttpServletResponse.class, response), (r, s) -> chain.put("passed", r));
    assertSame(req, chain.get("passed"));
    assertNull(response.get("setContentType"));
  }
}

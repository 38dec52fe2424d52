package blackboard.platform.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import blackboard.test.TestPlatform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The global XSS filter of request parameters, with the installation's settings (filter on, mode
 * FilterAllHtml) and the regex filter registered at the core's xssFilter extension point.
 */
class XssFilterJobsTest
{
  @BeforeAll
  static void start() throws Exception
  {
    TestPlatform.start();
  }

  @SuppressWarnings("unchecked")
  private static <T> T fake(Class<T> type, Map<String, Object> answers)
  {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                                      (proxy, method, args) -> answers.get(method.getName()));
  }

  /**
   * The test platform's command-line access manager grants every entitlement, trusted content
   * included, so the filter lowers FilterAllHtml to FilterDangerousHtml for this caller.
   */
  @Test
  void aParameterIsFiltered() throws Exception
  {
    Map<String, Object> request = new HashMap<String, Object>();
    request.put("getRequestURI", "/webapps/blackboard/execute/courseMain");
    request.put("getParameter", "<script>alert(1)</script>x");
    Map<String, ServletRequest> passed = new HashMap<String, ServletRequest>();

    XssServletFilter filter = new XssServletFilter();
    filter.init(null);
    filter.doFilter(fake(HttpServletRequest.class, request), fake(HttpServletResponse.class, new HashMap<String, Object>()),
                    (r, s) -> passed.put("request", r));

    assertTrue(passed.get("request") instanceof XssFilterRequestWrapper);
    assertEquals("alert(1)x", passed.get("request").getParameter("p"));
    assertEquals("&lt;script&gt;alert(1)&lt;/script&gt;x", XssFilterMode.FilterAllHtml.filter("<script>alert(1)</script>x"));
  }

  /**
   * A multipart body whose last field is longer than the stream's 10240-byte buffer and that ends
   * right after the closing boundary reaches the web app whole, whichever read method it uses.
   */
  @Test
  void aLongLastMultipartFieldIsPassedOnWhole() throws Exception
  {
    StringBuilder value = new StringBuilder();
    for (int i = 0; i < 12000; i++)
    {
      value.append('a');
    }
    String body = "--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\n" + value + "\r\n--XyZ--";
    for (boolean byteByByte : new boolean[] { false, true })
    {
      ByteArrayInputStream raw = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
      Map<String, Object> request = new HashMap<String, Object>();
      request.put("getContentType", "multipart/form-data; boundary=XyZ");
      request.put("getInputStream", new ServletInputStream()
      {
        @Override
        public int read()
        {
          return raw.read();
        }
      });
      InputStream in = new XssFilterRequestWrapper(fake(HttpServletRequest.class, request), XssFilterMode.FilterAllHtml)
          .getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (byteByByte)
      {
        for (int b = in.read(); b >= 0; b = in.read())
        {
          out.write(b);
        }
      }
      else
      {
        out.write(in.readAllBytes());
      }
      assertEquals(body, out.toString("UTF-8"));
    }
  }

  @Test
  void dangerousHtmlIsRemovedAndTheRestKept()
  {
    assertEquals("<b>bold</b>alert(1)",
                 XssFilterMode.FilterDangerousHtml.filter("<b onclick=\"steal()\">bold</b><script>alert(1)</script>"));
    assertEquals("<a href=\"\">x</a>", XssFilterMode.FilterDangerousHtml.filter("<a href=\"java&#115;cript:alert(1)\">x</a>"));
  }
}

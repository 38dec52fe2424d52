/*
 * Runs a servlet or JSP through a request dispatcher and returns what it wrote as bytes, without
 * sending that output to the client. capture picks a dispatcher, forwards the request to a
 * JspResponseWrapper, flushes the wrapper's writer and reads its in-memory buffer. The wrapper
 * keeps all body output in a CapturedServletOutputStream and turns the response-changing calls it
 * overrides into no-ops.
 */
package blackboard.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ServletForwardCapture {
  ServletContext _ctx;

  HttpServletRequest _req;

  HttpServletResponse _res;

  public ServletForwardCapture(HttpServletRequest req, HttpServletResponse res) {
    _ctx = null;
    _req = req;
    _res = res;
  }

  public ServletForwardCapture(ServletContext ctx, HttpServletRequest req, HttpServletResponse res) {
    _ctx = ctx;
    _req = req;
    _res = res;
  }

  /**
   * The ServletException from forward propagates unchanged, while an IOException is wrapped in a
   * RuntimeException, so callers only declare the servlet exception.
   */
  public byte[] capture(String pathToCapture) throws ServletException {
    // get the requested RequestDispatcher
    RequestDispatcher rd = getRequestDispatcher(pathToCapture);

    // create a new response wrapper and dispatch the JSP
    JspResponseWrapper responseWrapper = new JspResponseWrapper(_res);
    try {
      rd.forward(_req, responseWrapper);
    } catch (IOException e) {
      throw new RuntimeException("could not capture output from " + pathToCapture, e);
    }

    // return the output byte array
    responseWrapper.flushBuffer();
    return (responseWrapper.getOutputBytes());
  }

  private RequestDispatcher getRequestDispatcher(String pathToCapture) {
    // With no ServletContext, the request resolves the path, so it may be relative to the current
    // request; the context form needs a path starting with "/".
    if (_ctx == null)
      return (_req.getRequestDispatcher(pathToCapture));
    else
      return (_ctx.getRequestDispatcher(pathToCapture));
  }

  static class JspResponseWrapper extends HttpServletResponseWrapper {
    String contentType = null;

    /**
     * Reported encoding starts as UTF-8 to match the writer; setCharacterEncoding changes only
     * this reported value, not how getWriter encodes.
     */
    String characterEncoding = "UTF-8";

    CapturedServletOutputStream outputStream = null;
    PrintWriter outputWriter = null;

    public JspResponseWrapper(HttpServletResponse response) {
      super(response);
      outputStream = new CapturedServletOutputStream();
      // Text from getWriter is always encoded as UTF-8 into the same buffer that getOutputStream
      // exposes.
      outputWriter = new PrintWriter(new OutputStreamWriter(outputStream, Charset.forName("UTF-8")));
    }

    public void setContentType(String type) {
      contentType = type;
    }

    public String getContentType() {
      return (contentType);
    }

    public String getCharacterEncoding() {
      return (characterEncoding);
    }

    public void setCharacterEncoding(String encoding) {
      characterEncoding = encoding;
    }

    public PrintWriter getWriter() {
      return (outputWriter);
    }

    public ServletOutputStream getOutputStream() {
      return (outputStream);
    }

    public String getOutput() {
      String output = null;
      try {
        output = new String(outputStream.getBytes(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // do nothing...UTF-8 is always supported
      }
      return (output);
    }

    public byte[] getOutputBytes() {
      return (outputStream.getBytes());
    }

    /**
     * These overrides from here through resetBuffer do nothing, so status, headers, cookies,
     * locale, buffer size, redirects and errors set by the target never reach the wrapped
     * response, and reset leaves captured bytes in place.
     */
    public void sendError() {
    }

    public void sendError(int status) {
    }

    public void sendError(int status, String message) {
    }

    public void sendRedirect(String location) {
    }

    public void setStatus(int status, String message) {
    }

    public void setDateHeader(String name, long date) {
    }

    public void setHeader(String name, String value) {
    }

    public void setBufferSize(int size) {
    }

    public void setIntHeader(String name, int value) {
    }

    public void setLocale(Locale locale) {
    }

    public void setStatus(int status) {
    }

    public void addDateHeader(String name, long date) {
    }

    public void addHeader(String name, String value) {
    }

    public void addCookie(Cookie cookie) {
    }

    public void addIntHeader(String name, int value) {
    }

    public void reset() {
    }

    public void resetBuffer() {
    }

    public void flushBuffer() {
      outputWriter.flush();
    }

    static class CapturedServletOutputStream extends ServletOutputStream {
      /**
       * Grows without limit; bulk writes from the base class arrive here one byte at a time
       * through write(int).
       */
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      public void write(int b) {
        buffer.write(b);
      }

      public byte[] getBytes() {
        return (buffer.toByteArray());
      }

      public void flush() throws IOException {
        buffer.flush();
      }

    }

  }

}

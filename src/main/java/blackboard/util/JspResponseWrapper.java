package blackboard.util;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper that captures the written output instead of sending it to the client.
 */
class JspResponseWrapper
    extends HttpServletResponseWrapper
{
  /************************************************************************************
   * INSTANCE VARIABLES
  ************************************************************************************/

  String contentType = null;

  String characterEncoding = "UTF-8";

  ServletForwardCapture.JspResponseWrapper.CapturedServletOutputStream outputStream = null;

  PrintWriter outputWriter = null;

  /************************************************************************************
   * CONSTRUCTOR(S)
  ************************************************************************************/

  /***
   * Constructs a new JspResponseWrapper with the provided HttpServletResponse.
   * 
   * @param toWrap HttpServletResponse to wrap
   */
  public JspResponseWrapper(HttpServletResponse toWrap)
  {
    super(toWrap);
    this.outputStream = new ServletForwardCapture.JspResponseWrapper.CapturedServletOutputStream();
    this.outputWriter = new PrintWriter(new OutputStreamWriter(outputStream, Charset.forName("UTF-8")));
  }

  /************************************************************************************
   * ACCESSOR(S)
  ************************************************************************************/

  /***
   * Stores the content type of the response; it is not passed on to the wrapped response.
   * @param contentType a <code>String</code> specifying the MIME type of the content
   */
  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  /***
   * @return the stored content type.
   */
  public String getContentType()
  {
    return this.contentType;
  }

  /***
   * @return Character encoding.
   */
  public String getCharacterEncoding()
  {
    return characterEncoding;
  }

  /***
   * @param characterEncoding Character encoding.
   */
  public void setCharacterEncoding(String characterEncoding)
  {
    this.characterEncoding = characterEncoding;
  }

  /***
   * Gets the captured PrintWriter output stream.
   * @see javax.servlet.ServletResponse#getWriter()
   */
  public PrintWriter getWriter()
  {
    return this.outputWriter;
  }

  /***
   * Gets the captured ServletOutputStream.
   * @see javax.servlet.ServletResponse#getOutputStream()
   */
  public ServletOutputStream getOutputStream()
  {
    return this.outputStream;
  }

  /***
   * Converts the captured output stream into a String and returns this String.
   * @return Output stream.
   */
  public String getOutput()
  {
    String chunk = null;

    try
    {
      chunk = new String(outputStream.getBytes(), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      /* Do nothing, return null. */
    }
    return chunk;
  }

  /***
   * Gets the captured output bytes.
   * @return Output stream bytes.
   */
  public byte[] getOutputBytes()
  {
    return outputStream.getBytes();
  }

  /************************************************************************************
   * The following methods intercept the ServletResponse or HttpServletResponse calls to
   * prevent mischief and ensure that output has not been prematurely flushed/committed. If
   * they are enabled, they will interfere and can cause the HTML content to be overwritten
   * or interfered with.
  ************************************************************************************/

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void sendError()
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void sendError(int i)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void sendError(int i, String string)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void sendRedirect(String string)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void setStatus(int i, String string)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void setDateHeader(String string, long l)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void setHeader(String string, String string1)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void setBufferSize(int i)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void setIntHeader(String string, int i)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void setLocale(Locale locale)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void setStatus(int i)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void addDateHeader(String string, long l)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void addHeader(String string, String string1)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void addCookie(Cookie cookie)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void addIntHeader(String string, int i)
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void reset()
  {
  }

  /***
   * This method is disabled so that it is not called to prematurely flush content and
   * interfere with output.
   */
  public void resetBuffer()
  {
  }

  /***
   * This methods is implemented to just flush the writer -- not the response output
   * stream.
   * @see java.io.PrintWriter#flush()
   */
  public void flushBuffer()
  {
    this.outputWriter.flush();
  }
}

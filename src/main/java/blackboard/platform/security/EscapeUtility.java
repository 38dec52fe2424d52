package blackboard.platform.security;

import blackboard.util.Escape;

import org.apache.commons.lang.StringEscapeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Escapes text for output and undoes the escaping that input filtering applied to text.
 */
public class EscapeUtility
{
  /**
   * Escapes the HTML special characters of the text, so that "&lt;" is not read as a tag.
   */
  public static String escapeForHTML(String text)
  {
    return Escape.escape(text, "UTF-8", Escape.ESC_HTML);
  }

  /**
   * Undoes HTML entity escaping of the text.
   * @param unicode also decode %u unicode escapes first
   * @param uri also decode URI (percent) escapes first
   */
  public static String unescape(String text, boolean unicode, boolean uri)
  {
    if (text == null)
    {
      return null;
    }
    String result = text;
    if (unicode)
    {
      result = Escape.unescape(result, Escape.ESC_UNICODE);
    }
    if (uri)
    {
      try
      {
        result = URLDecoder.decode(result, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new IllegalStateException(e);
      }
    }
    return StringEscapeUtils.unescapeHtml(result);
  }
}

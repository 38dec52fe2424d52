package blackboard.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLUTF8Encoder {

  /**
   * Encodes a UTF-8 string for inclusion as a query parameter or part of a URL.
   *
   * @param s The string to encode
   * @return url-encoded string using the UTF-8 charset.
   * @throws RuntimeException if UTF-8 is not supported.
   */
  public static String encode(String s) {
    if (null == s) return null;
    try {
        return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
        throw new RuntimeException("UTF-8 not supported", e);
    }
  }

  /**
   * Encodes a UTF-8 string for inclusion in a URL path (not a query parameter),
   * with special URI rules applied as specified by the {@link Option option flags} passed.
   *
   * By default "/" and "#" are encoded like any other reserved character; use the
   * {@link Option options} flags passed along with the string to leave them as they are
   * or to encode spaces as "%20".
   *
   * @param s The string to encode
   * @param options an array of {@link Option}s passed in to override the default encoding behavior.
   * @return url-encoded string using the UTF-8 charset.
   * @throws RuntimeException if UTF-8 is not supported.
   */
  public static String encode(String s, Option... options) {
    String encoded = encode(s);
    // A null array skips the options; a null element in it throws NullPointerException on the
    // equals call.
    if (null == options || null == encoded) {
      return encoded;
    }
    StringBuilder result = new StringBuilder(encoded);

    for (Option option : options) {
      // Each option rewrites the whole encoded string, so repeated options only repeat the same
      // replacement.
      if (option.equals(Option.SKIP_SLASH)) {
        StringUtil.replace(result, "%2F", "/");
      } else if (option.equals(Option.SKIP_HASH)) {
        StringUtil.replace(result, "%23", "#");
      } else if (option.equals(Option.ALTERNATE_SPACE)) {
        // URLEncoder writes spaces as "+" and a literal plus as "%2B", so every "+" here stands
        // for a space.
        StringUtil.replace(result, "+", "%20");
      }
    }

    return result.toString();
  }


  /**
   * Options available to alter url path encoding behavior.
   */
  public enum Option {
    ALTERNATE_SPACE,
    SKIP_HASH,
    SKIP_SLASH}


  /**
   * Decode a string that may be encoded as either application/x-www-form-urlencoded UTF-8
   * or with "%uXXXX" escapes. Strings containing "%u" or "%U" are only unescaped for
   * "%uXXXX" sequences of non-ASCII characters.
   *
   * @param s The string to decode.
   * @return A decoded string.
   * @throws RuntimeException if UTF-8 is not supported.
   */
  public static String decode(String s)
  {
    if (null == s) return null;
    // If there are no "%u" escapes present, decode as a normal UTF-8 escaped string.
    if (s.indexOf("%u")== -1 && s.indexOf("%U")==-1) {
        String result=null;
        try {
            result=URLDecoder.decode(s, "UTF-8");} catch (final UnsupportedEncodingException ex) {throw new RuntimeException(
                "UTF-8 not supported",ex);
        }
      return result;
    }
    return unescape(s);
  }

  private static String unescape(String szInput)
  {
    if (null == szInput) return null;
    int i;
    int last_i = 0;
    StringBuilder sb = new StringBuilder();
    while ((i = szInput.indexOf("%u", last_i)) != -1) {
      sb.append(szInput.substring(last_i, i));
      // An escape needs four characters after "%u"; a short tail keeps the "%u" literally and
      // scanning resumes after it.
      if (i + 6 <= szInput.length()) {
        String ac = szInput.substring(i + 2, i + 6);
        try {
          char c = (char) Integer.parseInt(ac, 16);
          // Escapes below 128 stay as text, so "%u0041" is kept as written rather than becoming
          // "A".
          if (c < 128) { // ASCII characters are left escaped
            sb.append("%u");
            // Only the "%u" is consumed, so the four following characters are copied unchanged on
            // the next pass.
            last_i = i + 2;
          } else {
            sb.append(c);
            last_i = i + 6;
          }
        } catch (NumberFormatException e) {
          // Non-hex characters after "%u"
          sb.append("%u");
          last_i = i + 2;
        }
      } else {
        last_i = i + 2;
        sb.append("%u");
      }
    }
    sb.append(szInput.substring(last_i));

    String res;
    res = sb.toString();
    return res;
  }

}

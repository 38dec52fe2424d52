package blackboard.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Base64 with the MIME codec of java.util.Base64.
 */
@SuppressWarnings({ "deprecation", "restriction" })
public class Base64Codec {


  /**
   * Encodes a string with UTF-16LE encoding.
   * 
   * @param strToEncode
   *          Unencoded string in UTF-16
   * @return base64 encoded form of input string
   */
  public static String encode(String strToEncode) {
      // UTF-16LE gives two bytes per char, so "A" encodes as "QQA=" rather than "QQ==".
      return encode(strToEncode, "UTF-16LE");
  }

  /**
   * Encode a string.
   *
   * @param strToEncode
   *          Unencoded string
   * @param charSet
   *          The character encoding of the string passed in ("US-ASCII", "UTF-8", "UTF-16", etc)
   * @return base64 encoded form of input string
   */
  public static String encode(String strToEncode, String charSet) {
    String strOut = null;
    try {
      // encodeBytes inserts line breaks every 76 characters; they are all stripped below so the
      // result is one line.
      strOut = encodeBytes(strToEncode.getBytes(charSet));
      // CRLF is removed first so a lone CR or LF left afterwards is still caught.
      strOut = TextFormat.replace(strOut, "\r\n", "");
      strOut = TextFormat.replace(strOut, "\n", "");
      strOut = TextFormat.replace(strOut, "\r", "");
    } catch (Exception e) {
      // Unknown charsets and a null input surface as unchecked RuntimeException.
      throw new RuntimeException(e);
    }
    return strOut;
  }

  /**
   * Encode an array of bytes
   * 
   * @param bytesToEncode
   *          Unencoded bytes
   * @return base64 encoded form of input bytes
   */
  public static String encode(byte[] bytesToEncode) { 
    String strOut = null;
    try {
     strOut = encodeBytes(bytesToEncode);
     strOut = TextFormat.replace(strOut, "\r\n", "");
     strOut = TextFormat.replace(strOut, "\n", "");
     strOut = TextFormat.replace(strOut, "\r", "");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return strOut;
  }
  /**
   * Decodes a base64 encoded string. Returns value as a string in the platform default charset.
   * 
   * @param strToDecode
   *          base64 encoded string
   * @return decoded string
   */
  public static String decode(String strToDecode) { 
    String strOut = null;
    try {
      // Uses the platform default charset, so text encoded with encode(String) (UTF-16LE) will not
      // round-trip here; use decode(str, "UTF-16LE").
      strOut = new String(decodeString(strToDecode));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return strOut;
  }

  /**
   * Decodes a base64 encoded string. Returns value as a string.
   * 
   * @param strToDecode
   *          encoded string
   * @param encoding
   *          encoding format to use (i.e. "US-ASCII", "UTF-16", "UTF-8", etc)
   * @return decoded string
   */
  public static String decode(String strToDecode, String encoding) { 
    String strOut = null;
    try {
     // The encoding must match the one used to encode.
     strOut = new String(decodeString(strToDecode), encoding);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return strOut;
  }

  /**
   * Encode an array of bytes using base 64
   * 
   * @param byteArray
   *          byte[] to encode
   * @return base64 encoded string
   * 
   * @throws Exception
   */
  private static String encodeBytes(byte[] byteArray) throws Exception  {
    String str = null;
    str = java.util.Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(byteArray) + "\n";

    return str;
  }

  /**
   * Decode a base64 encoded string into an array of bytes
   *
   * @param strToDecode
   *          string to decode
   * @return decoded bytes
   * @throws Exception
   */
  public static byte[] decodeString(String strToDecode) throws Exception {
    return decodeString(strToDecode, "US-ASCII");
  }

  /**
   * Decode a base64 encoded string into an array of bytes
   * 
   * @param strToDecode
   *          string to decode
   * @param charset
   *          e.g. US-ASCII
   * @return decoded bytes
   * @throws Exception
   */  
  public static byte[] decodeString(String strToDecode, String charset) throws Exception {
    // The base64 text itself is ASCII, so US-ASCII is the natural charset for reading it.
    return java.util.Base64.getMimeDecoder().decode(strToDecode.getBytes(charset));
  }
  
  
  /**
   * Decodes a base64 encoded string into a decoded input stream.
   * 
   * @param strToDecode
   *           string to decode
   * @return decoded InputStream
   * @throws Exception
   */  
  public static InputStream decodeStringToInputStream(String strToDecode) throws Exception {

    // The whole decoded content is held in memory before the stream is returned.
    return new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(strToDecode.getBytes("US-ASCII")));
  }

  /**
   * This method used to set the max buffer size. Now the buffer size is unlimited.
   * @deprecated
   * @param intNew
   */
  @Deprecated
  public static void setMaxBufSize(int intNew) {
  }

  /**
   * This method used to reset the max buffer size. Now the buffer size is unlimited.
   * @deprecated
   */
  @Deprecated
  public static void resetMaxBufSize() {
  }

  /**
   * Instructions on how to use class
   */
  private static void usage() {
    System.out.println("Usage: Base64Code -decode | -encode String");
  }

  /**
   * Main method, for testing
   * 
   * @param args
   *          String[]
   */
  public static void main(String[] args) {
    // Fewer than two arguments prints usage and exits with status 0; an unknown flag does nothing.
    if (args.length < 2) {
      Base64Codec.usage();
      System.exit(0);
    }
    if ("-decode".equalsIgnoreCase(args[0])) {
      // decode
      try {
        System.out.println("Decoding...");
        System.out.println(decode(args[1]));
      } catch (Exception e) {
        System.out.println("An error occurred: " + e);
        e.printStackTrace();
      }
    } else if ("-encode".equalsIgnoreCase(args[0])) {
      try {
        System.out.println("Encoding...");
        // Encoding uses UTF-16LE while -decode uses the platform charset, so the two modes are not
        // inverses.
        System.out.println(encode(args[1]));
      } catch (Exception e) {
        System.out.println("An error occurred: " + e);
        e.printStackTrace();
      }
    }
  }
}

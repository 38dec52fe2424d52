/*
 * Turns text or bytes into an {SSHA} string: the input is followed by a salt, hashed with SHA-1,
 * and the salt is appended to the digest before Base64Codec encoding. The string overload draws a
 * new random salt on each call, so equal inputs give different outputs. The public byte overload
 * takes the salt from the caller, so a stored value can be recomputed.
 */
package blackboard.util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class SSHACodec
{
  public static final String SSHA_PREFIX = "{SSHA}";

  public static String encode(String strToEncode)
  {
    return encode(strToEncode, "UTF-8");
  }
  private static String encode(String strToEncode, String charSet)
  {
    try
    {
      return encode(strToEncode.getBytes(charSet));
    }
    catch(Exception exc)
    {
      throw new RuntimeException(exc);
    }
  }

  private static String encode(byte[] bytesToEncode)
  {
    try
    {
      SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

      // With the 20-byte SHA-1 digest, the encoded payload is 28 bytes, and the salt is the last
      // 8.
      byte[] salt = new byte[8];

      random.nextBytes(salt);

      return encode(bytesToEncode, salt);
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }
  }


  public static String encode(byte[] bytesToEncode, byte[] salt)
  {
    String strOut = null;
    ByteBuffer buffer = ByteBuffer.allocate(bytesToEncode.length + salt.length);
    try
    {
      buffer.put(bytesToEncode);
      buffer.put(salt);

      // The digest covers the input followed by the salt, so any recomputation must concatenate
      // them in this order.
      byte[] crypt = encodeBytes(buffer.array());

      buffer = ByteBuffer.allocate(crypt.length + salt.length);

      buffer.put(crypt);
      buffer.put(salt);

      strOut = SSHA_PREFIX + Base64Codec.encode(buffer.array());

      return strOut;
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private static byte[] encodeBytes(byte[] byteArray)
     throws Exception
  {
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    return md.digest(byteArray);
  }

}

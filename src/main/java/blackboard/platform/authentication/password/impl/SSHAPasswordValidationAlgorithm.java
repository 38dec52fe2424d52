package blackboard.platform.authentication.password.impl;

import blackboard.platform.authentication.password.PasswordValidationAlgorithm;
import blackboard.util.Base64Codec;
import blackboard.util.SSHACodec;

import java.util.Arrays;

/**
 * Checks passwords stored as {@link SSHACodec} writes them: "{SSHA}" and the Base64 of the SHA-1
 * digest (20 bytes) of the password's UTF-8 bytes followed by the salt, then the salt.
 */
public class SSHAPasswordValidationAlgorithm implements PasswordValidationAlgorithm
{
  /** Length of a SHA-1 digest; the salt is what follows it */
  private static final int DIGEST_LENGTH = 20;

  public String getPrefix()
  {
    return SSHACodec.SSHA_PREFIX;
  }

  public boolean validatePassword(String password, String dbPassword)
  {
    try
    {
      byte[] stored = Base64Codec.decodeString(dbPassword.substring(SSHACodec.SSHA_PREFIX.length()));
      byte[] salt = Arrays.copyOfRange(stored, DIGEST_LENGTH, stored.length);
      return dbPassword.equals(SSHACodec.encode(password.getBytes("UTF-8"), salt));
    }
    catch (Exception e)
    {
      // a stored value that is no Base64 of a digest and salt matches no password
      return false;
    }
  }
}

package blackboard.platform.authentication.password.impl;

import blackboard.platform.authentication.password.PasswordValidationAlgorithm;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * Checks passwords that LMS migration stores as "{des}" and the DES crypt hash given by the other
 * system (see UserPasswordHelper): two salt characters followed by the hash.
 */
public class DESPasswordValidationAlgorithm implements PasswordValidationAlgorithm
{
  private static final String DES_PREFIX = "{des}";

  public String getPrefix()
  {
    return DES_PREFIX;
  }

  public boolean validatePassword(String password, String dbPassword)
  {
    String hash = dbPassword.substring(DES_PREFIX.length());
    try
    {
      return hash.equals(UnixCrypt.crypt(password, hash));
    }
    catch (IllegalArgumentException e)
    {
      // a stored value without two valid salt characters matches no password
      return false;
    }
  }
}

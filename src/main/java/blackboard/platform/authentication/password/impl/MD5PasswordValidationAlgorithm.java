package blackboard.platform.authentication.password.impl;

import blackboard.platform.authentication.password.PasswordValidationAlgorithm;
import blackboard.platform.security.SecurityUtil;

/**
 * Checks passwords stored without a prefix: the hex MD5 hash of the password's UTF-16LE bytes, as
 * {@link SecurityUtil#getHashValue(String)} writes it (upper case; values given as MD5 by data
 * integration are stored as given, so the case of the hex digits is not compared).
 */
public class MD5PasswordValidationAlgorithm implements PasswordValidationAlgorithm
{
  public String getPrefix()
  {
    return null;
  }

  public boolean validatePassword(String password, String dbPassword)
  {
    return dbPassword.equalsIgnoreCase(SecurityUtil.getHashValue(password));
  }
}

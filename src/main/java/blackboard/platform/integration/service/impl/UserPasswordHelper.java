package blackboard.platform.integration.service.impl;

import blackboard.platform.integration.exchange.UserPasswordXO;

public class UserPasswordHelper
{
  /**
   * Converts the incoming password to the stored format, tagged by its hash type.
   * 
   * @param userPassword the password and its type
   * @return the converted password string
   */
  public static String convertUserPassword(UserPasswordXO userPassword)
  {
    // Each stored value carries a prefix naming its hash type, except MD5, which is stored
    // upper-cased with no prefix. "abc" of type DES becomes "{des}abc".
    switch (userPassword.getType())
    {
      case MD5 :
        return userPassword.getPassword().toUpperCase();
      case DES :
        return "{des}" + userPassword.getPassword();
      case SSHA :
        return "{SSHA}" + userPassword.getPassword();
      // Any unset type is stored as the "{empty}" marker, and the incoming password is ignored.
      default : // Unset
        return "{empty}";
    }
  }
}

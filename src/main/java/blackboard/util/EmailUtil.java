package blackboard.util;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Utility for email.
 */
public class EmailUtil
{
  /**
   * Is a valid email.
   * 
   * @param email
   * @return true if email
   */
  public static boolean isValidEmail(String email)
  {
    try
    {
      // Parsing happens in the constructor and may already throw AddressException. validate then
      // applies stricter checks.
      InternetAddress ia = new InternetAddress(email);
      validate(ia);
      return true;
    }
    catch (AddressException e)
    {
      return false;
    }
  }

  /**
   * Validate the internet address.
   * 
   * @param ia
   * @throws AddressException
   */
  public static void validate(InternetAddress ia) throws AddressException
  {
    // throws exception if not valid
    ia.validate();
  }
}

package blackboard.util;

/**
 * Splits international phone numbers (written with a leading "+" or "00") into the country calling
 * code and the national number.
 */
public class PhoneNumberUtil
{
  /**
   * The two-digit country calling codes. Codes are prefix-free: a number starting with 1 or 7 has
   * a one-digit code, one starting with a code below has a two-digit code, any other a three-digit
   * code.
   */
  private static final String TWO_DIGIT_CODES = " 20 27 30 31 32 33 34 36 39 40 41 43 44 45 46 47 48 49 51 52 53 54 55 56 57 58 "
                                                + "60 61 62 63 64 65 66 81 82 84 86 90 91 92 93 94 95 98 ";

  /**
   * @return { country code, national number (digits only) }; for a number without an international
   *         prefix the country code is empty and the number is returned as given
   */
  public static String[] parseIntlNumber(String number)
  {
    String trimmed = number.trim();
    String digits;
    if (trimmed.startsWith("+"))
    {
      digits = trimmed.substring(1).replaceAll("\\D", "");
    }
    else if (trimmed.startsWith("00"))
    {
      digits = trimmed.substring(2).replaceAll("\\D", "");
    }
    else
    {
      return new String[] { "", number };
    }
    int codeLength;
    if (digits.startsWith("1") || digits.startsWith("7"))
    {
      codeLength = 1;
    }
    else if (digits.length() >= 2 && TWO_DIGIT_CODES.contains(" " + digits.substring(0, 2) + " "))
    {
      codeLength = 2;
    }
    else
    {
      codeLength = 3;
    }
    if (digits.length() <= codeLength)
    {
      return new String[] { "", number };
    }
    return new String[] { digits.substring(0, codeLength), digits.substring(codeLength) };
  }
}

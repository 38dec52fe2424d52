package blackboard.util;

import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class is a utility class to handle various locale based calculations.
 * These are done by creating generic methods that will work for any locale.
 */
public class LocaleUtil
{
  /**
   *   A natural alignment is: Left in a LTR locale,  Right in a RTL locale
   *   An inverse alignment is:  Right in a LTR locale, Left in a RTL locale
   */
  public static enum RelativeAlignment
  {
    NATURAL, INVERSE
  }

  /**
  * Values which can be used for the Alignment of various html elements
  */
  public static enum AbsoluteAlignment
  {
    LEFT, RIGHT
  }
  /**
   * Whether the current locale is written left to right.
   */
  public static boolean isLeftToRight()
  {
    return LocaleManagerFactory.getInstance().getLocale().getIsLeftToRight();
  }
  /**
   *  Return the correct value for an alignment attribute reflecting the absolute alignment
   *  that needs to be set given a relative alignment and the current locale direction.
   */
  public static String getAlignAttrValue(String relativeAlignment)
  {
    String absoluteAlignment = relativeAlignment;
    if ((relativeAlignment == null) || relativeAlignment.trim().length() == 0)
    {
      relativeAlignment = RelativeAlignment.NATURAL.name();
    }
    if (LocaleManagerFactory.getInstance().getLocale().getIsLeftToRight())
    {
      if (relativeAlignment.equalsIgnoreCase(RelativeAlignment.INVERSE.name()))
      {
        absoluteAlignment = AbsoluteAlignment.RIGHT.name();
      }
      else if (relativeAlignment.equalsIgnoreCase(RelativeAlignment.NATURAL.name()))
      {
        absoluteAlignment = AbsoluteAlignment.LEFT.name();
      }
    }
    else
    {
      if (relativeAlignment.equalsIgnoreCase(RelativeAlignment.INVERSE.name()))
      {
        absoluteAlignment = AbsoluteAlignment.LEFT.name();
      }
      else if (relativeAlignment.equalsIgnoreCase(RelativeAlignment.NATURAL.name()))
      {
        absoluteAlignment = AbsoluteAlignment.RIGHT.name();
      }
    }
    return absoluteAlignment;
  }
  /**
   *  Return the correct value for an alignment attribute reflecting the absolute alignment
   *  that needs to be set given a relative alignment and the current locale direction.
   */
  public static String getAlignAttrValue(RelativeAlignment relativeAlignment)
  {
    return getAlignAttrValue(relativeAlignment.name());
  }
  
  /**
  * Create and return a correct language_COUNTRY locale variant.
  * @param locale locale to handle
  */
  public static Locale getIntegralLocale(String locale)
  {
    StringTokenizer st = new StringTokenizer(locale, "_", false);
    String[] localeString = { "", "", "" } ;
    for (int i=0;st.hasMoreTokens() && i<3;++i)
    {
        localeString[i] = (st.nextToken());
    }
    return getIntegralLocale(new  Locale(localeString[0], localeString[1] ,localeString[2]));
  }
  /**
   *  Translate legacy 'incomplete' (language only) locales
   *  into full language_COUNTRY locales.
   */
  public static Locale getIntegralLocale(Locale locale)
  {
    Locale integralLocale = locale;
    //If the legacy locale was 'en', then a translation to 'en_US' is appropriate
    if (locale.equals(Locale.ENGLISH))
    {
      integralLocale = Locale.US;
    }
    if (locale.equals(Locale.GERMAN))
    {
      integralLocale = Locale.GERMANY;
    }
    if (locale.equals(Locale.CHINESE))
    {
      integralLocale = Locale.CHINA;
    }
    if (locale.equals(Locale.FRENCH))
    {
      integralLocale = Locale.FRANCE;
    }
    if (locale.equals(Locale.ITALIAN))
    {
      integralLocale = Locale.ITALY;
    }
    if (locale.equals(Locale.JAPANESE))
    {
      integralLocale = Locale.JAPAN;
    }

    if(locale.toString().equals("ar")) {
      integralLocale = new Locale("ar", "SA");
    }
    if(locale.toString().equals("nl")) {
      integralLocale = new Locale("nl", "NL");
    }
    if(locale.toString().equals("es")) {
      integralLocale = new Locale("es", "ES");
    }
    if(locale.toString().equals("it")) {
      integralLocale = new Locale("it", "IT");
    }

    return integralLocale;
  }
}

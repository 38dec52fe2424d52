package blackboard.platform.intl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import com.google.common.base.Optional;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.CollationKey;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The LocalizationUtil provides an abstracted way to format date, number,
 * currency based on the current user's locale and associated timezone.
 *
 */
public class LocalizationUtil
{
  //
  // Commonly used methods for resource bundles
  //

  /**
   * Returns a string collator for the current user's locale. Use this
   * method to create a collator for sorting localized strings properly.
   *
   * @return A Collator instance for the current user's locale.
   */
  public static Collator getStringCollator()
  {
    return Collator.getInstance(getLocale().getLocaleObject());
  }

  /**
   * Compare two 'Strings' according to the String collator for the user's
   * locale. The optional boolean 'bIgnoreCase' is a flag to indicate
   * which string comparing method to use. If 'true', then the
   * case-sensitive ordering of String objects will be ignored. If 'bIgnoreCase'
   * is set to false, than the localized collator will be used instead.
   *
   * @param str1
   *          The first String intance to be compared.
   * @param str2
   *          The second String intance to be compared.
   * @param bIgnoreCase
   *          Flag to indicate which String compare method to use.
   * @return Returns zero when two strings are equivalent. A value less than
   *         zero, when the String str1 appears before the String str2 in sort
   *         order; otherwise a value greater than zero.
   */
  public static int compareStrings(String str1,
                                   String str2,
                                   boolean bIgnoreCase)
  {
    // A null string compares as the empty string, so nulls sort together with blank values and
    // never throw.
    if( str1 == null )
    {
      str1 = "";
    }
    if( str2 == null )
    {
      str2 = "";
    }
    if( bIgnoreCase )
    {
      // A null locale makes the case-insensitive comparison use the current user's locale, the
      // same one the collator branch uses.
      return compareStringsIgnoreCase(str1, str2, null);
    }
    else
    {
      // Spaces become underscores in both strings, so a space collates as one ordinary character
      // rather than by the collator's rules for spaces. Changing this changes the order of
      // multi-word titles.
      return getStringCollator().compare(str1.replace(' ', '_'),
                                         str2.replace(' ', '_'));
    }
  }

  /**
   * Compare two 'Strings' according to the String collator for the user's
   * locale. The optional input parameter 'locale' is the input locale according
   * to which the strings need to be compared. If this is null, the method uses
   * the user's locale for sorting strings.
   *
   * @param str1
   *          The first String intance to be compared.
   * @param str2
   *          The second String intance to be compared.
   * @param locale
   *          The locale according to which the strings should be compared.
   * @return Returns zero when two strings are equivalent. A value less than
   *         zero, when the String str1 appears before the String str2 in sort
   *         order; otherwise a value greater than zero.
   */
  public static int compareStringsIgnoreCase(final String str1,
                                             final String str2,
                                             Locale locale)
  {
    String lStr1 = str1;
    String lStr2 = str2;
    if( lStr1 == null )
    {
      lStr1 = "";
    }
    if( lStr2 == null )
    {
      lStr2 = "";
    }
    if( locale == null )
    {
      locale = getLocale().getLocaleObject();
    }

    // Both strings are lowercased with the collator's own locale, so case folding (for example the
    // Turkish dotted and dotless i) agrees with the sort rules.
    return Collator.getInstance(locale).compare(lStr1.toLowerCase(locale)
                                                     .replace(' ', '_'),
                                                lStr2.toLowerCase(locale)
                                                     .replace(' ', '_'));
  }

  /**
   * Returns a string converted to its lower case form. Use this method to
   * properly convert characters to lower case for the user's current locale.
   *
   * @param value
   *          The String to be converted to lower case.
   * @return A String, converted to lower case.
   */
  public static String toLowerCase(final String value)
  {
    // Null and empty input come back unchanged, so a null value stays null.
    if( StringUtil.isEmpty(value) )
    {
      return value;
    }

    return value.toLowerCase(getLocale().getLocaleObject());
  }

  /**
   * Returns a string converted to its upper case form. Use this method to
   * properly convert characters to upper case for the user's current locale.
   *
   * @param value
   *          The String to be converted to upper case.
   * @return A String, converted to upper case.
   */
  public static String toUpperCase(String value)
  {
    if( StringUtil.isEmpty(value) )
    {
      return value;
    }

    return value.toUpperCase(getLocale().getLocaleObject());
  }

  /**
   * Returns the number format for the current user's locale. Use this method
   * whenever you want to display a number.
   *
   * @return Localize number format for the current user's locale.
   */
  public static NumberFormat getNumberFormat()
  {
    return getLocale().getNumberFormat();
  }
 
  /**
   * Formats a number with the user's locale, using the given digit limits.
   *
   * @param num
   *          The input number.
   * @param maxintdigits
   *          The maximum number of digits on the left side of the decimal.
   * @param minintdigits
   *          The minimum number of digits on the left side of the decimal.
   * @param maxfractiondigits
   *          The maximum number of digits on the right side of the decimal.
   * @param minfractiondigits
   *          The minimum number of digits on the right side of the decimal.
   *
   * @return The input number converted to the users locale.
   */
  public static String formatNumberWithSpecifiedDigits(double num,
                                                       int maxintdigits,
                                                       int minintdigits,
                                                       int maxfractiondigits,
                                                       int minfractiondigits)
  {
    // NumberFormat keeps min no greater than max. Because the maximums are set before the
    // minimums, a conflicting minimum wins. For example, max 2 then min 3 makes both 3. Excess
    // high integer digits are cut off: with limits 2, 1, 1, 1 the value 1234.5 formats as "34.5".
    NumberFormat numberformat = getLocale().getNumberFormat();
    numberformat.setMaximumIntegerDigits(maxintdigits);
    numberformat.setMinimumIntegerDigits(minintdigits);
    numberformat.setMaximumFractionDigits(maxfractiondigits);
    numberformat.setMinimumFractionDigits(minfractiondigits);
    return numberformat.format(num);
  }

  /**
   * Returns the percent format for the current user's locale.
   *
   * @return Returns the NumberFormat object for the user locale
   */
  public static NumberFormat getPercentFormat()
  {
    return getLocale().getPercentFormat();
  }

  /**
   * Formats a Date object as a String, using the specified Date and Time format
   * styles.
   *
   * @param date
   *          Input date to be formatted.
   * @param dateStyle
   *          Format style.
   * @param timeStyle
   *          Format style.
   * @return Formatted locale specific date and time.
   */
  public static String formatDateTime(Date date,
                                      BbLocale.Date dateStyle,
                                      BbLocale.Time timeStyle)
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(date, dateStyle, timeStyle);
  }

  /**
   * Formats a Date object as a String, using the specified Date format style.
   *
   * @param date
   *          Input date to be formatted.
   * @param dateStyle
   *          Format style.
   * @return Formatted locale specific date.
   */
  public static String formatDate(Date date, BbLocale.Date dateStyle)
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDate(date, dateStyle);
  }

  /**
   * Parse a number from a String, using the locale of the user. This can parse
   * both Integer and Double numbers
   *
   * @param str
   * @return the parsed number as a double
   */
  public static double parseNumber(String str)
  {
    return getLocale().parseNumber(str);
  }


  /**
   * <p>
   * Obtain the localized bundle string for the given 'bundle' and
   * 'properties'. This method will catch and swallow any exceptions that occur,
   * and catch Errors (eg. ThreadDeath) but will not swallow them (but will
   * allow cleanup in ehncy finally block).
   *
   * @param bundle
   *          the resource bundle name.
   * @param properties
   *          the properties key.
   * @return The localized string specified by the 'properties' parameter.
   */
  public static String getSafeBundleString(String bundle, String properties)
  {
    try
    {
      // On any failure the key itself is returned, so a page shows the raw key instead of failing.
      return LocalizationUtil.getBundleString(bundle, properties);
    }
    catch(Throwable t)
    {
      // Ensure we let Errors propagate (ThreadDeath!!)
      ExceptionUtil.checkForThreadDeath(t);

      return properties;
    }
  }

  /**
   * Obtain the localized bundle 'bundle' for the given key
   *
   * @param bundle
   *          the resource bundle name.
   * @return The localized bundle.
   */
  public static BbResourceBundle getBundle(String bundle)
  {
    return BundleManagerFactory.getInstance().getBundle(bundle);
  }

  /**
   * Obtain the localized bundle string for the given 'bundle' and
   * 'properties'.
   *
   * @param bundle
   *          the resource bundle name.
   * @param properties
   *          the properties key.
   * @return The localized string specified by the 'properties' parameter.
   */
  public static String getBundleString(String bundle, String properties)
  {
    // A null or empty key is returned as is, and no bundle is loaded.
    if(StringUtil.isEmpty(properties)) {
      return properties;
    }

    BbResourceBundle bundleObj = BundleManagerFactory.getInstance().getBundle(bundle);
    return bundleObj.getStringWithDefault(properties);
  }

  public static String getSafeBundleString(String bundle, String properties, String strLocaleLang)
  {
    try
    {
      return LocalizationUtil.getBundleString(bundle, properties, strLocaleLang);
    }
    catch(Throwable t)
    {
      // Ensure we let Errors propagate (ThreadDeath!!)
      ExceptionUtil.checkForThreadDeath(t);

      return properties;
    }
  }

  public static String getBundleString(String bundle,
                                       String properties,
                                       String strLocaleLang)
  {
    if(StringUtil.isEmpty(properties)) {
      return properties;
    }

    // Same lookup as the two-argument form, but the bundle is loaded for the given locale language
    // instead of the current one.
    BbResourceBundle bundleObj = BundleManagerFactory.getInstance().getBundle(bundle, strLocaleLang);
    return bundleObj.getStringWithDefault(properties);
  }

  public static String getSafeBundleString(String bundle, String properties, Id pluginId)
  {
    try
    {
      return LocalizationUtil.getBundleString(bundle, properties, pluginId);
    }
    catch(Throwable t)
    {
      // Ensure we let Errors propagate (ThreadDeath!!)
      ExceptionUtil.checkForThreadDeath(t);

      return properties;
    }
  }

  public static String getBundleString(String bundle,
                                       String properties,
                                       Id pluginId)
  {
    if(StringUtil.isEmpty(properties)) {
      return properties;
    }

    BbResourceBundle bundleObj;
    // When a plugin id is given, that plugin's bundle is used and the bundle name is ignored.
    if (pluginId != null)
    {
      bundleObj = BundleManagerFactory.getInstance().getPluginBundle(pluginId);
    }
    else
    {
      bundleObj = BundleManagerFactory.getInstance().getBundle(bundle);
    }
    return bundleObj.getStringWithDefault(properties);
  }


  public static String getBundleString(String properties, Id proxyToolId)
  {
    // A null tool id or empty key returns the key. Unlike the other overloads, a missing tool
    // bundle also falls back to the key instead of throwing.
    if(proxyToolId == null || StringUtil.isEmpty(properties)) {
      return properties;
    }

    BbResourceBundle bundleObj = BundleManagerFactory.getInstance().getProxyToolBundle(proxyToolId);

    if (bundleObj == null)
    {
        return properties;
    }

    return bundleObj.getStringWithDefault(properties);
  }

  /**
   * Obtain the localized bundle string for the given bundle and properties and
   * tokenizes the string with a substitution value based on the users current
   * course service level (full -> course; community -> organization). The
   * pattern is 'properties.[course|org]'. The bundle, however must then contain
   * a [properties].course and [properties].org item.
   *
   * @param bundle
   * @param properties
   * @return the localized string
   */
  public static String getServiceBundleString(String bundle, String properties)
  {
    // The variant lookup happens only when the message contains the service level marker and the
    // context has a course. For example, key "x.title" is reread as "x.title.org" for a community
    // course and as "x.title.course" otherwise. Without a course, the message is returned with the
    // marker still in it.
    String originalMsg = LocalizationUtil.getBundleString(bundle, properties);

    // Handle the service level argument used in the message
    if( originalMsg.indexOf("@X@course.service_level_label") >= 0 )
    {
      final Context ctx = ContextManagerFactory.getInstance().getContext();
      Course course = ctx.getCourse();

      if( course != null )
      {
        String newKey;

        // Fixed service level is community, as such it is dealt with
        // withing the context of the parent organization.
        //
        if( course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY )
        {
          newKey = properties + ".org";
        }
        else
        {
          newKey = properties + ".course";
        }

        return LocalizationUtil.getBundleString(bundle, newKey);
      }
    }

    return originalMsg;
  }

  /**
   * As getServiceBundleString(bundle, properties), but the given service level, where present,
   * chooses the variant in place of the service level of the context's course.
   */
  public static String getServiceBundleString(String bundle, String properties,
      Optional<Course.ServiceLevel> serviceLevel)
  {
    if( !serviceLevel.isPresent() )
    {
      return getServiceBundleString(bundle, properties);
    }

    String originalMsg = LocalizationUtil.getBundleString(bundle, properties);
    if( originalMsg.indexOf("@X@course.service_level_label") >= 0 )
    {
      String newKey;
      if( serviceLevel.get() == Course.ServiceLevel.COMMUNITY )
      {
        newKey = properties + ".org";
      }
      else
      {
        newKey = properties + ".course";
      }
      return LocalizationUtil.getBundleString(bundle, newKey);
    }
    return originalMsg;
  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////// Embedded bundle string support ///////////////////
  ////////////////////////////////////////////////////////////////////////////

  public static String getEmbeddedBundleString(String lable)
  {
    return getEmbeddedBundleString(lable, null);
  }

  /**
   * Some legacy code that directly reads string from XML and
   * displays on a page uses this for additional support.
   * <p>
   *
   * This route allows for the labels to be defined with an 'embedded' bundle
   * name and key. There are two forms for this embedded bundle string support.
   * One without tokens
   * <p>
   *
   * <code><strong>
   * 'bundle'|'key' 
   * </strong></code>
   *
   * <p>
   * and one with tokens
   * <p>
   *
   * <code><strong>
   * 'bundle' | 'key' | 'token1' [, 'token2' ...]
   * </strong></code>
   * <p>
   *
   * Where
   * <p>
   *
   * <strong>'bundle'</strong> is the resource bundle name (no extentsion and
   * with path references as defined by your BundleFactory).
   * <p>
   *
   * <strong>'key'</strong> is the properties item key to the label.
   * <p>
   *
   * <strong>'token'</strong> zero or more token values.
   * <p>
   *
   * If the bundle or the key cannot be found, then the original label is
   * returned instead.
   * <p>
   *
   * @param lable
   *          the label as defined in an XML manifest file with the embedded
   *          support.
   * @return the localized label or the original label if the 'bundle' value
   *         cannot be found.
   */
  public static String getEmbeddedBundleString(String lable,
                                               String localeLang)
  {
    // A label with no '|' is not an embedded reference and is returned untouched.
    if( StringUtil.isEmpty(lable) || lable.indexOf('|') == -1 )
    {
      return lable;
    }

    // StringTokenizer merges adjacent delimiters and drops empty tokens. So "b||k" yields two
    // tokens, while "|k" yields one and is returned unchanged.
    StringTokenizer tkn = new StringTokenizer(lable, "|");

    int tokenCnt = tkn.countTokens();

    if( tokenCnt < 2 )
    {
      return lable;
    }

    // Must be at most 50 chars
    String bundle = tkn.nextToken();
    // A first token over the length limit is taken as ordinary text containing '|', not a bundle
    // name.
    if( bundle.length() > MAX_BUNDLE_NAME_LEN )
    {
      return lable; // can't be one
    }

    String key = tkn.nextToken();

    String[] args = null; // Maybe none

    // a third token holds the comma separated arguments
    if( tokenCnt > 2 )
    {
      String txt = tkn.nextToken(); // get token string
      args = txt.split(","); //$NON-NLS-1$
    }

    BbResourceBundle bundleObj = BundleManagerFactory.getInstance().getBundle(bundle, localeLang);

    if( bundleObj == null )
    {
      return lable;
    }

    // A null here means the key is absent, and the whole label is returned rather than a partial
    // result.
    String str = bundleObj.getString(key, true);
    if(str == null)
    {
      return lable;
    }

    // Obtain the message
    if( args != null )
    {
      // Then get the 'parameterized' string
      str = bundleObj.getString(key, args);
    }
    return str;
  }

  /*
   * If the given query string has embedded course context then return true
   */
  public static boolean hasEmbeddedCourseContext(Context ctx)
  {
    // Only a non-empty course_id parameter in the stored query string counts. A course_id embedded
    // inside a url parameter is not checked here.
    String queryString = (String) ctx.getAttribute("query.string");
    String courseId = UrlUtil.getRequestParameter(queryString, "course_id"); //$NON-NLS-1$
    return StringUtil.notEmpty(courseId);
  }

  /////////////////////////////////////////////////////////////////////
  /////////// Convenience methods to handle locale sorting ///////////
  ////////////////////////////////////////////////////////////////////



  public static interface GetString<T>
  {
    public String get(T toGet);
  }

  /**
   * Identity getter, so a list of strings sorts by its own values.
   */
  private static final GetString<String> THIS_GETTER = new GetString<String>()
  {
    public String get(String str)
    {
      return str;
    }
  };

  /**
   * Sort a list of strings according to a locale sensitive sort algoritm.
   *
   * @param listToSort
   *          the list of strings to sort.
   * @param asc
   *          the sort direction, true is ascending (A-Z), false is descending
   *          (Z-A).
   */
  public static void localeSort(List<String> listToSort, boolean asc)
  {
    localeSort(listToSort, THIS_GETTER, asc);
  }

  /**
   * Sort a list of arbritary type according to the injected string getter.
   *
   * @param listToSort
   *          the list of type <T> instances to sort.
   * @param stringGetter
   *          the string getter used to obtain the string from the object for
   *          the sort.
   * @param asc
   *          the sort direction, true is ascending (A-Z), false is descending
   *          (Z-A).
   */
  public static <T> void localeSort(List<T> listToSort,
                                    final GetString<T> stringGetter,
                                    final boolean asc)
  {
    final Collator collator = getStringCollator();
    // Collation keys are cached per distinct string, so each string is converted once per sort
    // instead of on every comparison. The map lives only for this call.
    final Map<String, CollationKey> stringToKey = new HashMap<String, CollationKey>(listToSort.size());
    Comparator<T> comparator = new Comparator<T>()
    {
      public int compare(T first, T second)
      {
        String s0 = stringGetter.get(first);
        if( null == s0 )
        {
          s0 = "";
        }
        String s1 = stringGetter.get(second);
        if( null == s1 )
        {
          s1 = "";
        }

        CollationKey k0 = stringToKey.get(s0);
        if( null == k0 )
        {
          k0 = collator.getCollationKey(s0);
          stringToKey.put(s0, k0);
        }
        CollationKey k1 = stringToKey.get(s1);
        if( null == k1 )
        {
          k1 = collator.getCollationKey(s1);
          stringToKey.put(s1, k1);
        }
        // Descending order swaps the operands instead of negating the result.
        return asc ? k0.compareTo(k1) : k1.compareTo(k0);
      }
    };
    // Collections.sort is stable, so elements with equal strings keep their input order in both
    // directions.
    Collections.sort(listToSort, comparator);
  }

  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////// Negotiate the Locale //////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  private static final String LOCALE_LOCK = "locale.lock"; //$NON-NLS-1$

  private static ContextManager _contextManager = null;

  private static Context getContext()
  {
    if(null == _contextManager)
    {
      synchronized(LocalizationUtil.class)
      {
        _contextManager = ContextManagerFactory.getInstance();
      }
    }

    return _contextManager.getContext();
  }

  /**
   * This negotiates the locale for the current context of the request. If
   * there is no course context, the user locale is returned when it is
   * available and enabled. If there is a course context, the course locale is
   * returned when it is available and enabled for the course type and either
   * enforced or no user locale is set; otherwise the user locale is returned
   * when it is available and enabled. The default locale is used in all other
   * cases.
   *
   * @return BbLocale
   */
  public static BbLocale negotiateLocale(final String queryString)
  {
    try
    {
      // The negotiation runs with this class's own permissions, so callers with fewer permissions
      // can still resolve a locale. Any checked failure ends in the default locale.
      return (BbLocale) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws Exception
        {
          Context ctx = getContext();

          // Avoid infinite loops
          if(ctx.getAttribute(LOCALE_LOCK) != null)
          {
            // A nested negotiation on the same context, for example one triggered while a course
            // or locale is being loaded, gets the default locale instead of recursing.
            return LocaleManagerFactory.getInstance().getDefaultLocale();
          }



          // The marker is set before the try so the finally always clears it, and later calls on
          // the same context negotiate normally.
          ctx.setAttribute(LOCALE_LOCK, "Y");
          try
          {
            String courseId = extractCourseId(queryString);




            BbLocale userLocale = null;

            // Guests can set the sessions locale, which must be respected.
            if (ctx.hasRequestContext() && ctx.getGuestSessionLocale() != null) {
             userLocale = getLocale(ctx.getGuestSessionLocale());
            }

            if (ctx.hasUserContext() && !ctx.getUser().isGuest()) {
             userLocale = getLocale(ctx.getLocale());

            }
            // Admin Portal or no context
            if(!ctx.hasCourseContext() && StringUtil.isEmpty(courseId))
            {
              if(userLocale != null && userLocale.getIsAvailable() && userLocale.getIsUserEnabled())
              {
                return userLocale;
              }


              return LocaleManagerFactory.getInstance().getDefaultLocale();
            }

            // Context is a diff course than the one being loaded
            if(ctx.hasCourseContext()
                    && !ctx.getCourseId().toExternalString().equals(courseId))
            {
              Course crs = null;
              if(ctx.getContextOverride() != Context.OverrideType.ADMIN_PANEL)
              {
                crs = ctx.getCourse();
              }

              BbLocale courseLocale = null;

              if(crs != null)
              {
                courseLocale = getLocale(crs.getLocale());
              }

              boolean isFull = ctx.getCourse().getServiceLevelType() == Course.ServiceLevel.FULL;

              return negotiateLocale(courseLocale,
                                     userLocale,
                                     isFull,
                                     ctx.getCourse().getIsLocaleEnforced());
            }
            else
            // Course context is not set or embedded
            {
              // Reached either when the context course matches the query's course id, or when
              // there is no course context but the query names one. The course is loaded from the
              // query id.
              Id crsId = Id.generateId(Course.DATA_TYPE, courseId);
              Course crs = CourseDbLoader.Default.getInstance().loadById(crsId);

              BbLocale courseLocale = getLocale(crs.getLocale());

              if(courseLocale == null)
              {
                if(userLocale == null)
                {
                  return LocaleManagerFactory.getInstance().getDefaultLocale();
                }

                if(userLocale.getIsAvailable() && userLocale.getIsUserEnabled())
                {
                  return userLocale;
                }

                return LocaleManagerFactory.getInstance().getDefaultLocale();
              }

              boolean isFull = crs.getServiceLevelType() == Course.ServiceLevel.FULL;

              // Admin CP load a Course ...
              if(ctx.getContextOverride() != Context.OverrideType.ADMIN_PANEL
                      && isCourseLocaleNeeded(courseLocale,
                                              userLocale,
                                              isFull,
                                              crs.getIsLocaleEnforced()))
              {
                return courseLocale;
              }
            }

            if(userLocale == null)
            {
              return LocaleManagerFactory.getInstance().getDefaultLocale();
            }

            if(userLocale.getIsAvailable() && userLocale.getIsUserEnabled())
            {
              return userLocale;
            }

            return LocaleManagerFactory.getInstance().getDefaultLocale();
          }
          catch(Exception e)
          {
            LogServiceFactory.getInstance().logDebug("negotiateLocale", e); //$NON-NLS-1$
          }
          finally
          {
            ctx.removeAttribute(LOCALE_LOCK); // Leak prevention.
          }

          return LocaleManagerFactory.getInstance().getDefaultLocale();
        }
      });
    }
    catch(PrivilegedActionException e)
    {
      return LocaleManagerFactory.getInstance().getDefaultLocale();
    }
  }

  /**
   * Negotiates the locale for the given course without a user locale.
   *
   * @param crs
   * @return BbLocale
   */
  public static BbLocale negotiateCourseLocale(Course crs)
  {
    // A null course gives the default locale. No user locale is passed, so an available course
    // locale that is enabled for its service level always wins, enforced or not.
    if(crs != null)
    {
      BbLocale courseLocale = getLocale(crs.getLocale());

      boolean isFull = crs.getServiceLevelType() == Course.ServiceLevel.FULL;

      return negotiateLocale(courseLocale, null, isFull, crs.getIsLocaleEnforced());
    }

    return LocaleManagerFactory.getInstance().getDefaultLocale();
  }

  /**
   * Precondition: courseLocale is non-null. The course locale applies only if it is available, is
   * either enforced or has no user locale competing with it, and is enabled for the service level.
   * Full courses need course-enabled; all other levels need organization-enabled.
   */
  private static boolean isCourseLocaleNeeded(BbLocale courseLocale,
                                              BbLocale userLocale,
                                              boolean bIsCourse,
                                              boolean bLocaleEnforced)
  {
    boolean courseEnabled = bIsCourse && courseLocale.getIsCourseEnabled();
    boolean orgEnabled = !bIsCourse && courseLocale.getIsOrganizationEnabled();
    return (courseLocale.getIsAvailable())
                    && (bLocaleEnforced || userLocale == null)
                    && (courseEnabled || orgEnabled);
  }

  /**
   * A direct course_id parameter takes precedence over a course_id inside the url parameter. Null
   * means neither is present.
   */
  private static String extractCourseId(String queryString)
  {
    if(StringUtil.isEmpty(queryString))
    {
      return null;
    }

    // See if it has a normal course_id
    String courseId = UrlUtil.getRequestParameter(queryString, "course_id"); //$NON-NLS-1$
    if(StringUtil.notEmpty(courseId))
    {
      return courseId;
    }

    // See it it has an embedded course_id in a url
    String url = UrlUtil.getRequestParameter(queryString, "url"); //$NON-NLS-1$
    courseId = UrlUtil.getRequestParameter(url, "course_id"); //$NON-NLS-1$

    if(StringUtil.notEmpty(courseId))
    {
      return courseId;
    }

    return null;
  }

  /**
   * Chooses between the course locale and the user locale, falling back to
   * the default locale.
   *
   * @return BbLocale
   */
  private static BbLocale negotiateLocale(BbLocale courseLocale,
                                          BbLocale userLocale,
                                          boolean bIsCourse,
                                          boolean bIsLocaleEnforced)
  {
    // When the course locale does not apply, the fallback is the same as in the request
    // negotiation: the user locale if it is available and enabled, otherwise the default.
    if(courseLocale == null)
    {
      if(userLocale == null)
      {
        return LocaleManagerFactory.getInstance().getDefaultLocale();
      }

      if(userLocale.getIsAvailable() && userLocale.getIsUserEnabled())
      {
        return userLocale;
      }

      return LocaleManagerFactory.getInstance().getDefaultLocale();
    }

    if(isCourseLocaleNeeded(courseLocale,
                            userLocale,
                            bIsCourse,
                            bIsLocaleEnforced))
    {
      return courseLocale;
    }

    if(userLocale == null)
    {
      return LocaleManagerFactory.getInstance().getDefaultLocale();
    }

    if(userLocale.getIsAvailable() && userLocale.getIsUserEnabled())
    {
      return userLocale;
    }

    return LocaleManagerFactory.getInstance().getDefaultLocale();
  }

  public static float parseNumberAsFloat(String str)
  {
    return getLocale().parseNumberAsFloat(str);
  }

  // === helpers ===
  private static BbLocale getLocale()
  {
    return LocaleManagerFactory.getInstance().getLocale();
  }

  private static BbLocale getLocale(String strLocale)
  {
    // The literal text "null" is treated as unset, just like an empty string.
    if( StringUtil.isEmpty(strLocale) || "null".equals(strLocale) )
    {
      return null;
    }

    try
    {
      return LocaleManagerFactory.getInstance().getLocale(strLocale);
    }
    catch(Exception e)
    {
      // unknown locale, treated as not set
    }

    return null;
  }

  private static final int MAX_BUNDLE_NAME_LEN = 50;
}

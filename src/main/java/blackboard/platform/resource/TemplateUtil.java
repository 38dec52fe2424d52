package blackboard.platform.resource;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.JsResource;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.servlet.JspResourceIncludeUtil;
import blackboard.util.LocaleUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UuidFactory;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for resource management functionality
 *
 */
public class TemplateUtil
  {

  /**
   * Exposed to templates as $util. Bundles are cached per instance in an unsynchronized map.
   * Because Template creates one instance per evaluation, the cache and the CSS counter start
   * empty and at 0 each time.
   */
  private final Map<String, BbResourceBundle>_bundleMap;
  private int _cssCounter = 0;

  /**
   * Constructor for the class.
   */
  public TemplateUtil()
    {
    _bundleMap = new HashMap<String, BbResourceBundle>();
    }

  /**
   * Gets a unique id for the object
   *
   * @return unique id for the object
   */
  public String getUniqueId()
    {
    // A new UUID is created on every call, so two calls within one template never return the same
    // value.
    return UuidFactory.createFormattedUuid();
    }


  /**
   * Gets resource string based off of input parameters
   *
   * @param bundleName the name of the input bundle
   * @param key the name of the key to retrieve
   * @param arguments additional arguments for the search
   * @return resource string based off of input parameters
   */
  public String getString(final String bundleName, final String key, final List<String> arguments)
    {
    // Each bundle name is fetched from the bundle manager once and then reused for the life of
    // this instance.
    BbResourceBundle bundle = _bundleMap.get(bundleName);
    if( bundle == null )
      {
      bundle = BundleManagerFactory.getInstance().getBundle(bundleName);
      _bundleMap.put(bundleName, bundle);
      }

    // arguments must not be null. An empty list formats the message with no arguments.
    Object[] args = arguments.toArray();
    return bundle.getString(key, args);
    }


  /**
   * Gets resource string based off of input parameters
   *
   * @param bundleName the name of the input bundle
   * @param key the name of the key to retrieve
   * @return resource string based off of input parameters
   */
  public String getString(final String bundleName, final String key)
    {
    // This shares the same per-instance cache as the three-argument form.
    BbResourceBundle bundle = _bundleMap.get(bundleName);
    if( bundle == null )
      {
      bundle = BundleManagerFactory.getInstance().getBundle(bundleName);
      _bundleMap.put(bundleName, bundle);
      }
    return bundle.getString(key);
    }


  /**
   * Gets the escaped string
   *
   * @param bundleName the bundle name
   * @param key the key for the escaped string
   * @param arguments argument List to append
   * @return the escaped string
   */
  public String getEscapedString(final String bundleName, final String key, final List<String> arguments)
    {
      // Encodes through JsResource.encodeHTML, whereas getHtmlEscapedString uses
      // TextFormat.escape. These are two separate encoders, so pick the one the output context
      // needs.
      return JsResource.encodeHTML(getString(bundleName, key, arguments));
    }


  /**
   * Gets the escaped string
   *
   * @param bundleName the bundle name
   * @param key the key for the escaped string
   * @return the escaped string
   */
  public String getEscapedString(final String bundleName, final String key)
    {
    return JsResource.encodeHTML(getString(bundleName, key));
    }


  /**
   * Gets the html escaped string
   *
   * @param bundleName the bundle name
   * @param key the key for the escaped string
   * @param arguments argument List to append
   * @return the escaped string
   */
  public String getHtmlEscapedString(final String bundleName, final String key, final List<String> arguments)
    {
    return TextFormat.escape(getString(bundleName, key, arguments));
    }


  /**
   * Gets the html escaped string
   *
   * @param bundleName the bundle name
   * @param key the key for the escaped string
   * @return the escaped string
   */
  public String getHtmlEscapedString(final String bundleName, final String key)
      {
      return TextFormat.escape(getString(bundleName, key));
      }

  /**
   * Gets whether or not the locale is right to left
   *
   * @return isRightToLeft whether or not the locale is right to left
   */
  public boolean isRightToLeft()
    {
      // Inverts the current locale's left-to-right flag.
      return !LocaleUtil.isLeftToRight();
    }


  /**
   * Gets whether or not the input is not empty
   *
   * @param in input
   * @return whether or not the input is not empty
   */
  public boolean notEmpty(final String in)
    {
    return StringUtil.notEmpty(in);
    }


  /**
   * Gets whether or not the input is empty
   *
   * @param in input
   * @return whether or not the input is empty
   */
  public boolean isEmpty(final String in)
    {
    return StringUtil.isEmpty(in);
    }

  /**
   * Gets the encoded string value
   *
   * @param in string to encode
   * @return the encoded string value
   */
  public String encode(final String in)
    {
    return JsResource.encode(in);
    }


  /**
   * Returns a String with unsafe HTML characters escaped.
   *
   * @param in the text to encode.
   * @return the encoded text.
   */
  public String escapeHtml(final String in)
    {
    return TextFormat.escape(in);
    }


  /**
   * Escapes the input String if it is not Empty
   *
   * @param in text to encode
   * @return the encoded text
   */
  public String escapeNonEmptyHtml(final String in)
    {
    // Null and empty input come back unchanged instead of being passed to the escaper.
    if(StringUtil.notEmpty(in))
      return TextFormat.escape(in);

    return in;
    }


  /**
   * Gets the align attribute value
   *
   * @param in the value
   * @return the align attribute value
   */
  public String getAlignAttrValue(final String in)
    {
      return LocaleUtil.getAlignAttrValue(in);
    }


  /**
   * Replace every occurrence of a substring in the input String.
   * @param in (input) the String to search and replace.
   * @param subCurr (input) the substring to search for.
   * @param subNew (input) the replacement String.
   * @return the processed String.
   */
  public String replace(final String in, final String subCurr, final String subNew)
    {
      return StringUtil.replace(in, subCurr, subNew);
    }


  /**
   * Truncates a string to a particular print length
   *
   * @param in
   * @param printLength
   * @return truncated string
   */
  public String truncate(final String in, final int printLength)
    {
    return StringUtil.truncate(in, printLength);
    }


  /**
   * Adds a Javascript file
   *
   * @param file path with Javascript file
   */
  public String addJsFile(final String file)
    {
    String out;
    JspResourceIncludeUtil util = JspResourceIncludeUtil.getThreadInstance();
    // When the thread's include collector is enabled, the file is queued and an empty string is
    // returned. Otherwise the result of JsResource.include is returned for the template to emit in
    // place.
    if ( util.isEnabled() )
      {
      util.addJsFile(file);
      out = "";
   }
   else
     {
     out = JsResource.include(file);
     }

    return out;
    }


  /**
   * Gets the formatted date.
   *
   * @param inputCalendar original calendar
   * @param hasDate whether or not the date is shown
   * @param hasTime whether or not the time is shown
   * @param dateStyleAttr date style
   * @param timeStyleAttr time style
   * @return formatted date.
   */
  public String getFormattedDate(Calendar inputCalendar, boolean hasDate, final boolean hasTime, final String dateStyleAttr, final String timeStyleAttr)
    {
    String formattedDate;
    // A null calendar yields null rather than an empty string.
    if(inputCalendar != null)
      {
      final Date date = inputCalendar.getTime();
      final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();

      // Style names are mapped to BbLocale constants by field name. Both styles are resolved even
      // when only one is used.
      final BbLocale.Date dateStyle = (BbLocale.Date)BbLocale.Date.fromFieldName(dateStyleAttr, BbLocale.Date.class, true);
      final BbLocale.Time timeStyle = (BbLocale.Time)BbLocale.Date.fromFieldName(timeStyleAttr, BbLocale.Time.class, true);

      // hasDate only matters when hasTime is set. With hasTime false, the date alone is always
      // formatted.
      if(hasTime)
        formattedDate = hasDate? locale.formatDateTime(date, dateStyle, timeStyle) : locale.formatTime(date, timeStyle);
      else
        formattedDate = locale.formatDate(date, dateStyle);
      }
    else
      {
      formattedDate = null;
      }

    return formattedDate;
    }


  /**
   * Get the size of the input object.  This method properly handles arrays,
   * collections, and maps.  It does not do any string parsing.
   *
   * @param in the object harboring the size
   * @return the size of the object, or 0 if it could not be found
   */
    public static int getSize(final Object in)
      {
      // Null and any object that is not an array, collection or map report 0. Strings are not
      // measured, so getSize("abc") is 0.
      if (in != null)
        {
        if (in.getClass().isArray())
          {
          // Array.getLength also covers primitive arrays. For example, a new int[3] gives 3.
          return Array.getLength(in);
          }
        if (in instanceof Collection)
          {
          return ((Collection<?>) in).size();
          }
        if (in instanceof Map)
          {
          return ((Map<?,?>) in).size();
          }
        }
      return 0;
      }


  /**
   * Gets the CSS id
   *
   * @param strCssCtx path of the CSS file
   * @return CSS id
   */
  public String generateCssId(String strCssCtx)
    {
    String strCssId;
    // Course theme stylesheets get a fixed id, with a separate id for the _rtl variant. All other
    // paths get css_0, css_1 and so on, counted per instance. strCssCtx must not be null.
    if (strCssCtx.contains("coursethemes"))
      {
      if (strCssCtx.contains("_rtl"))
        {
        strCssId = "css_coursetheme_rtl";
        }
      else
        {
        strCssId = "css_coursetheme";
        }
      }
    else
      {
      strCssId = "css_" + _cssCounter++;
      }

    return strCssId;
    }
  }

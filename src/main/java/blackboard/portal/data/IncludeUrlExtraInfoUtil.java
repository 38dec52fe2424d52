package blackboard.portal.data;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

/**
 * Static accessors that read and write an include-URL portal module's settings as string entries
 * in an ExtraInfo, each keyed by its Property string.
 */
public abstract class IncludeUrlExtraInfoUtil
{
  public static final String INCLUDE_URL_PORTAL_MODULE_TYPE = "portal/includeurl";
  
  /**
   * Kept as a string, like every entry this class reads and writes through ExtraInfo; the unit is
   * hours.
   */
  public static final String DEFAULT_HOURS_CACHED = "24";

  public static final String DEFAULT_STR_LAST_UPDATED = "1";

  private static final String BB_INTERNAL_URL_BUNDLE = "documentation";

  public static enum Property
  {  
    // Cache time in hours for the fetched URL content.
    HoursCached("url.hourscached"),

    // The content fetched from the URL.
    Html("url.html"),

    // Last time that the URL content was fetched.
    LastUpdated("url.lastupdated"),

    // Whether the module is read only; "true" (case-insensitive) means read only.
    ReadOnly("url.readonly"),

    // The message displayed when the cache expires and new data
    // cannot be fetched.
    StrLastUpdated("url.strlastupdated"),

    // The URL to fetch content from.
    Url("url.url"),
    
    // The key for a localized Blackboard URL
    BbInternalUrlKey("url.bbinternalurlkey");


    private String _propertyStr;

    Property(String propertyStr)
    {
      _propertyStr = propertyStr;
    }

    public String getString()
    {
      return _propertyStr;
    }
  };

  
  public static String getHoursCached(ExtraInfo ei)
  {
    return ei.getValue(Property.HoursCached.getString());
  }

  public static void setHoursCached(ExtraInfo ei, String hoursCached)
  {
    ei.setValue(Property.HoursCached.getString(), hoursCached);
  }

  public static String getLastUpdated(ExtraInfo ei)
  {
    return ei.getValue(Property.LastUpdated.getString());
  }

  /**
   * Removes the entry rather than storing an empty value; this class offers no setter for
   * LastUpdated.
   */
  public static void clearLastUpdated(ExtraInfo ei)
  {
    ei.clearEntry(Property.LastUpdated.getString());
  }

  public static String getStrLastUpdated(ExtraInfo ei)
  {
    return ei.getValue(Property.StrLastUpdated.getString());
  }

  public static void setStrLastUpdated(ExtraInfo ei, String strLastUpdated)
  {
    ei.setValue(Property.StrLastUpdated.getString(), strLastUpdated);
  }

  public static String getHtml(ExtraInfo ei)
  {
    return ei.getValue(Property.Html.getString());
  }

  public static void setHtml(ExtraInfo ei, String html)
  {
    ei.setValue(Property.Html.getString(), html);
  }

  public static String getUrl(ExtraInfo ei)
  {
      String strUrl = ei.getValue(Property.Url.getString());
      String internalBbUrlBundleKey = ei.getValue(Property.BbInternalUrlKey.getString());

    //Check to see if this is a internal Blackboard URL (help, etc..)
    //If it is, then get the localized URL.  
    if(StringUtil.notEmpty(internalBbUrlBundleKey))
    {
        //Get the default locale
        BbLocale defaultLocale = LocaleManagerFactory.getInstance().getDefaultLocale();
        
        // Looked up in the system default locale, not the current user's, so every user gets the
        // same localized URL.
        String internalUrl = LocalizationUtil.getBundleString(BB_INTERNAL_URL_BUNDLE, internalBbUrlBundleKey, 
            defaultLocale.getLocale());
        
        // The stored Url is returned only when no bundle key is set or the bundle yields an empty
        // value for it.
        strUrl = StringUtil.notEmpty(internalUrl) ? internalUrl : strUrl;
    
    }    
    return strUrl;
  }

  public static void setUrl(ExtraInfo ei, String url)
  {
    ei.setValue(Property.Url.getString(), url);
  }

  public static boolean getReadOnly(ExtraInfo ei)
  {
    String strReadOnly = ei.getValue(Property.ReadOnly.getString());
    // A missing entry, null, or any text other than "true" in some case reads as not read only.
    if (strReadOnly != null && strReadOnly.equalsIgnoreCase("true"))
    {
      return true;
    }
    return false;
  }
  
}

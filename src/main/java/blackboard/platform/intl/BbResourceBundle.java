package blackboard.platform.intl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The messages of one bundle for one locale. A key that the bundle does not hold gives a text
 * starting with "Error" (see getString), never an exception.
 */
public class BbResourceBundle
{
  private final ResourceBundle _bundle;
  private final BbLocale _locale;
  private String _bundleName;

  public BbResourceBundle(ResourceBundle bundle, BbLocale locale)
  {
    _bundle = bundle;
    _locale = locale;
  }

  public String getBundleName()
  {
    return _bundleName;
  }

  public void setBundleName(String bundleName)
  {
    _bundleName = bundleName;
  }

  public BbLocale getLocale()
  {
    return _locale;
  }

  public Set<String> getKeys()
  {
    return _bundle.keySet();
  }

  /**
   * Returns the message for the key, or an error text starting with "Error" if the bundle has no
   * such key.
   */
  public String getString(String key)
  {
    String str = getString(key, true);
    return str != null ? str : "Error: key '" + key + "' not found in bundle " + _bundleName;
  }

  /**
   * Returns the message for the key; if the bundle has no such key, null when bReturnNull is set,
   * the error text of getString(String) otherwise.
   */
  public String getString(String key, boolean bReturnNull)
  {
    if (!bReturnNull)
      return getString(key);
    try
    {
      return _bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return null;
    }
  }

  /**
   * Returns the message for the key with the arguments put in its {0}, {1}, ... places.
   */
  public String getString(String key, Object... args)
  {
    String str = getString(key, true);
    if (str == null)
      return getString(key);
    return args == null || args.length == 0 ? str : new MessageFormat(str, _locale == null ? null
        : _locale.getLocaleObject()).format(args);
  }

  /**
   * Returns the message for the key, or the key itself if the bundle has no such key.
   */
  public String getStringWithDefault(String key)
  {
    String str = getString(key, true);
    return str != null ? str : key;
  }

  /**
   * Returns the message for the key, or else the message for the fallback key.
   */
  public String getStringWithFallback(String key, String fallbackKey)
  {
    String str = getString(key, true);
    return str != null ? str : getString(fallbackKey);
  }

  /**
   * Returns the message for the key, or else the message for the fallback key, with the arguments
   * put in.
   */
  public String getStringWithFallback(String key, String fallbackKey, String[] args)
  {
    return getString(getString(key, true) != null ? key : fallbackKey, (Object[]) args);
  }
}

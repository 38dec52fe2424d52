package blackboard.platform.integration.extension.ce4;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SSO properties parsed from a semicolon-separated list of key=value pairs.
 *
 */
public class SSOProperties
{
  private String _propertiesUrl = null;
  private Map<String, String> _properties = null;

  /**
   * Defines all properties that can be set to enable single sign on.
   */
  public static enum Property
  {
    /** The shared secret */
    SHARED_SECRET("sharedSecret"),
    /** The front end cookie domain */
    FRONT_END_COOKIE_DOMAIN("frontEndCookieDomain"),
    /** The front end host name */
    FRONT_END_HOST("frontEndHost"),
    /** The port to use for HTTP communication */
    FRONT_END_HTTP_PORT("frontEndHttpPort"),
    /** The port to use for SSL/TLS (HTTPS) communication */
    FRONT_END_HTTPS_PORT("frontEndHttpsPort"),
    /** Force SSL/TLS communication ("true" or "false") */
    FRONT_END_FORCE_SSL("frontEndForceSsl"),
    /** The cookie timeout */
    COOKIE_TIMEOUT("cookieTimeout");

    private String _propertyKey;

    Property(String property)
    {
      _propertyKey = property;
    }

    /**
     * @return The property key.
     */
    private String getPropertyKey()
    {
      return _propertyKey;
    }
  }

  public String getProperty(Property property)
  {
    if (property == null)
    {
      throw new IllegalArgumentException();
    }

    String key = property.getPropertyKey();
    // Returns null for a key absent from the string. A key written with nothing after "=" returns
    // "".
    if (!_properties.containsKey(key))
    {
      return null;
    }
    return _properties.get(key);
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(super.toString());
    if (_properties != null)
    {
      sb.append(": \n");
      for (Map.Entry<String, String> entry : _properties.entrySet())
      {
        sb.append("    ");
        sb.append(entry.getKey());
        sb.append("=");
        sb.append(entry.getValue());
        sb.append("\n");
      }
    }

    return sb.toString();
  }

  /**
   * @param propertiesUrl The semicolon-separated key=value properties string.
   */
  protected SSOProperties(String propertiesUrl)
  {
    // Null or blank input is rejected; the trimmed string is what gets stored and parsed.
    if (propertiesUrl == null || (propertiesUrl = propertiesUrl.trim()).length() == 0)
    {
      throw new IllegalArgumentException();
    }
    _propertiesUrl = propertiesUrl;
    parse();
  }

  /**
   * Parse the properties string and assign class member variables.
   */
  private void parse()
  {
    // Parsing runs once; after the map is set it is never rebuilt.
    if (_properties != null)
    {
      return;
    }

    Map<String, String> properties = new HashMap<String, String>();
    String[] parameters = _propertiesUrl.split(";");
    if (parameters != null && parameters.length > 0)
    {
      for (String parameter : parameters)
      {
        int eqIdx = -1;

        // Empty segments and segments without "=" are dropped silently. Only the whole segment is
        // trimmed, so "a = b" yields key "a " and value " b".
        if (parameter != null && (parameter = parameter.trim()).length() > 0 &&
            (eqIdx = parameter.indexOf("=")) > -1)
        {
          // Splits at the first "=" only: "frontEndHost=x=y" gives key "frontEndHost" and value
          // "x=y". "key=" gives an empty value, and a repeated key keeps its last value.
          String key = parameter.substring(0, eqIdx++);
          properties.put(key, parameter.substring(eqIdx));
        }
      }
    }
    _properties = Collections.unmodifiableMap(properties);
  }
}

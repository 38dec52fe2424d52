package blackboard.platform;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * A license object indicates that a particular platform component is licensed
 * for use.
 */
public final class License
{
  /////////////////////////
  // NESTED CLASS (STATIC)

  public static final class XmlDef
  {
    public static final String BLACKBOARD_LICENSES = "blackboard-licenses";
    public static final String PRODUCT_NAME_ATTR = "product-name";
    public static final String CLIENT_ID_ATTR = "client-id";
    public static final String PRODUCT_OWNED_ID_ATTR = "product-owned-id";
    public static final String LICENSE = "license";
    public static final String COMPONENT_ATTR = "component";
    public static final String EXPIRATION_ATTR = "expiration";
    public static final String KEY_ATTR = "key";
    public static final String ALLOW_SERVER_IP = "allow-server-ip";
    public static final String PARAM = "param";
    public static final String UNITS = "units";
    public static final String NAME_ATTR = "name";
    public static final String VALUE_ATTR = "value";
    public static final String UNITS_VALUE_ATTR_UNLIMITED = "unlimited";
    public static final String EXPIRATION_ATTR_NEVER = "never";
    public static final String ALLOW_SERVER_IP_VALUE_ATTR_ANY = "any";
    public static final SimpleDateFormat LICENSE_CREATION_EXPIRATION_ATTR_FORMAT = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss z"); // <-- the GMT value for the timezone
    static
    {
      LICENSE_CREATION_EXPIRATION_ATTR_FORMAT
          .setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    public static final SimpleDateFormat EXPIRATION_ATTR_FORMAT = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss z");
    static
    {
      EXPIRATION_ATTR_FORMAT
          .setTimeZone(TimeZone.getTimeZone("EST")); // <-- zone used only for
                                                     // license keys
    }
  }

  /////////////////////
  // CLASS VARIABLES

  public static final Date NO_EXPIRATION = null;
  public static final Integer UNLIMITED_UNITS = Integer.valueOf(
      Integer.MAX_VALUE);
  public static final String UNLIMITED_UNITS_STRING = "unlimited";
  public static final String UNLIMITED_UNITS_DB_STRING = "NULL";
  public static final String[] ALLOW_ANY_SERVER_IP = null;

  //////////////////////
  // INSTANCE VARIABLES

  protected String _component;
  protected String[] _allowedIps;
  protected Date _expiration;
  protected String _key;
  protected Properties _params;
  protected Map<String, Integer> _unitProps;

  ///////////////////
  // CONSTRUCTORS

  /**
   * Construct a license object instance for the specified component,
   * expiration and key.
   * 
   * @param component
   *          the long string component name for which to construct a
   *          license.
   * @param allowedIps
   *          the allowed licensed server IP addresses.
   * @param expiration
   *          expiration date for this license.
   * @param key
   *          the licensing key.
   * @param unitProps
   *          any of the key "units" or license unit-based properties.
   * @param params
   *          any general untyped, unstructured license parameters.
   */
  public License(String component, String[] allowedIps, Date expiration,
                 String key, Map<String, Integer> unitProps, Properties params)
  {
    _component = component;
    _allowedIps = allowedIps;
    _expiration = expiration;
    _key = key;
    _unitProps = unitProps;
    _params = params;
  }

  /**
   * Construct a license object instance using a Hashtable of unit properties.
   */
  public License(String component, String[] allowedIps, Date expiration,
                 String key, Hashtable<String, Integer> unitPropsHash, Properties params)
  {
    this(component, allowedIps, expiration, key, (Map) unitPropsHash, params);
  }

  License(License l, String key)
  {
    _component = l._component;
    _allowedIps = l._allowedIps;
    _expiration = l._expiration;
    _key = key;
    _unitProps = l._unitProps;
    _params = l._params;
  }

  ///////////////////////////
  // PUBLIC INSTANCE METHODS

  /**
   * Get the component name for this license object.
   * 
   * @return the component name.
   */
  public String getComponent()
  {
    return _component;
  }

  /**
   * Get the allowed server IP addresses for this license object.
   * 
   * @return the allowed server IP addresses
   * @see #ALLOW_ANY_SERVER_IP
   */
  public String[] getAllowedIps()
  {
    return _allowedIps;
  }

  /**
   * Get the expiration date for this license object.
   * 
   * @return the expiration date, null indicates no expiration
   * @see #NO_EXPIRATION
   */
  public Date getExpiration()
  {
    return _expiration;
  }

  /**
   * Get the key for this license object.
   * 
   * @return the key for this license object
   */
  public String getKey()
  {
    return _key;
  }

  /**
   * Get a "units" or license unit-based property for this license object.
   * 
   * @param propertyName
   *          name of the "unit" property.
   * @return the value of the requested "unit" property.
   */
  public Integer getUnitsParameter(String propertyName)
  {
    return _unitProps.get(propertyName);
  }

  /**
   * Returns the value of the named generic parameter.
   * 
   * @param name
   *          the name of the parameter to find.
   * @return the value of the parameter, or null if no parameter by that name
   *         could be found.
   */
  public String getParameter(String name)
  {
    return _params.getProperty(name);
  }

  /**
   * Answer if this license object instance represents an expired license.
   */
  public boolean isExpired()
  {
    if (_expiration == NO_EXPIRATION)
    {
      return false;
    }
    else
    {
      return _expiration.before(new Date());
    }
  }

  /**
   * Answer if this license object instance represents a license with a valid
   * licensing key.
   */
  public boolean hasValidKey()
  {
    return LicenseUtil.isValidLicenseKey(this);
  }

  /**
   * Assert if this license object instance represents a license with a valid
   * licensing key. Throw a BadLicenseKeyException if the license key is
   * invalid.
   */
  public void assertHasValidKey()
      throws BadLicenseKeyException
  {
    if (!hasValidKey())
    {
      throw new BadLicenseKeyException("License for component '"
                                       + _component + "' has a bad key.");
    }
  }

  /**
   * Answer if this license object instance represents a license valid for the
   * local machine.
   */
  public boolean isValidForThisServer()
  {
    if (_allowedIps == ALLOW_ANY_SERVER_IP)
    {
      // Fast path for unrestricted servers.
      return true;
    }

    for (int i = 0; i < _allowedIps.length; i++)
    {
      if (matchesLocalServer(_allowedIps[i]))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Assert that this License object represents a valid, non-expired license
   * for the specified component on this server.
   */
  public void assertIsLicensed()
      throws LicenseExpiredException, UnlicensedServerException
  {
    if (this.isExpired())
    {
      throw new LicenseExpiredException("License for component '"
                                        + _component + "' has expired.");
    }
    if (!isValidForThisServer())
    {
      throw new UnlicensedServerException("License for component '"
                                          + _component
                                          + "' is not valid on this server.");
    }
  }

  // private method to match the specified IP address against the addresses
  // on this server machine
  private boolean matchesLocalServer(String ip)
  {
    try
    {
      InetAddress local = InetAddress.getLocalHost();
      InetAddress[] allLocalAddresses = 
            InetAddress.getAllByName(local.getHostAddress());
      for (int i = 0; i < allLocalAddresses.length; i++)
      {
        if (allLocalAddresses[i].getHostAddress().equals(ip))
        {
          return true;
        }
      }
      return false;
    }
    catch (UnknownHostException uhe)
    {
      uhe.printStackTrace();
      return false;
    }
  }

  /**
   * Serialize this license object instance to the specified properties.
   * 
   * @param p
   *          the properties to which the serialization is performed.
   * @param namePrefix
   *          an optional prefix string for the property names. If null is
   *          passed in then no prefix is used
   */
  public void serializeAsProperties(Properties p, String namePrefix)
  {
    namePrefix = (namePrefix == null) ? "" : namePrefix;
    p.setProperty(namePrefix + XmlDef.COMPONENT_ATTR, _component);
    p.setProperty(namePrefix + XmlDef.KEY_ATTR, _key);
    Set unitKeys = _unitProps.keySet();
    for (Iterator iter = unitKeys.iterator(); iter.hasNext();)
    {
      // set loop invariants
      String unitName = (String) iter.next();
      // get units value and serialize
      Object unitValue = _unitProps.get(unitName);
      if (unitValue.equals(UNLIMITED_UNITS))
      {
        p.setProperty(namePrefix + XmlDef.UNITS + '.'
                          + unitName,
                      XmlDef.UNITS_VALUE_ATTR_UNLIMITED);
        p.setProperty(namePrefix + "units-db" + '.'
                          + unitName,
                      UNLIMITED_UNITS_DB_STRING);
      }
      else
      {
        p.setProperty(namePrefix + XmlDef.UNITS + '.'
                          + unitName,
                      unitValue.toString());
        p.setProperty(namePrefix + "units-db" + '.'
                          + unitName,
                      unitValue.toString());
      }
    }
    for (Enumeration e = _params.keys(); e.hasMoreElements();)
    {
      String paramName = (String) e.nextElement();
      String paramValue = _params.getProperty(paramName);
      p.setProperty(namePrefix + XmlDef.PARAM + '.'
                        + paramName, paramValue);
    }
  }

  /**
   * Serialize this license object instance to XML. Newlines are output with
   * the specified line separator sequence.
   * 
   * @param lineSeparator
   *          the newline-separator string to use.
   */
  public String serializeAsXml(String lineSeparator)
  {
    StringBuffer b = new StringBuffer();
    b.append("  <" + XmlDef.LICENSE + " " + XmlDef.COMPONENT_ATTR
                 + "=\"" + _component + "\"" + lineSeparator);
    String expirationStr = (_expiration == NO_EXPIRATION) ? XmlDef.EXPIRATION_ATTR_NEVER
        : XmlDef.LICENSE_CREATION_EXPIRATION_ATTR_FORMAT
            .format(_expiration);
    b.append("           " + XmlDef.EXPIRATION_ATTR + "=\""
                 + expirationStr + "\"" + lineSeparator);
    b.append("           " + XmlDef.KEY_ATTR + "=\"" + _key
                 + "\">" + lineSeparator);
    Set s = _unitProps.keySet();
    for (Iterator iter = s.iterator(); iter.hasNext();)
    {
      // set loop invariants
      String nextUnitName = (String) iter.next();
      Integer nextUnitVal = _unitProps.get(nextUnitName);
      String nextUnitValStr = (nextUnitVal.equals(UNLIMITED_UNITS)) ? XmlDef.UNITS_VALUE_ATTR_UNLIMITED
          : String.valueOf(nextUnitVal.intValue());
      b.append("    <" + XmlDef.UNITS + " "
                   + XmlDef.NAME_ATTR + "=\"" + nextUnitName + "\" "
                   + XmlDef.VALUE_ATTR + "=\"" + nextUnitValStr + "\"/>"
                   + lineSeparator);
    }
    for (Enumeration e = _params.keys(); e.hasMoreElements();)
    {
      // set loop invariants
      String nextParamName = (String) e.nextElement();
      String nextParamVal = (String) _params.get(nextParamName);
      b.append("    <" + XmlDef.PARAM + " "
                   + XmlDef.NAME_ATTR + "=\"" + nextParamName + "\" "
                   + XmlDef.VALUE_ATTR + "=\"" + nextParamVal + "\"/>"
                   + lineSeparator);
    }
    // Now serialize allowed server IP addresses
    if (_allowedIps == null)
    {
      b.append("    <" + XmlDef.ALLOW_SERVER_IP + " "
                   + XmlDef.VALUE_ATTR + "=\""
                   + XmlDef.ALLOW_SERVER_IP_VALUE_ATTR_ANY + "\"/>"
                   + lineSeparator);
    }
    else
    {
      for (int i = 0; i < _allowedIps.length; i++)
      {
        b.append("    <" + XmlDef.ALLOW_SERVER_IP + " "
                     + XmlDef.VALUE_ATTR + "=\"" + _allowedIps[i]
                     + "\"/>" + lineSeparator);
      }
    }
    b.append("  </" + XmlDef.LICENSE + ">" + lineSeparator);
    return b.toString();
  }
}

/*
 * Loads licences from an XML licence document, given as a file or a stream, into a component-keyed
 * map, optionally checking every licence key and the file's own key, and then answers licence
 * questions from that map. Every per-component check goes through assertIsLicensed(String): look
 * up, reject a bad key, then let the licence check its expiry and allowed servers; boolean and
 * runtime forms catch or rethrow those exceptions. Annotated elements are checked through the
 * components named in their @LicenseKey. The expiration, units and parameter getters assert the
 * component first. Build numbers and product names come from LicenseUtil, with names looked up
 * under the product name key.
 */
package blackboard.platform.impl;

import blackboard.base.InitializationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.BadLicenseKeyException;
import blackboard.platform.License;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseDescriptor;
import blackboard.platform.LicenseExpiredException;
import blackboard.platform.LicenseKey;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseNotFoundException;
import blackboard.platform.LicenseUtil;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.UnlicensedServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AnnotatedElement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the licences read from the licence file and answers whether a component is licensed. It
 * only verifies: a licence counts only if its key is valid, it has not expired and it allows this
 * server. With no licence file there are no licences and nothing is licensed.
 */
public class LicenseManagerImpl implements LicenseManager
{
  /**
   * Null when the manager is built from a null stream; when read from a file, a missing root
   * attribute gives an empty string, as DOM getAttribute does.
   */
  private final String _productName;
  private final String _clientId;
  private final String _productOwnedId;
  private final String _key;

  /** The licences by component. */
  private final Map<String, License> _licenses = new LinkedHashMap<String, License>();

  /**
   * Reads the licence file.
   * @param validate if true, the keys of the file and of every licence must be valid
   */
  public LicenseManagerImpl(File licenseFile, boolean validate) throws InitializationException
  {
    // A file that cannot be opened fails here with InitializationException, before the stream
    // constructor runs; that constructor closes the stream it is given.
    this(openLicenseFile(licenseFile), validate);
  }

  /**
   * Reads the licences from the stream; a null stream gives a manager with no licences.
   * @param validate if true, the keys of the file and of every licence must be valid
   */
  public LicenseManagerImpl(InputStream licenseStream, boolean validate) throws InitializationException
  {
    // With no stream the map stays empty, so every component check later fails with
    // LicenseNotFoundException.
    if (licenseStream == null)
    {
      _productName = null;
      _clientId = null;
      _productOwnedId = null;
      _key = null;
      return;
    }

    // Any parser setup or parse error becomes InitializationException; the finally closes the
    // stream whether parsing worked or not, and a failure to close is ignored.
    Element root;
    try
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(licenseStream);
      root = doc.getDocumentElement();
    }
    catch (Exception e)
    {
      throw new InitializationException("Unable to read the license file", e);
    }
    finally
    {
      try
      {
        licenseStream.close();
      }
      catch (IOException e)
      {
        // nothing more to read
      }
    }

    _productName = root.getAttribute(License.XmlDef.PRODUCT_NAME_ATTR);
    _clientId = root.getAttribute(License.XmlDef.CLIENT_ID_ATTR);
    _productOwnedId = root.getAttribute(License.XmlDef.PRODUCT_OWNED_ID_ATTR);
    _key = root.getAttribute(License.XmlDef.KEY_ATTR);

    // getElementsByTagName searches all descendants in document order; a second licence for the
    // same component replaces the first but keeps its place in the map order.
    NodeList licenseElems = root.getElementsByTagName(License.XmlDef.LICENSE);
    for (int i = 0; i < licenseElems.getLength(); i++)
    {
      License license = readLicense((Element) licenseElems.item(i));
      _licenses.put(license.getComponent(), license);
    }

    // The first licence with a bad key stops construction; the file key is checked last because
    // the check is given this whole manager, so the identity fields and map must already be set.
    if (validate)
    {
      try
      {
        for (License license : _licenses.values())
          license.assertHasValidKey();
      }
      catch (BadLicenseKeyException e)
      {
        throw new InitializationException(e.getMessage(), e);
      }
      if (!LicenseUtil.isValidLicenseManagerKey(this))
        throw new InitializationException("The license file has a bad key.");
    }
  }

  /**
   * Builds a manager without any key validation; a null array gives no licences, and a later
   * licence for a repeated component wins.
   */
  public LicenseManagerImpl(String productName, String clientId, String productOwnedId, License[] licenses,
                            String key)
  {
    _productName = productName;
    _clientId = clientId;
    _productOwnedId = productOwnedId;
    _key = key;
    if (licenses != null)
    {
      for (License license : licenses)
        _licenses.put(license.getComponent(), license);
    }
  }

  private static InputStream openLicenseFile(File licenseFile) throws InitializationException
  {
    try
    {
      return new FileInputStream(licenseFile);
    }
    catch (IOException e)
    {
      throw new InitializationException("Unable to read the license file " + licenseFile, e);
    }
  }

  /**
   * An expiration equal to the never marker keeps NO_EXPIRATION; any other value, including an
   * absent attribute read as empty, goes to the shared format, and parsing synchronizes on that
   * shared object so concurrent readers do not use it at once.
   */
  private static License readLicense(Element elem) throws InitializationException
  {
    String component = elem.getAttribute(License.XmlDef.COMPONENT_ATTR);
    String expirationStr = elem.getAttribute(License.XmlDef.EXPIRATION_ATTR);
    Date expiration = License.NO_EXPIRATION;
    if (!License.XmlDef.EXPIRATION_ATTR_NEVER.equals(expirationStr))
    {
      try
      {
        synchronized (License.XmlDef.LICENSE_CREATION_EXPIRATION_ATTR_FORMAT)
        {
          expiration = License.XmlDef.LICENSE_CREATION_EXPIRATION_ATTR_FORMAT.parse(expirationStr);
        }
      }
      catch (ParseException e)
      {
        throw new InitializationException("Bad expiration for license component " + component, e);
      }
    }

    // One any-server marker wins over listed addresses: values "a", any, "b" give
    // ALLOW_ANY_SERVER_IP; with no allow-server elements at all the result is an empty array.
    String[] allowedIps = License.ALLOW_ANY_SERVER_IP;
    List<String> ips = new ArrayList<String>();
    boolean anyIp = false;
    NodeList ipElems = elem.getElementsByTagName(License.XmlDef.ALLOW_SERVER_IP);
    for (int i = 0; i < ipElems.getLength(); i++)
    {
      String ip = ((Element) ipElems.item(i)).getAttribute(License.XmlDef.VALUE_ATTR);
      if (License.XmlDef.ALLOW_SERVER_IP_VALUE_ATTR_ANY.equals(ip))
        anyIp = true;
      else
        ips.add(ip);
    }
    if (!anyIp)
      allowedIps = ips.toArray(new String[ips.size()]);

    // Parameters with the same name overwrite each other, the last one read staying.
    Properties params = new Properties();
    NodeList paramElems = elem.getElementsByTagName(License.XmlDef.PARAM);
    for (int i = 0; i < paramElems.getLength(); i++)
    {
      Element param = (Element) paramElems.item(i);
      params.setProperty(param.getAttribute(License.XmlDef.NAME_ATTR), param.getAttribute(License.XmlDef.VALUE_ATTR));
    }

    // The unlimited marker maps to UNLIMITED_UNITS; "25" maps to 25; an empty, non-numeric or
    // out-of-int-range value makes Integer.valueOf throw, reported as InitializationException for
    // this component.
    Map<String, Integer> units = new HashMap<String, Integer>();
    NodeList unitElems = elem.getElementsByTagName(License.XmlDef.UNITS);
    for (int i = 0; i < unitElems.getLength(); i++)
    {
      Element unit = (Element) unitElems.item(i);
      String value = unit.getAttribute(License.XmlDef.VALUE_ATTR);
      try
      {
        units.put(unit.getAttribute(License.XmlDef.NAME_ATTR),
                  License.XmlDef.UNITS_VALUE_ATTR_UNLIMITED.equals(value) ? License.UNLIMITED_UNITS
                      : Integer.valueOf(value));
      }
      catch (NumberFormatException e)
      {
        throw new InitializationException("Bad units value for license component " + component, e);
      }
    }

    // The licence's own key comes from the licence element, separate from the file key on the
    // root.
    return new License(component, allowedIps, expiration, elem.getAttribute(License.XmlDef.KEY_ATTR), units,
                       params);
  }

  //////////////////////////////////////////////////////////////////////////////
  // Identity

  public String getProductName()
  {
    return _productName;
  }

  public String getProductOwnedId()
  {
    return _productOwnedId;
  }

  public String getClientId()
  {
    return _clientId;
  }

  public String getKey()
  {
    return _key;
  }

  /**
   * The product name with its blanks replaced by '_', the prefix of the product's keys in the
   * license_info bundle; the default product's key if there is no product name.
   */
  public String getProductNameKey()
  {
    // "Learn System" gives "Learn_System"; both null and empty fall back to the default key.
    return _productName == null || _productName.length() == 0 ? LicenseUtil.DEFAULT_PRODUCT_NAME_KEY
        : _productName.replace(' ', '_');
  }

  //////////////////////////////////////////////////////////////////////////////
  // Checks

  public boolean isLicensed(String component)
  {
    // Only the three licence exceptions turn into false; any other exception still propagates.
    try
    {
      assertIsLicensed(component);
      return true;
    }
    catch (LicenseNotFoundException | LicenseExpiredException | UnlicensedServerException e)
    {
      return false;
    }
  }

  public boolean isLicensed(LicenseComponent component)
  {
    return isLicensed(component.getId());
  }

  /**
   * The component's licence must exist, have a valid key, not have expired and allow this server.
   */
  public void assertIsLicensed(String component)
      throws LicenseNotFoundException, LicenseExpiredException, UnlicensedServerException
  {
    // A missing licence throws from lookupLicense; a bad key is reported as not found even when
    // validation was skipped at construction, and only then are expiry and server checked by the
    // licence.
    License license = lookupLicense(component);
    if (!license.hasValidKey())
      throw new LicenseNotFoundException("License for component '" + component + "' has a bad key.");
    license.assertIsLicensed();
  }

  public void runtimeAssertIsLicensed(String component) throws RuntimeBbServiceException
  {
    try
    {
      assertIsLicensed(component);
    }
    catch (LicenseNotFoundException | LicenseExpiredException | UnlicensedServerException e)
    {
      // Keeps the checked exception's message and cause inside the unchecked one.
      throw new RuntimeBbServiceException(e.getMessage(), e);
    }
  }

  /**
   * An element with a @LicenseKey is licensed if all its components are (any one, if the
   * annotation says any); an element without one needs no licence.
   */
  public boolean isLicensed(AnnotatedElement element) throws IllegalArgumentException
  {
    try
    {
      assertIsLicensed(element);
      return true;
    }
    catch (LicenseNotFoundException | LicenseExpiredException | UnlicensedServerException e)
    {
      return false;
    }
  }

  public void assertIsLicensed(AnnotatedElement element)
      throws IllegalArgumentException, LicenseNotFoundException, LicenseExpiredException, UnlicensedServerException
  {
    // No annotation means no licence is needed. Without any, every component must pass and the
    // first failure's exception propagates; with any, the first licensed component returns. An
    // empty component list passes without any and throws with it.
    LicenseKey licenseKey = element.getAnnotation(LicenseKey.class);
    if (licenseKey == null)
      return;
    if (!licenseKey.any())
    {
      for (String component : licenseKey.value())
        assertIsLicensed(component);
      return;
    }
    for (String component : licenseKey.value())
    {
      if (isLicensed(component))
        return;
    }
    throw new LicenseNotFoundException("None of the licenses " + String.join(", ", licenseKey.value())
                                       + " is present for " + element);
  }

  public void runtimeAssertIsLicensed(AnnotatedElement element)
      throws IllegalArgumentException, RuntimeBbServiceException
  {
    try
    {
      assertIsLicensed(element);
    }
    catch (LicenseNotFoundException | LicenseExpiredException | UnlicensedServerException e)
    {
      throw new RuntimeBbServiceException(e.getMessage(), e);
    }
  }

  public Date getLicenseExpiration(String component)
      throws LicenseNotFoundException, LicenseExpiredException, UnlicensedServerException
  {
    // The second lookup cannot fail because the assert already found the component and the map is
    // not changed after construction.
    assertIsLicensed(component);
    return lookupLicense(component).getExpiration();
  }

  public Integer getLicenseUnitsParameter(String component, String unitName)
      throws LicenseNotFoundException, LicenseExpiredException, UnlicensedServerException
  {
    assertIsLicensed(component);
    return lookupLicense(component).getUnitsParameter(unitName);
  }

  public boolean isLicenseUnitsParameterUnlimited(String component, String unitName)
      throws LicenseNotFoundException, LicenseExpiredException, UnlicensedServerException
  {
    // Compares the licence's units value with the unlimited marker, after the licence checks
    // inside getLicenseUnitsParameter.
    return License.UNLIMITED_UNITS.equals(getLicenseUnitsParameter(component, unitName));
  }

  public String getLicenseParameter(String component, String name)
      throws LicenseNotFoundException, LicenseExpiredException, UnlicensedServerException
  {
    assertIsLicensed(component);
    return lookupLicense(component).getParameter(name);
  }

  /**
   * Returns the stored licence as is, without checking its key, expiry or servers.
   */
  public License lookupLicense(String component) throws LicenseNotFoundException
  {
    License license = _licenses.get(component);
    if (license == null)
      throw new LicenseNotFoundException("No license for component '" + component + "'.");
    return license;
  }

  public LicenseDescriptor lookupLicenseDescriptor(String component)
  {
    // Built from the component name alone, without consulting the map, so it works for unlicensed
    // components too.
    return new LicenseDescriptor(component);
  }

  public License[] listLicenses()
  {
    // A new array on each call, in map order.
    return _licenses.values().toArray(new License[_licenses.size()]);
  }

  //////////////////////////////////////////////////////////////////////////////
  // Build and names

  /**
   * The release number the database holds, or null if it cannot be read.
   */
  public String getBuildNumber()
  {
    // A PersistenceException gives null, which the release, update and app pack getters below pass
    // on as null.
    try
    {
      return LicenseUtil.getBuildNumber();
    }
    catch (PersistenceException e)
    {
      return null;
    }
  }

  /**
   * Each call reads the build number again rather than caching it.
   */
  public String getMajorReleaseNumber()
  {
    String build = getBuildNumber();
    return build == null ? null : LicenseUtil.getMajorReleaseNumber(build);
  }

  public String getUpdateName()
  {
    String build = getBuildNumber();
    return build == null ? null : LicenseUtil.getUpdateName(build);
  }

  public String getAppPack()
  {
    String build = getBuildNumber();
    return build == null ? null : LicenseUtil.getAppPackNumber(build);
  }

  public String getLongProductName()
  {
    return getNameString("long_product_name");
  }

  public String getLongProductNameTm()
  {
    return getNameString("long_product_name_tm");
  }

  public String getLongProductNameHtml()
  {
    return getNameString("long_product_name_html");
  }

  public String getLongProductNameHtmlTm()
  {
    return getNameString("long_product_name_html_tm");
  }

  public String getProductFamilyName()
  {
    return getNameString("product_family_name");
  }

  public String getProductFamilyNameTm()
  {
    return getNameString("product_family_name_tm");
  }

  public String getProductFamilyNameHtml()
  {
    return getNameString("product_family_name_html");
  }

  public String getProductFamilyNameHtmlTm()
  {
    return getNameString("product_family_name_html_tm");
  }

  /**
   * The update name in its long form; the update name is put in the bundle text.
   */
  public String getUpdateNameLong()
  {
    // The update name may be null when the build number cannot be read, and is passed on as the
    // argument.
    return LicenseUtil.getNameString(getProductNameKey(), "update_name_long", new String[] { getUpdateName() });
  }

  /**
   * The product family name with the update name, as HTML.
   */
  public String getFamilyNameUpdateHtml()
  {
    return LicenseUtil.getNameString(getProductNameKey(), "family_name_update_html",
                                     new String[] { getUpdateName() });
  }

  /**
   * Every name string is looked up under the product name key plus the given stub, so product
   * names fall back to the default product's strings when no product name is set.
   */
  private String getNameString(String keyStub)
  {
    return LicenseUtil.getNameString(getProductNameKey(), keyStub);
  }
}

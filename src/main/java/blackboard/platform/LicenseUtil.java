package blackboard.platform;

import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.impl.LicenseManagerImpl;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A utility class for creating string representations of the <code>License</code>
 * and {@link LicenseManager} classes. The string representations are provided as
 * a convenience for validating that the licenses and license managers loaded are
 * valid.
 * <p>
 * This class also provides several methods relating to conforming software
 * release names to platform nomenclature.
 */
public class LicenseUtil
{
  private static final String HASH_ALGORITHM = "MD5";
  private static final int HEX_RADIX = 16;
  public static final String DEFAULT_PRODUCT_NAME_KEY = "Blackboard_Learning_System";

  ////////////////
  // Static Methods
  ////////////////

  /**
   * Returns a new, signed LicenseManager, copied from lm.
   * 
   * @pre lm != null.
   * @param lm the LicenseManager to create a signed copy of.
   * @return a new, signed, non-null LicenseManager, copied from lm.
   */
  public static LicenseManager createSignedLicenseManager(LicenseManager lm)
  {
    License[] licenses = new License[lm.listLicenses().length];
    for (int i = 0; i < lm.listLicenses().length; i++)
    {
      licenses[i] = createSignedLicense(lm.listLicenses()[i]);
    }

    return new LicenseManagerImpl(lm.getProductName(), lm.getClientId(), lm
        .getProductOwnedId(), licenses, calculateLicenseManagerKey(lm));
  }

  /**
   * Returns a new, signed License, copied from l.
   * 
   * @pre l != null.
   * @param l the license to create a signed copy of.
   * @return a new, signed License, copied from l.
   */
  public static License createSignedLicense(License l)
  {
    return new License(l, calculateLicenseKey(l));
  }

  /**
   * Returns true iff the key stored in the license matches what the
   * key should be for the License data within.
   * 
   * @pre l != null
   * @param l the License to check.
   * @return true iff the stored key is valid for the License.
   */
  public static boolean isValidLicenseKey(License l)
  {
    return calculateLicenseKey(l).equalsIgnoreCase(l.getKey());
  }

  /**
   * Returns true iff the key for the LicenseManager and its licenses is correct.
   * 
   * @pre lm != null
   * @param lm the LicenseManager to check, along with its licenses.
   * @return true iff the stored key matches the LicenseManager and its licenses.
   */
  public static boolean isValidLicenseManagerKey(LicenseManager lm)
  {
    return calculateLicenseManagerKey(lm).equalsIgnoreCase(lm.getKey());
  }

  /**
   * Returns the String that should be the key for a LicenseManager, based on all
   * the license keys.
   */
  private static String calculateLicenseManagerKey(LicenseManager lm)
  {
    StringBuffer sbForHash = new StringBuffer();
    sbForHash.append(lm.getProductName() + '|');
    sbForHash.append(lm.getClientId() + '|');
    sbForHash.append(lm.getProductOwnedId() + '|');
    License[] licenses = lm.listLicenses();
    // NOTE: We want to sort the keys so we construct a temp sorted map
    // based on the component->license pairs.
    SortedMap<String, License> licensesSM = new TreeMap<String, License>();
    if (licenses != null)
    {
      for (int i = 0; i < licenses.length; i++)
      {
        licensesSM.put(licenses[i].getComponent(), licenses[i]);
      }
    }
    for (Iterator itr = licensesSM.values().iterator(); itr.hasNext();)
    {
      License l = (License) itr.next();
      sbForHash.append(l.getComponent() + ':' + calculateLicenseKey(l)
                       + '|');
    }
    return getHashValue(sbForHash.toString());
  }

  /**
   * Returns the String that should be the key for a License, based on its
   * sorted content.
   */
  private static String calculateLicenseKey(License l)
  {
    StringBuffer sbForHash = new StringBuffer();
    sbForHash.append(l.getComponent() + '|');
    String expirationStr = (l.getExpiration() == License.NO_EXPIRATION) ? "never"
        : License.XmlDef.EXPIRATION_ATTR_FORMAT.format(l
            .getExpiration());
    sbForHash.append(expirationStr + '|');
    for (Iterator itr = new TreeSet(l._unitProps.keySet()).iterator(); itr
        .hasNext();)
    {
      String nextUnitName = (String) itr.next();
      Integer nextUnitVal = l._unitProps.get(nextUnitName);
      String nextUnitValStr = (nextUnitVal.equals(License.UNLIMITED_UNITS)) ? License.UNLIMITED_UNITS_STRING
          : String.valueOf(nextUnitVal.intValue());
      sbForHash.append("unit:" + nextUnitName + ":" + nextUnitValStr
                       + '|');
    }
    for (Iterator itr = new TreeSet(l._params.keySet()).iterator(); itr
        .hasNext();)
    {
      String nextParamName = (String) itr.next();
      String nextParamVal = (String) l._params.get(nextParamName);
      sbForHash.append("param:" + nextParamName + ":" + nextParamVal
                       + '|');
    }
    TreeSet allowedIps = new TreeSet();
    if (l._allowedIps == null)
    {
      allowedIps.add(License.XmlDef.ALLOW_SERVER_IP_VALUE_ATTR_ANY);
    }
    else
    {
      for (int i = 0; i < l._allowedIps.length; i++)
      {
        allowedIps.add(l._allowedIps[i]);
      }
    }
    for (Iterator itr = allowedIps.iterator(); itr.hasNext();)
    {
      String ipAddr = (String) itr.next();
      sbForHash.append(License.XmlDef.ALLOW_SERVER_IP + ':' + ipAddr
                       + '|');
    }
    return getHashValue(sbForHash.toString());
  }

  /**
   * Returns a hexadecimal (radix 16) string representation of the input
   * byte[]array.
   */
  public static String getHexString(byte[] bytes)
  {
    char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++)
    {
      chars[i * 2 + 1] = getChar(bytes[i] & 0xf);
      chars[i * 2] = getChar((bytes[i] & 0xf0) >> 4);
    }
    String ret = new String(chars);
    return ret;
  }

  /**
   * Returns an appropriately hex char character of the input int.
   */
  private static char getChar(int intTest)
  {
    char chRet = '0';
    chRet = Character
        .toUpperCase(Character.forDigit(intTest, HEX_RADIX));
    return chRet;
  }

  /**
   * Returns a 32-character hex-encoded MD5 hash of the input String.
   * 
   * @param input the String to create a hash for.
   * 
   * @return a 32-character hex-encoded MD5 hash of the input String, or null
   *         if there's a problem creating the hash.
   */
  public static synchronized String getHashValue(String input)
  {
    if (input == null)
    {
      return null;
    }
    
    MessageDigest md = null;
    
    try
    {
      md = MessageDigest.getInstance(HASH_ALGORITHM);
    }
    catch (NoSuchAlgorithmException nsa)
    {
      return null;
    }
    
    try
    {
      String output = getHexString(md.digest(input.getBytes("UTF-8")));
      return output;
    }
    catch (UnsupportedEncodingException uee)
    {
      return null;
    }
  }

  /**
   * Returns the major release number and app pack (update) number for this
   * platform.
   * 
   * @return a String representing the build number for this server.
   * @throws PersistenceException in the event that the method fails to obtain a
   *           valid build number.
   */
  public static String getBuildNumber() throws PersistenceException
  {
    String s = null;

    SystemRegistryEntryDbLoader sl = SystemRegistryEntryDbLoader.Default.getInstance();
    s =  sl.loadByKey("release_number").getValue();
    return s;
  }

  /**
   * Returns the build number of the content system, as the system registry holds it.
   * 
   * @return a String representing the content system's build number.
   * @throws PersistenceException in the event that the method fails to obtain it, e.g. when no
   *           content system is installed.
   */
  public static String getBbcmsBuildNumber() throws PersistenceException
  {
    SystemRegistryEntryDbLoader sl = SystemRegistryEntryDbLoader.Default.getInstance();
    return sl.loadByKey("bbcms_release_number").getValue();
  }

  /**
   * Returns the first prepended "X" of the build number, "X.Y.Z".
   * 
   * @param buildNumber to extract the major release number from.
   * @return the first prepended "X" of the build number, "X.Y.Z".
   */
  public static String getMajorReleaseNumber(String buildNumber)
  {
    String s = null;
    int firstDot = 0;

    firstDot = buildNumber.indexOf(".");
    s = buildNumber.substring(0, firstDot);
    return s;
  }

  /**
   * Returns the app pack (update) number for this platform.
   * 
   * @param buildNumber from which to get the package number.
   * @return an app pack release number, as a String.
   */
  public static String getAppPackNumber(String buildNumber)
  {
    String s = null;
    int firstDot = 0;
    int secondDot = 0;

    firstDot = buildNumber.indexOf(".");
    String temp = buildNumber.substring(firstDot + 1);
    secondDot = temp.indexOf(".");
    s = temp.substring(0, secondDot);

    return s;
  }

  /**
   * Returns the commercial-marketing-form of the build version, which is the
   * "x.y" version format.
   * 
   * @param buildNumber from which to extract the update name.
   * @return the "x.y" version format of the package for updates to the
   *         platform.
   */
  public static String getUpdateName(String buildNumber)
  {
    String s = getMajorReleaseNumber(buildNumber) + '.'
        + getAppPackNumber(buildNumber);
    return s;
  }

  /**
   * Returns the value for a particular product-name key, retrieved by
   * appending <i>keyStub</i> to the prefix. Uses the default locale to
   * go against license_info_xx.properties.
   * 
   * @param productNameKey A prefix to a key stored in the cached license
   *          properties.
   * @param keyStub the key, sans prefix, with which to retrieve the value.
   * @return a string containing a cached value for
   *         <code><i>productNameKey + '.' + keyStub</i></code>, or in
   *         the event that value is not found,
   *         <code>DEFAULT_PRODUCT_NAME_KEY + '.' + keyStub</code>
   */
  public static String getNameString(String productNameKey,
                                           String keyStub)
  {
    
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("license_info");
    return bundle.getStringWithFallback(productNameKey + '.' + keyStub
        , DEFAULT_PRODUCT_NAME_KEY + '.' + keyStub);
  }

  /**
   * Returns the value for a particular product-name key, retrieved by
   * appending <i>keyStub</i> to the prefix. Uses the default locale to
   * go against license_info_xx.properties. The returned value is formatted with
   * the specified argments.
   * 
   * @param productNameKey A prefix to a key stored in the cached license
   *          properties.
   * @param keyStub the key, sans prefix, with which to retrieve the value.
   * @param args Parameters substituted into the resource string
   * @return a string containing a cached value for
   *         <code><i>productNameKey + '.' + keyStub</i></code>, or in
   *         the event that value is not found,
   *         <code>DEFAULT_PRODUCT_NAME_KEY + '.' + keyStub</code>
   */

  public static String getNameString(String productNameKey,
                                     String keyStub,
                                     String[] args)
  {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("license_info");
      return bundle.getStringWithFallback(productNameKey + '.' + keyStub
                                          , DEFAULT_PRODUCT_NAME_KEY + '.' + keyStub, args);
  }

}

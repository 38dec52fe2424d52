package blackboard.platform;

import blackboard.platform.intl.BundleManagerFactory;

/**
 * Creates a descriptor of a license. This descriptor essentially wraps the
 * license's key to provide additional information, like the human friendly name
 * and description of the license.
 * <p>
 * Creating a descriptor doesn't verify whether or not the license is valid, it
 * simply creates a holder that allows you to reference the license and, in a
 * more descriptive fashion, consider its application. For example, a license
 * with a key of "foo" really would do you very little good. But if you could
 * assign a special name to that key, (e.g., "frobnozzer") which could have
 * special information associated with it, that would be much better.
 */
public class LicenseDescriptor
{
  /**
   * The license key associated with this descriptor.
   */
  private String _licenseKey;
  
  /**
   * Constructor.
   * 
   * @param licenseKey the key to attach to this descriptor.
   */
  public LicenseDescriptor(String licenseKey)
  {
    _licenseKey = licenseKey;
  }
  
  /**
   * Returns the key of the license associated with this descriptor.
   * 
   * @return the license key associated with this descriptor.
   */
  public String getLicenseKey()
  {
    return _licenseKey;
  }
  
  /**
   * Returns the localized title of this license in the in-use locale, or the
   * raw key if that can't be found.
   * 
   * @return the title on success, or the key if the title can't be found.
   */
  public String getTitle()
  {
    String str = buildMessage(_licenseKey + ".title");
    return null != str ? str : _licenseKey;
  }
  
  /**
   * Returns the localized description of this license in the in-use locale, or
   * the empty string if the description can't be found.
   * 
   * @return the description on success, empty string on error.
   */
  public String getDescription()
  {
    String str = buildMessage("license." + _licenseKey + ".description");
    return null != str ? str : "";
  }

  /**
   * Helper method to build the internationalized message for the given key in
   * the in-use locale.
   * 
   * @param key the key for which to build the message.
   * @return the message, or null if it can't be found.
   */
  private String buildMessage(String key)
  {
    return BundleManagerFactory.getInstance().getBundle("license_info").getString(key);
  }
}

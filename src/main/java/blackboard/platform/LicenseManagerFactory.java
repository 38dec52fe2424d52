package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.impl.LicenseManagerImpl;

import java.io.File;
import java.io.InputStream;

/**
 * Static factory which creates LicenseManager instances.
 */
public class LicenseManagerFactory
{

  /**
   * Returns a default (read-only) instance of the LicenseManager.
   * 
   * @return a default instance of the LicenseManager.
   */
  public static final LicenseManager getInstance()
  {
    return BbServiceManager.getLicenseManager();
  }

  /**
   * Constructs a new, validating LicenseManager from an external XML file.
   * 
   * @param licenseFile the license file to use for building the
   *          LicenseManager.
   * @return A LicenseManager.
   * @throws InitializationException if there's a problem reading and loading
   *           the file.
   */
  public static final LicenseManager newInstance(File licenseFile)
      throws InitializationException
  {
    return newInstance(licenseFile, true);
  }

  /**
   * Constructs a new LicenseManager from an external XML file.
   * 
   * @param licenseFile the license file to use for building the
   *          LicenseManager.
   * @param validate indicates whether or not the licenses should be validated.
   * @return A LicenseManager.
   * @throws InitializationException if there's a problem reading and loading
   *           the file.
   */
  public static final LicenseManager newInstance(File licenseFile,
                                                 boolean validate)
      throws InitializationException
  {
    return new LicenseManagerImpl(licenseFile, validate);
  }

  /**
   * Constructs a new LicenseManager from the specified arguments.
   * 
   * @param productName
   * @param clientId
   * @param productOwnedId
   * @param theLicenses
   * @param key
   *          the license manager's integrity key.
   * @return A License Manager.
   */
  /**
   * Reads the licences from the stream; a null stream gives a manager with no licences.
   */
  public static final LicenseManager newInstance(InputStream licenseStream,
                                                 boolean validate)
      throws InitializationException
  {
    return new LicenseManagerImpl(licenseStream, validate);
  }

  public static final LicenseManager newInstance(String productName,
                                                 String clientId,
                                                 String productOwnedId,
                                                 License[] theLicenses,
                                                 String key)
  {
    return new LicenseManagerImpl(productName, clientId, productOwnedId,
        theLicenses, key);
  }
}

package blackboard.platform;

import java.lang.reflect.AnnotatedElement;
import java.util.Date;

/**
 * Interface for LicenseManager interested parties.
 */
public interface LicenseManager
{
  public static final String ENTERPRISE_COMMUNITY = "enterprise.community";
  public static final String ENTERPRISE_PORTAL = "enterprise.portal";
  public static final String ENTERPRISE_LEARNING = "enterprise.learning";
  public static final String ENTERPRISE_PLATFORM = "enterprise.platform";
  public static final String ENTERPRISE_CONTENTSYSTEM = "enterprise.contentsystem";
  public static final String ENTERPRISE_OUTCOMES = "enterprise.outcomes";
  public static final String STANDALONE_PORTAL = "standalone.portal";
  public static final String BASIC_LEARNING = "basic.learning";

  /**
   * Gets the name of the product to which these licenses apply.
   * 
   * @return the name of the product to which these licenses apply
   */
  String getProductName();

  /**
   * Gets a unique id for the product owner.
   * 
   * @return a unique id for the product owner
   */
  String getProductOwnedId();

  /**
   * Gets the client ID
   * 
   * @return the client id
   */
  String getClientId();

  /**
   * Gets this License Manager's integrity key.
   * 
   * @return this License Manager's integrity key
   */
  String getKey();

  /**
   * Gets the name of the product from the perspective of the license manager using a resource bundle.
   * 
   * @return the name of the product to which these licenses apply
   */
  String getProductNameKey();
  
  /**
   * Answers if the named component is licensed.
   * 
   * @param component The name of the component
   * @return true, if the component is licensed
   */
  boolean isLicensed(String component);

  /**
   * Returns true if the license key is present for the given component.
   * 
   * @param component The license component.
   * @return true if the key is present.
   */
  boolean isLicensed(LicenseComponent component);
  
  /**
   * Answers if the named component is licensed and throws an exception if it
   * isn't.
   * <p>This method asserts that the component has a valid license on the
   * LicenseManager's ip address
   * <li>is not expired
   * <li>is marked to run on this server
   * 
   * @param component The name of the component
   * @throws LicenseNotFoundException if the license is not found
   * @throws LicenseExpiredException if the license is expired
   * @throws UnlicensedServerException if the license is not marked to run on
   *         this server
   */
  void assertIsLicensed(String component)
      throws LicenseNotFoundException, LicenseExpiredException,
      UnlicensedServerException;

  /**
   * Answers whether the named component has a valid license and throws a runtime
   * exception in the event that the component hasn't got a valid license.
   * <p>
   * This method asserts that the component has a valid license on the
   * LicenseManager's ip address
   * <li>is not expired <li>is marked to run on this server.
   * 
   * @param component The name of the component to be checked for validity.
   * @throws RuntimeBbServiceException in the event that the license for the
   *         given component is NOT valid.
   */
  void runtimeAssertIsLicensed(String component)
  throws RuntimeBbServiceException;

  /**
   * Answers if the named annotated type or method are licensed.
   * 
   * @param element the annotated type or method
   * @return true, if the component is licensed
   * @throws IllegalArgumentException if element does not have an
   *           {@link LicenseKey} annotation
   */
  boolean isLicensed(AnnotatedElement element)
      throws IllegalArgumentException;

  /**
   * Answers if the named annotated type or method are licensed and throws an
   * exception if it isn't.
   * 
   * @param element the annotated type or method
   * @throws IllegalArgumentException if element does not have an
   *           {@link LicenseKey} annotation
   * @throws LicenseNotFoundException if the license is not valid on this
   *           server
   * @throws LicenseExpiredException if the license is expired
   * @throws UnlicensedServerException if the license is not valid the license
   *           specifies this server
   */
  void assertIsLicensed(AnnotatedElement element)
      throws IllegalArgumentException, LicenseNotFoundException,
      LicenseExpiredException, UnlicensedServerException;

  /**
   * Answers whether the named annotated type or method are licensed in a
   * fashion consistent with the semantics of {@link LicenseKey} and throws a
   * runtime exception in the event that the component hasn't got a valid
   * license.
   * 
   * @param element the annotated type or method
   * @throws IllegalArgumentException if element does not have an
   *           {@link LicenseKey} annotation
   * @throws RuntimeBbServiceException in the event that the license for the
   *           given component is NOT valid.
   */
  void runtimeAssertIsLicensed(AnnotatedElement element)
      throws IllegalArgumentException, RuntimeBbServiceException;

  /**
   * Returns the expiration for a named component's license
   * 
   * @param component the name of the component
   * @return the expiration date of the license or {@code null} if the license
   *         does not expire
   * @throws LicenseNotFoundException if the license is not found
   * @throws LicenseExpiredException if the license is expired
   * @throws UnlicensedServerException if the license is not valid on this
   *           server
   */
  Date getLicenseExpiration(String component)
      throws LicenseNotFoundException, LicenseExpiredException,
      UnlicensedServerException;

  /**
   * Returns the units parameter for the named component and named unit
   * parameter
   * 
   * @param component the name of the component
   * @param unitName the name of the desired unit parameter
   * @return the units parameter
   * @throws LicenseNotFoundException if the license is not found
   * @throws LicenseExpiredException if the license is expired
   * @throws UnlicensedServerException if the license is not valid on this
   *           server
   */
  Integer getLicenseUnitsParameter(String component, String unitName)
      throws LicenseNotFoundException, LicenseExpiredException,
      UnlicensedServerException;

  /**
   * Return true if the named units parameter is unlimited.
   * 
   * @param component the license component for which we're checking for units.
   * @param unitName the units parameter name.
   * @return true if the unit is "unlimited", false otherwise.
   * @throws LicenseNotFoundException if the license in question isn't present.
   * @throws LicenseExpiredException if the license in question is expired
   * @throws UnlicensedServerException if the license in question isn't valid on
   *           this server.
   */
  boolean isLicenseUnitsParameterUnlimited(String component,
                                                  String unitName)
      throws LicenseNotFoundException, LicenseExpiredException,
      UnlicensedServerException;
  
  /**
   * Returns the parameter for the named component with the given parameter
   * name
   * 
   * @param component the name of the component
   * @param name of the parameter to get
   * @return the value of the parameter
   * @throws LicenseNotFoundException if the license is not found
   * @throws LicenseExpiredException if the license is expired
   * @throws UnlicensedServerException if the license is not valid on this
   *           server
   */
  String getLicenseParameter(String component, String name)
      throws LicenseNotFoundException, LicenseExpiredException,
      UnlicensedServerException;

  /**
   * Returns the license associated with the specified component.
   * 
   * @param component the name of the component
   * @return the component's license
   * @throws LicenseNotFoundException if the license is not found
   */
  License lookupLicense(String component)
      throws LicenseNotFoundException;

  /**
   * Returns the licensable information for the specified component.
   * 
   * @param component the license component for which to fetch licensable
   *          information.
   * @return a descriptor containing the the component's licensable information
   */
  LicenseDescriptor lookupLicenseDescriptor(String component);

  /**
   * Returns the licenses associated with this license manager
   * 
   * @return the licenses
   */
  License[] listLicenses();

  /**
   * Returns the major release number and app pack (update) number for this
   * platform.
   * 
   * @return a String representing the build number for this server.
   */
  String getBuildNumber();

  /**
   * Returns the long, trademarked product name.
   * 
   * @return the long, trademarked product name.
   */
  String getLongProductName();

  /**
   * Returns the long, trademarked product name with a superscripted "TM".
   * 
   * @return the long, trademarked product name including a superscripted "TM".
   */
  String getLongProductNameTm();

  /**
   * Returns an HTML version of the long version of the product name.
   * 
   * @return the long, trademarked HTML formatted product name.
   */
  String getLongProductNameHtml();

  /**
   * Returns an HTML version of the long version of the product name, that
   * includes a superscripted "TM".
   * 
   * @return the long, trademarked HTML formatted product name, that includes a
   *         superscripted "TM".
   */
  String getLongProductNameHtmlTm();

  /**
   * Returns the build's major release number as a string. This is the
   * pre-pended "X" of the build number, "X.Y.Z.W".
   * 
   * @return the build's major release number as a string.
   */
  String getMajorReleaseNumber();

  /**
   * Returns the product family name.
   * 
   * @return the product family name.
   */
  String getProductFamilyName();

  /**
   * Returns the product family name including a superscripted "TM".
   * 
   * @return the product family name including a superscripted "TM".
   */
  String getProductFamilyNameTm();

  /**
   * Returns the product family name as HTML, including the superscript "TM".
   * 
   * @return the product family name as HTML, including the superscript "TM".
   */
  String getProductFamilyNameHtml();

  /**
   * Returns the product family name as HTML, including the escaped html for a
   * superscript "TM".
   * 
   * @return the product family name as HTML, including the escaped html for a
   *         superscript "TM".
   */
  String getProductFamilyNameHtmlTm();

  /**
   * Returns the "x.y" update name form of the build number.
   * 
   * @return the "x.y" update name form of the build number.
   */
  String getUpdateName();

  /**
   * Returns the full product name with version, such as <br>
   * <i>Blackboard Enterprise System 7.1</i><br>
   * 
   * @return the full product name with version.
   */
  String getUpdateNameLong();

  /**
   * Returns the long, trademarked HTML formatted product name, that includes a
   * superscripted "TM".
   * 
   * @return the long, trademarked HTML formatted product name, that includes a
   *         superscripted "TM".
   */
  String getFamilyNameUpdateHtml();

  /**
   * Returns the appPack number.
   * 
   * @return the appPack number.
   */
  String getAppPack();
}

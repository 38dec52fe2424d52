/*
 * Static helpers that read security-related settings for the platform. They obtain the entitlement
 * loader from the persistence service, read the product title after binding the request to the
 * context manager, and read several system registry entries (portal direct entry, guest access,
 * account creation, password retrieval and the forgot-password URL). Most flags turn a stored Y/N
 * value into a boolean through DbUtil.ynToBoolean. Apart from the handled cases, failures are
 * rethrown as unchecked RuntimeExceptions carrying a localized message from the "security" bundle.
 */
package blackboard.platform.security;

import blackboard.data.registry.RegistryEntry;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.persist.EntitlementDbLoader;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Utility methods for the security subsystem.
 */
public class SecurityDbUtil
{
  /**
   * Bundle name handed to BundleManagerFactory when building the localized messages for the
   * RuntimeExceptions thrown below.
   */
  private static final String BUNDLE_KEY = "security";

  /**
   * Get the EntitlementDbLoader object
   * 
   * @return EntitlementDbLoader object
   */
  public static EntitlementDbLoader getEntitlementDbLoader()
  {
    EntitlementDbLoader entitlementLoader = null;

    try
    {
      // The loader is looked up by its registered string name on the database persistence manager,
      // and the cast assumes that name is bound to an EntitlementDbLoader.
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();

      entitlementLoader = (EntitlementDbLoader) bbPm.getLoader("EntitlementDbLoader");
    }
    catch (PersistenceException pe)
    {
      // In case of exception report the failure to the caller.
      throw new RuntimeException(pe);
    }

    // Never null on a normal return, because lookup failures leave through the catch block as an
    // unchecked exception.
    return entitlementLoader;
  }


  /**
   * Retrieves the name of the software title installed for the passed in
   * HttpServletRequest object.
   * 
   * @param req The current HttpServletRequest object.
   * 
   * @return The name of the software title setting from the
   *         <code>LicenseManager</code> object.  If the retrieved title is
   *         <code>null</code>, this method returns "Blackboard"
   *         as the default title.
   */
  public static String getSoftwareTitle(HttpServletRequest req)
  {
    String softwareTitle = null;
    ContextManager ctxMgr = null;
    
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      // The license manager is read while this request's context is bound; the finally block
      // releases it so the binding does not outlive this call.
      ctxMgr.setContext(req);
      softwareTitle = LicenseManagerFactory.getInstance().getLongProductName();
    }
    catch (Exception e)
    {
      // could not get user ctx somehow
      throw new RuntimeException(
          BundleManagerFactory.getInstance().getBundle(
              SecurityDbUtil.BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
    finally
    {
      // ctxMgr stays null if the factory call itself threw, so this guard keeps the finally block
      // from failing on a null reference.
      if (ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }
    
    // Only a null title falls back to the default; an empty string from the license manager is
    // returned as is.
    if (softwareTitle == null)
    {
      softwareTitle = "Blackboard";
    }

    return softwareTitle;
  }

  public static boolean getPortalDirectEntry() 
  {
    try
    {
      RegistryEntry regEntry =
        SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("portal_direct_entry");
      
      // A stored value of "Y" yields true through ynToBoolean on the next line.
      String strPortalDirectEntry = regEntry.getValue();
      
      return DbUtil.ynToBoolean(strPortalDirectEntry);
    }
    catch (KeyNotFoundException ke)
    {
      // A registry without the "portal_direct_entry" key is treated as the feature being off.
      return false;
      
    } catch (PersistenceException pe) {
      
      // Other persistence failures are logged and also read as false, so callers never see them.
      LogServiceFactory.getInstance().logError("Unexpected exception", pe);
      
      return false;
      
    } catch (Exception e) {
      
      // could not get user ctx somehow
      throw new RuntimeException(
          BundleManagerFactory.getInstance().getBundle(
              SecurityDbUtil.BUNDLE_KEY).getString("security.context.mgr.unavailable"));
      
    }
  }
  
  public static boolean getGuestAllowed() {
    ContextManager ctxMgr = null;
    Context ctx = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();

      // get user from context
      ctx = ctxMgr.getContext();
      
      // With no current context, the method answers false and the registry is not read.
      if (ctx == null) {
        return false;
      }

      SystemRegistryEntryDbLoader sysRegLoader = 
        (SystemRegistryEntryDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader("SystemRegistryEntryDbLoader");
      RegistryEntry registryEntry = sysRegLoader.loadByKey("ovr_allow_guest");
      
      // A missing "ovr_allow_guest" entry means guests are not allowed.
      if (registryEntry == null) {
        return false;
      } else {
        return DbUtil.ynToBoolean(registryEntry.getValue());
      }
      
    }
    catch (Exception exc)
    {
      // could not get user ctx somehow
      throw new RuntimeException(
          BundleManagerFactory.getInstance().getBundle(
              SecurityDbUtil.BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }
  
  /**
   * Follows the same context-then-registry steps as getGuestAllowed but reads "user_creation", and
   * an UnsetContextException gets its own "security.context.unset" message instead of the generic
   * one.
   */
  public static boolean getCreateAccountAllowed() {
    ContextManager ctxMgr = null;
    Context ctx = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();

      // get user from context
      ctx = ctxMgr.getContext();

      if (ctx == null) {
        return false;
      }
        
      SystemRegistryEntryDbLoader sysRegLoader =
        (SystemRegistryEntryDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader("SystemRegistryEntryDbLoader");
      RegistryEntry registryEntry = sysRegLoader.loadByKey("user_creation");
      
      if (registryEntry == null) {
        return false;
      } else {
        return DbUtil.ynToBoolean(registryEntry.getValue());
      }
    }
    catch (UnsetContextException uce)
    {
      // could not get user ctx somehow
      throw new RuntimeException(
          BundleManagerFactory.getInstance().getBundle(
              SecurityDbUtil.BUNDLE_KEY).getString("security.context.unset"));
    }
    catch (Exception exc)
    {
      // could not get user ctx somehow
      throw new RuntimeException(
          BundleManagerFactory.getInstance().getBundle(
              SecurityDbUtil.BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }
  
  /**
   * Reads "inst_lost_password_ind" as a Y/N flag; false if there is no context or no entry.
   */
  public static boolean getRetrievePasswordAllowed() {
    ContextManager ctxMgr = null;
    Context ctx = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();

      // get user from context
      ctx = ctxMgr.getContext();
      
      if (ctx == null) {
        return false;
      }

      SystemRegistryEntryDbLoader sysRegLoader = 
        (SystemRegistryEntryDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader("SystemRegistryEntryDbLoader");
      RegistryEntry registryEntry = sysRegLoader.loadByKey("inst_lost_password_ind");
      if (registryEntry == null) {
        return false;
      } else {
        return DbUtil.ynToBoolean(registryEntry.getValue());
      }
    }
    catch (Exception exc)
    {
      // could not get user ctx somehow
      throw new RuntimeException(
          BundleManagerFactory.getInstance().getBundle(
              SecurityDbUtil.BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }
  

  /**
   * Returns the raw registry string for "url_to_request_password" without conversion; null when
   * there is no context or no entry.
   */
  public static String getForgotPasswordUrl() {
    ContextManager ctxMgr = null;
    Context ctx = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();

      // get user from context
      ctx = ctxMgr.getContext();
      
      if (ctx == null) {
        return null;
      }

      SystemRegistryEntryDbLoader sysRegLoader =
        (SystemRegistryEntryDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader("SystemRegistryEntryDbLoader");
      RegistryEntry registryEntry = sysRegLoader.loadByKey("url_to_request_password");
      if (registryEntry == null) {
        return null;
      } else {
        return registryEntry.getValue();
      }
    }
    catch (Exception exc)
    {
      // could not get user ctx somehow
      throw new RuntimeException(
          BundleManagerFactory.getInstance().getBundle(
              SecurityDbUtil.BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }


}

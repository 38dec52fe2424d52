/*
 * Stores custom login JSPs in the virtual installation's shared data directory, and works out
 * which login page URL to serve. The system-wide page sits directly in the custom_login folder,
 * and each brand's page sits in a subfolder named by the brand id's external string. The setters
 * move a supplied file into place, or delete the current page when given null, and then send a
 * cache notification through the persistence manager. syncCustomLoginPagesToWebapp mirrors the
 * shared folder into the installation's folder under webapps/login/custom/<bbuid>. getLoginPageUrl
 * prefers the brand's page, then the system page, then the stock page. The JSP name is fixed once,
 * when the class loads, by whether the Ultra UI is enabled.
 */
package blackboard.platform.customlogin.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.customlogin.CustomLoginPageManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.ultra.UltraUiManager;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.ContextCachingLoader;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CustomLoginPageManagerImpl implements CustomLoginPageManager
{
  /**
   * This is evaluated once in the static initializer, so it keeps the value seen at class load
   * even if the Ultra setting changes later.
   */
  private static final String LOGIN_JSP_NAME = getLoginJspName();
  private static final String CUSTOM_LOGIN_DIR = "custom_login";
  /**
   * The %s is the virtual installation's bbuid, and the path is resolved against the Blackboard
   * directory.
   */
  private static final String CUSTOM_LOGIN_WEBAPP_DIR = "webapps/login/custom/%s";
  /**
   * This path is relative to the login webapp. For example, bbuid "x" gives custom/x.
   */
  private static final String CUSTOM_LOGIN_WEB_URL = "custom/%s";

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSystemCustomLoginPage(File loginPage) throws FileSystemException
  {
    // Having no current page is not an error. Only a failed delete of an existing page throws.
    if(loginPage == null) 
    {  // null resets to the stock login page
      File currentLoginPage = getSystemCustomLoginPage();
      if(currentLoginPage != null && !FileUtil.delete(currentLoginPage))
        throw new FileSystemException("Could not delete system-wide custom login page");
    }
    else
    {
      try
      {
        // Lands at custom_login/login.jsp, or custom_login/login-ultra.jsp when Ultra is enabled,
        // replacing the system page.
        FileUtilEx.moveFile(loginPage, new File(getSharedContentCustomLoginDir(), LOGIN_JSP_NAME));
      }
      catch (IOException e)
      {
        throw new FileSystemException(e);
      }
    }
    // The notification is sent after both branches, including a null reset when there was no page
    // to delete.
    notifyOtherNodes();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setBrandCustomLoginPage(Id brandId, File loginPage) throws FileSystemException
  {
    if(loginPage == null)
    { // null resets to the system login page
      File currentLoginPage = getBrandCustomLoginPage(brandId);
      // This deletes the brand's whole subfolder, not just the JSP. The system reset deletes only
      // the file, because its parent folder also holds every brand's subfolder.
      if(currentLoginPage != null && !FileUtil.delete(currentLoginPage.getParentFile()))
        throw new FileSystemException(String.format("Could not delete custom login page for brand: %s", brandId.toExternalString()));
    }
    else
    {
      try
      {
        // With Ultra disabled, this targets custom_login/<brand external id>/login.jsp in the
        // shared data directory.
        FileUtilEx.moveFile(loginPage, new File(getSharedContentCustomLoginDir(),
                                                String.format("%s/%s", brandId.toExternalString(), LOGIN_JSP_NAME)));
      }
      catch (IOException e)
      {
        throw new FileSystemException(e);
      }
    }
    notifyOtherNodes();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File getSystemCustomLoginPage()
  {
    try
    {
      File systemLoginPage = new File(getSharedContentCustomLoginDir(), LOGIN_JSP_NAME);

      // Null means "no custom page". A directory lookup failure is logged and also returns null,
      // so callers cannot tell the two apart.
      return systemLoginPage.exists() ? systemLoginPage : null;
    }
    catch (FileSystemException e)
    {
      LogServiceFactory.getInstance().logError("Could not get system-wide custom login page", e);
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSystemCustomLoginPageUrl()
  {
    try
    {
      if(getSystemCustomLoginPage() == null)
      {
        return null;
      }

      String bbuid = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getBbUid();
      String webappDir = String.format(CUSTOM_LOGIN_WEB_URL, bbuid);
      // For example, bbuid "x" with Ultra disabled gives /webapps/login/custom/x/login.jsp.
      return String.format("/webapps/login/%s/%s", webappDir, LOGIN_JSP_NAME);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File getBrandCustomLoginPage(Id brandId)
  {
    try
    {
      File brandLoginPage = new File(getSharedContentCustomLoginDir(), String.format("%s/%s", brandId.toExternalString(), LOGIN_JSP_NAME));

      return brandLoginPage.exists() ? brandLoginPage : null;
    }
    catch (FileSystemException e)
    {
      LogServiceFactory.getInstance().logError(String.format("Could not get custom login page for brand: %s",
                                                             brandId.toExternalString()), e);
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getBrandCustomLoginPageUrl(Id brandId)
  {
    try
    {
      if(getBrandCustomLoginPage(brandId) == null)
      {
        return null;
      }

      String bbuid = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getBbUid();
      String webappDir = String.format(CUSTOM_LOGIN_WEB_URL, bbuid);
      // For example, /webapps/login/custom/x/<brand external id>/login.jsp.
      return String.format("/webapps/login/%s/%s/%s", webappDir, brandId.toExternalString(), LOGIN_JSP_NAME);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File getDefaultLoginPage()
  {
    File bbDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
    // The stock page is read from the Blackboard install directory, not from the shared data
    // directory used for custom pages.
    return new File(bbDir, "webapps/login/" + LOGIN_JSP_NAME);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDefaultLoginPageUrl()
  {
    return String.format("/webapps/login/%s", LOGIN_JSP_NAME);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLoginPageUrl(String hostname, Id userId)
  {
    try
    {
      // A null user id is passed to the branding lookup as Id.UNSET_ID.
      Branding brand = ContextCachingLoader.loadBrandingByHostAndUserId(hostname, userId == null ? Id.UNSET_ID : userId);
      Id brandId = brand.getId();

      String bbuid = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getBbUid();
      String webappDir = String.format(CUSTOM_LOGIN_WEB_URL, bbuid);

      // Unlike the get*Url methods, these URLs omit the /webapps/login prefix. With bbuid "x", a
      // brand page gives /custom/x/<brand external id>/login.jsp and a system page gives
      // /custom/x/login.jsp.
      File brandCustomLoginPage = getBrandCustomLoginPage(brandId);
      if(brandCustomLoginPage != null) // return this brand's custom login page.
        return String.format("/%s/%s/%s", webappDir, brandId.toExternalString(), LOGIN_JSP_NAME);

      File systemCustomLoginPage = getSystemCustomLoginPage();
      if(systemCustomLoginPage != null)
        return String.format("/%s/%s", webappDir, LOGIN_JSP_NAME); // return system custom login page.

      // This is reached only when neither the brand nor the system has a custom page on disk.
      return String.format("/%s", LOGIN_JSP_NAME); // return stock login

    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**{@inheritDoc}*/
  @Override
  public void syncCustomLoginPagesToWebapp() throws FileSystemException
  {
    File sharedCustomLoginDir = getSharedContentCustomLoginDir();
    File webappCustomLoginDir = getWebappCustomLoginDir();

    // Clear out the webapp jsp dir to make sure we remove extra files.

    if(!FileUtil.delete(webappCustomLoginDir))
    {
      // A failed delete is only logged, and the copy below still runs over whatever remains.
      LogServiceFactory.getInstance().logError("Could not delete existing custom login pages during sync.");
    }

    // If the shared folder does not exist, nothing is copied and the webapp folder is left as the
    // delete left it.
    try
    {
      // The webapp folder is named by the installation, not like the shared one, so the shared
      // folder's contents are copied into it (FileUtil.copyDirectory copies a folder beside its
      // target under its own name).
      if (sharedCustomLoginDir.exists())
        FileUtils.copyDirectory(sharedCustomLoginDir, webappCustomLoginDir);
    }
    catch (IOException e)
    {
      // Copy failures are thrown, unlike the delete failure above, which is only logged.
      throw new FileSystemException(e);
    }
  }

  /**
   * Get a handle for the shared contents version of the custom login directory
   *
   * @return a handle to the directory
   * @throws FileSystemException 
   */
  private File getSharedContentCustomLoginDir() throws FileSystemException
  {
    // This folder lives in the virtual installation's data directory and holds both the system
    // page and the brand subfolders.
    File result = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), CUSTOM_LOGIN_DIR);
    return result;
  }

  /**
   * Get the handle for the webapp version of the custom login directory
   *
   * @return a handle to the directory
   * @throws FileSystemException 
   */
  private File getWebappCustomLoginDir() throws FileSystemException
  {
    try
    {
      String bbuid = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getBbUid();
      File bbDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
      File result = new File(bbDir, String.format(CUSTOM_LOGIN_WEBAPP_DIR, bbuid)); 
      return result;
    }
    catch (PersistenceException e)
    {
      // A failure to read the installation context is rewrapped so that callers only deal with
      // FileSystemException.
      throw new FileSystemException(e);
    }
  }

  /**
   * Notify other nodes that custom login pages have changed via the cache notification service.
   */
  private void notifyOtherNodes()
  {
    try
    {
      VirtualInstallation vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();
      BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vi);
      // The notification is keyed by the listener's class name, with a fixed token.
      bbpm.notifyCache(CustomLoginPageCacheListener.class.getName(), "customLoginPageSyncToken");

    }
    catch (Exception e)
    {
      // Notification failures are only logged, so the setters still return normally after their
      // file change has been made.
      LogServiceFactory.getInstance().logError("Could not notify other nodes about custom login page changes.", e);
    }
  }
  
  /**
   * Get the name of the correct login page jsp depending on whether Ultra is enabled or not.
   */
  private static String getLoginJspName()
  {
    // For example, with Ultra enabled every path and URL in this class ends in login-ultra.jsp.
    if(UltraUiManager.Factory.getInstance().isUltraUiEnabled())
    {
      return "login-ultra.jsp";
    }
    return "login.jsp";
  }
}

package blackboard.platform.customlogin;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

/**
 * Manages the custom login pages: one for the whole system and one per brand. The pages are kept
 * in the shared content and copied into the login webapp of each node.
 */
public interface CustomLoginPageManager
{
  /**
   * @param loginPage The new page, moved into place; null goes back to the stock login page.
   */
  public void setSystemCustomLoginPage(File loginPage) throws FileSystemException;

  /**
   * @param loginPage The new page, moved into place; null goes back to the system login page.
   */
  public void setBrandCustomLoginPage(Id brandId, File loginPage) throws FileSystemException;

  /**
   * @return The system custom login page, or null if there is none.
   */
  public File getSystemCustomLoginPage();

  public String getSystemCustomLoginPageUrl();

  /**
   * @return The brand's custom login page, or null if there is none.
   */
  public File getBrandCustomLoginPage(Id brandId);

  public String getBrandCustomLoginPageUrl(Id brandId);

  public File getDefaultLoginPage();

  public String getDefaultLoginPageUrl();

  /**
   * Returns the URL of the login page for the host and user: the brand's page, else the system
   * page, else the stock page.
   */
  public String getLoginPageUrl(String hostname, Id userId);

  /**
   * Copies the custom login pages from the shared content into this node's login webapp.
   */
  public void syncCustomLoginPagesToWebapp() throws FileSystemException;
}

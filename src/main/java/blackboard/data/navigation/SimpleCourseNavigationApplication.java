/*
 * Adds a course organisation id to a navigation application, plus plugin and proxy tool ids that
 * are filled in after construction. All argument checks are inherited from the parent
 * constructors.
 */
package blackboard.data.navigation;

import blackboard.persist.navigation.NavigationApplicationDbLoader;

public class SimpleCourseNavigationApplication extends SimpleNavigationApplication
{
  private String strCourseOrgId;
  private String strPluginId;
  private String strProxyToolId;

  public SimpleCourseNavigationApplication(String strAppId, String strApplicationName, NavigationApplicationDbLoader.Type type, String strLabel, String strCourseOrgId)
  {
    super(strAppId, strApplicationName, type, strLabel);
    this.strCourseOrgId = strCourseOrgId;
  }

  /**
   * The item type is passed straight to the parent, which stores it as given.
   */
  public SimpleCourseNavigationApplication(String strAppId, String strApplicationName, NavigationApplicationDbLoader.Type type, String strLabel,
                                            SimpleApplicationTool.ItemType itemType, String strCourseOrgId)
  {
    super(strAppId, strApplicationName, type, strLabel, itemType);
    this.strCourseOrgId = strCourseOrgId;
  }

  public String getCourseOrgId()
  {
    return strCourseOrgId;
  }

  public String getPluginId()
  {
    return strPluginId;
  }

  public void setPluginId(String strPluginId)
  {
    this.strPluginId = strPluginId;
  }

  public String getProxyToolId()
  {
    return strProxyToolId;
  }

  public void setProxyToolId(String strProxyToolId)
  {
    this.strProxyToolId = strProxyToolId;
  }

  /**
   * Overriding widens the parent's protected setter to public while delegating unchanged.
   */
  @Override
  public void setAppId(String appId)
  {
    super.setAppId(appId);
  }
}

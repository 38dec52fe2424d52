/*
 * Holds where an administrator goes back to after customizing a module and which management
 * navigation item is active, plus an optional tab and tab group. ModuleCustomizationServlet builds
 * one per request through its getContext hook and hands it to PortalUtil with the request.
 */
package blackboard.portal.servlet;

/**
 * This is the context for administrators customizing a module: the URL to
 * return to, the management navigation item and optionally the tab and
 * tab group.
 */
public class ModuleCustomizationContext
{
  private String _returnUrl;
  private String _managementNavItem;
  /**
   * Both tab fields stay null unless the four-argument constructor or a setter fills them.
   */
  private String _tabId = null;
  private String _tabGroupId = null;

  public ModuleCustomizationContext(String returnUrl, String managementNavItem)
  {
    _returnUrl = returnUrl;
    _managementNavItem = managementNavItem;
  }


  /**
   * Arguments come as tab group then tab, the reverse of the field order, and both are strings, so
   * swapping them at a call site still compiles.
   */
  public ModuleCustomizationContext(String returnUrl, String managementNavItem,
                                    String tabGroupId, String tabId)
  {
    this(returnUrl, managementNavItem);
    _tabGroupId = tabGroupId;
    _tabId = tabId;
  }

  public String getReturnUrl()
  {
    return _returnUrl;
  }

  public void setReturnUrl(String returnUrl)
  {
    _returnUrl = returnUrl;
  }

  public String getManagementNavItem()
  {
    return _managementNavItem;
  }

  public void setManagementNavItem(String managementNavItem)
  {
    _managementNavItem = managementNavItem;
  }

  public String getTabId()
  {
    return _tabId;
  }

  public void setTabId(String tabId)
  {
    _tabId = tabId;
  }

  public String getTabGroupId()
  {
    return _tabGroupId;
  }

  public void setTabGroupId(String tabGroupId)
  {
    _tabGroupId = tabGroupId;
  }
}

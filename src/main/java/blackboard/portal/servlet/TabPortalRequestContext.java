/*
 * Carries one tab's portal state for a request: the layout, the tab and its optional tab group,
 * the user's roles and an optional login module placement. getCustomizableLayout swaps a shared
 * default layout for the user's own persisted copy on first use. getRootRelativeUrl routes links
 * through the tab action with the tab id attached.
 */
package blackboard.portal.servlet;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.util.UrlUtil;

import java.util.List;

/**
 * This is the tab specific portal request context.
 */
public class TabPortalRequestContext extends PortalRequestContext
{
  /**
   * Names of the query parameters of portal tab URLs.
   */
  public static enum PortalUrlQueryKey
  {
    tab_tab_group_id, tab_group
  }

  protected Tab _tab;
  protected List<? extends BbObject> _userPortalRoles;
  protected ModuleLayout _loginModuleLayout;
  /**
   * This is null when the tab is not in a tab group; getRootRelativeUrl then leaves out the group
   * parameter.
   */
  protected Id _tabTabGroupId;
  
  public TabPortalRequestContext(Layout layout, LayoutFamily lf,
                              PortalViewer portalViewer,
                              boolean customizableInd,
                              Tab tab, Id tabTabGroupId,
                              List<? extends BbObject> userPortalRoles,
                              ModuleLayout loginModuleLayout)
  {
    super(layout, lf, portalViewer, customizableInd);
    _tab = tab;
    _userPortalRoles = userPortalRoles;
    _loginModuleLayout = loginModuleLayout;
    _tabTabGroupId = tabTabGroupId;
  }
  
  @Override
  public Layout getCustomizableLayout() throws PersistenceException, 
                                                ValidationException
  {
    // A denied user gets an unchecked RuntimeException, not one of the declared
    // PersistenceException or ValidationException.
    if(! getUserHasPermissionToCustomize())
    {
      throw new RuntimeException("You do not have the ability to customize " +
        "the contents of this tab. " +
        " You are either logged in as guest or the system has this tab set " +
        "as not customizable.");
    }
    
    Id tabId = _tab.getId();
    Layout layout = getLayout();
    
    // Replace the default layout with a user specific copy
    if(layout.getDefaultInd())
    {
      // A default layout is shared, so this first persists a copy for this user and tab, then
      // heavy-loads that copy and stores it with setLayout, so the returned layout is the user's
      // own.
      LayoutDbPersister.Default.getInstance()
              .createUserTabLayout(getPortalViewer().getUserId(), tabId);
             
      layout = LayoutDbLoader.Default.getInstance()
                                  .heavyLoadByUserIdAndTabId(
                                  getPortalViewer().getUserId(), tabId);
      setLayout(layout);
    }
    
    return layout;
  }
  
  @Override
  public String getRootRelativeUrl(String relUrl)
  {
    // If this is a tab within a grouped tab set
    if(_tabTabGroupId != null)
    {
      // For group _7_1, tab _12_1 and relUrl "a.jsp", this gives
      // "/webapps/portal/execute/tabs/tabAction?tab_tab_group_id=_7_1&tabId=_12_1&forwardUrl="
      // followed by the encoded "a.jsp".
      return "/webapps/portal/execute/tabs/tabAction?tab_tab_group_id=" +
          _tabTabGroupId.toExternalString() +
          "&tabId=" + 
          _tab.getId().toExternalString() +
          "&forwardUrl=" + UrlUtil.encodeUrl(relUrl);
    }
    else
    {
      return "/webapps/portal/execute/tabs/tabAction?" +
      "tabId=" + 
      _tab.getId().toExternalString() +
      "&forwardUrl=" + UrlUtil.encodeUrl(relUrl);
    }
  }

  public Tab getTab()
  {
    return _tab;
  }
  
  public Id getTabTabGroupId()
  {
    return _tabTabGroupId;
  }

  /**
   * Returns the list given to the constructor; TabPreviewPortalServlet passes the user's UserRole
   * records here.
   */
  public List<? extends BbObject> getPortalRolesForUser()
  {
    return _userPortalRoles;
  }
  
  @Override
  public ModuleLayout getLoginModuleLayout()
  {
    return _loginModuleLayout;
  }

}

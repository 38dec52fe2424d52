/*
 * Works out which tab and tab group a portal request refers to, along with the portal branding for
 * the host name and current user. The constructor loads branding first, because the fallback
 * lookup needs its PDE role id, then resolves the tab group and, if one is found, loads its tab.
 * The getters only return what the constructor stored.
 */
package blackboard.util;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.branding.BrandController;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.navigation.tab.TabGroupManager;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.servlet.TabPortalRequestContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility for tab based functionality
 *
 */
public class TabUtil {
  
  private Tab _tab = null;
  private String _tabTabGroupId;
  private PortalBranding _pb;
  
  /**
   * Method used to identify whether an SSL handshake should be forced for a given Tab
   *
   * @param tab that requires evaluation.
   * @return boolean value whether SSL should be forced.
   */
  public static boolean isSSLForced(Tab tab)
  {
    // True only when the tab's navigation handle equals the admin tab type's handle; a null tab
    // gives false.
    return (tab != null && tab.getNavigationItemHandle().equals(Tab.TabType.admin.getHandle()));
  }
  
  public TabUtil(HttpServletRequest req)throws Exception {
    
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    _pb = BrandController.getInstance().getPortalBranding(req.getServerName(), user);
    // Raw request value kept as the id when no tab group can be resolved, so it may be null.
    _tabTabGroupId = req.getParameter(TabPortalRequestContext.PortalUrlQueryKey.tab_tab_group_id.name());
    
    TabTabGroup ttg = getRequestedTabTabGroup(req);
    if (ttg != null) {  
        // Once resolved, the group's external id replaces the raw parameter.
        _tabTabGroupId = ttg.getId().toExternalString();
        _tab = TabManagerFactory.getInstance().loadById(ttg.getTabId());
    }
  }
  
  private TabTabGroup getRequestedTabTabGroup( HttpServletRequest req) 
  throws PersistenceException 
  {
    TabTabGroup ttg = null;
    TabGroupManager tGrpMgr = TabGroupManagerFactory.getInstance();
    String tabExtRef = req.getParameter(TabPortalRequestContext.PortalUrlQueryKey.tab_group.name());
    // A reference name in the tab_group parameter wins; only when it is blank or loads nothing
    // does the manager choose the current group from the id, role and guest flag.
    if (StringUtil.notEmpty(tabExtRef)) {
      ttg= tGrpMgr.loadByTabGrpReferenceName(tabExtRef);
    }
    if (ttg == null) {
      String strTabTabGroupId = req.getParameter(TabPortalRequestContext.PortalUrlQueryKey.tab_tab_group_id.name());
      Id pdeRoleId = _pb.getPDERoleId();
      User user = ContextManagerFactory.getInstance().getContext().getUser();
      // A missing user counts as a guest.
      boolean isGuestUser = (user == null || user.isGuest());
      ttg = tGrpMgr.getCurrentTabTabGroup( strTabTabGroupId, pdeRoleId, isGuestUser);  
    }
    return ttg;
  }
  
  public Tab getTab() {
    return _tab;
  }
  
  public String getTabTabGroupId() {
    return _tabTabGroupId;
  }

  public PortalBranding getPortalBranding() {
    return _pb;
  }
  
}

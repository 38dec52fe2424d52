/*
 * Builds the view model for the portal's tab-group navigation bar for the current context user: it
 * resolves the requested active tab group, turns the tab groups available to a user or role into
 * beans with frameset URLs, and adds a license notice, hot links or sponsors, and an SSL flag.
 * loadTabGroupViewClass drives the flow, calling loadAvailableTabGroupBeans, which calls
 * loadAvailableTabGroups. setTrackingInfo posts an access event for the active group. The
 * getTabTabGroupIdStr overloads map a tab handle to the id string of a tab-to-group link row.
 */
package blackboard.portal.view.service.impl;

import blackboard.base.InitializationException;
import blackboard.data.navigation.PaletteItem;
import blackboard.data.navigation.PaletteItemControl;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabGroupControl;
import blackboard.data.navigation.TabTabGroup;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.navigation.PaletteItemDbLoader;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.BbServiceException;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.SponsorshipDbLoader;
import blackboard.portal.view.TabGroupBean;
import blackboard.portal.view.TabGroupViewClass;
import blackboard.portal.view.service.TabGroupViewClassManager;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class TabGroupViewClassManagerImpl
  implements TabGroupViewClassManager
{
  public TabGroupViewClass loadTabGroupViewClass(String strTabTabGroupId, PortalBranding pb, Id roleId)
    throws Exception
  {
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    TabGroupViewClass tabgroupViewObject = new TabGroupViewClass();
    tabgroupViewObject.setPb(pb);
    tabgroupViewObject.setUser(ContextManagerFactory.getInstance().getContext().getUser());

    TabGroup activeTabGroup = null;
    Id tabGroupId = null;
    String activeTabGroupStr = null;
    // The argument names a tab-to-group link row, not a tab group, so the group is reached through
    // that row. A null argument leaves activeTabGroupStr null, which lets
    // loadAvailableTabGroupBeans mark its first bean active.
    if ((strTabTabGroupId != null) && (!strTabTabGroupId.equalsIgnoreCase("noActiveTabGroup")))
    {
      Id tabTabGroupId = bbPm.generateId(TabTabGroup.DATA_TYPE, strTabTabGroupId);
      tabGroupId = TabTabGroupDAO.get().loadById(tabTabGroupId).getTabGroupId();

      activeTabGroup = TabGroupManagerFactory.getInstance().loadById(tabGroupId);
      // Takes the id from the loaded group, so the string compared against each bean's group id
      // comes from the same object the bean ids come from.
      tabGroupId = activeTabGroup.getId();
      tabgroupViewObject.setActiveTabGroup(activeTabGroup);

      activeTabGroupStr = tabGroupId.toExternalString();
    }
    else if ((strTabTabGroupId != null) && (strTabTabGroupId.equalsIgnoreCase("noActiveTabGroup")))
    {
      // The marker is passed on as the active id, so the null rule in loadAvailableTabGroupBeans
      // doesn't apply and a bean is active only if its group's external id equals this text.
      activeTabGroupStr = "noActiveTabGroup";
    }

    tabgroupViewObject.setAvailableGroupBeans(loadAvailableTabGroupBeans(pb, activeTabGroupStr, roleId));

    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("portal_view");

    String licenseStatus = LicenseManagerFactory.getInstance().getLicenseParameter("basic.platform", "status");

    // Any other status, or none, leaves the message empty. The two checks are independent, so at
    // most one of them can match a given status.
    String strLicenseMessage = "";
    if ((licenseStatus != null) && (!licenseStatus.equals("")))
    {
      if (licenseStatus.equalsIgnoreCase("eval")) {
        strLicenseMessage = bundle.getString("topframe.license.eval");
      }
      if (licenseStatus.equalsIgnoreCase("developer")) {
        strLicenseMessage = bundle.getString("topframe.license.dev");
      }
    }

    tabgroupViewObject.setLicenseMessage(strLicenseMessage);
    // The branding sets exactly one of the two: the hot-links palette list or the primary
    // sponsors.
    if (tabgroupViewObject.getPb().getDisplayHotLinks())
    {
      List<PaletteItem> pil = PaletteItemDbLoader.Default.getInstance().loadByPaletteFamily("hot_links");

      tabgroupViewObject.setPicList(PaletteItemControl.createAvailableList(pil));
    }
    else
    {
      tabgroupViewObject.setSponsors(SponsorshipDbLoader.Default.getInstance().loadByArea("primary"));
    }

    tabgroupViewObject.setUseSsl(UrlUtil.isLoginSSL());
    return tabgroupViewObject;
  }

  public List<TabGroupBean> loadAvailableTabGroupBeans(PortalBranding pb, String strActiveTabGroupId, Id roleId)
    throws PersistenceRuntimeException, PersistenceException
  {
    List<TabGroup> tabGroups = loadAvailableTabGroups(pb, roleId);
    ContextManager cm = ContextManagerFactory.getInstance();
    Context bbCtx = cm.getContext();
    List<TabGroupBean> tabGroupBeans = new ArrayList<>();

    TabManager tabMgr = TabManagerFactory.getInstance();

    // The list is null when the guest role lookup fails, and then an empty bean list is returned.
    if (tabGroups != null) {
      for (int i = 0; i < tabGroups.size(); i++)
      {
        TabGroup tg = tabGroups.get(i);

        List<Tab> tabsList = tabMgr.loadAllAvailableByTabGroupId(tg.getId());

        List<Tab> availableTabsList = tabMgr.getAvailableTabs(tabsList);

        // Skipped groups never become beans, so when no active id is given the first bean added is
        // the active one.
        if (availableTabsList.isEmpty())
        {
          continue;
        }

        // With no active id and groups A (no available tabs), B and C, A is skipped, B becomes
        // active and C does not.
        TabGroupBean tBean = new TabGroupBean();

        tBean.setTabGroup(tg);

        // Without an explicit active group the first one is active
        boolean bActive = false;
        if (strActiveTabGroupId != null)
        {
          if (tg.getId().toExternalString().equals(strActiveTabGroupId)) {
            bActive = true;
          }
        }
        else if (tabGroupBeans.isEmpty()) {
          bActive = true;
        }
        tBean.setActive(bActive);

        boolean useSSL = false;

        // The group URL uses SSL only when the system forces it. The login SSL setting goes into
        // the view object separately.
        if (UrlUtil.isForcedSystemSSL()) {
          useSSL = true;
        }

        List<TabTabGroup> tabTabGroupList = TabTabGroupDAO.get().loadByTabGroupId(tg.getId());

        // A group with available tabs but no link row gets no bean. Such a group also doesn't take
        // the first-active slot, because the list is still empty for the next group.
        if ((tabTabGroupList != null) && (!tabTabGroupList.isEmpty())) {
          TabTabGroup ttg = TabTabGroupDAO.get().loadById(tabTabGroupList.get(0).getId());

          // The URL points at the frameset with the id of the group's first link row, so following
          // it makes that row the active one on the next call.
          tBean.setUrl(UrlUtil.calculateFullUrl(bbCtx.getHostName(), useSSL, "webapps/portal/frameset.jsp?tab_tab_group_id=" + ttg.getId().toExternalString()));

          tabGroupBeans.add(tBean);
        }
      }
    }
    return tabGroupBeans;
  }

  public List<TabGroup> loadAvailableTabGroups(PortalBranding pb, Id roleId)
  {
    List<TabGroup> tabGroups = null;
    // A non-null roleId is used regardless of who the user is.
    if (roleId == null)
    {
      // Guests get the tab groups of the branding's default role
      if (ContextManagerFactory.getInstance().getContext().getUser().getUserName().equals("guest"))
      {
        Id pdeRoleId = pb.getPDERoleId();
        try
        {
          // Loading the role only confirms that it exists. If that fails, or the group lookup
          // fails, the error is logged and null is returned.
          PortalRoleDbLoader.Default.getInstance().loadById(pdeRoleId);
          tabGroups = TabGroupControl.getTabGroupsByRoleId(pdeRoleId);
        }
        catch (Exception ex)
        {
          LogServiceFactory.getInstance().logError("Error loading role", ex);
        }

      }
      else
      {
        tabGroups = TabGroupControl.getTabGroupsByUser();
      }
    } else {
      tabGroups = TabGroupControl.getTabGroupsByRoleId(roleId);
    }
    return tabGroups;
  }

  /**
   * Posts a TAB_ACCESS event carrying the group's external id for each bean whose group matches
   * the active id. Nothing is posted when the id is null or matches no bean.
   */
  public void setTrackingInfo(List<TabGroupBean> tabGroupBeans, String strActiveTabGroupId)
    throws InitializationException, BbServiceException
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    Context bbCtx = cm.getContext();

    for (int i = 0; i < tabGroupBeans.size(); i++)
    {
      TabGroup tg = tabGroupBeans.get(i).getTabGroup();
      if ((strActiveTabGroupId != null) && (tg.getId().toExternalString().equals(strActiveTabGroupId)))
      {
        TrackingEvent te = new TrackingEvent();
        te.setType(TrackingEvent.Type.TAB_ACCESS);
        te.setUserId(bbCtx.getUserId());
        te.setData(tg.getId().toExternalString());

        TrackingEventManager tMgr = TrackingEventManagerFactory.getInstance();
        tMgr.postTrackingEvent(te);
      }
    }
  }

  /**
   * Scans the tabs available to the context user and returns the id of the first link row for the
   * first enabled tab whose handle matches case-insensitively and that has at least one link row.
   * It returns null when no tab qualifies.
   */
  public String getTabTabGroupIdStr(String internalHandle)
    throws PersistenceRuntimeException
  {
    List<Tab> tabs = TabManagerFactory.getInstance().loadAvailableTabsForUser(ContextManagerFactory.getInstance().getContext().getUser().getId());
    for (Tab t : tabs) {
      if ((t.getNavigationItemHandle().equalsIgnoreCase(internalHandle)) && (t.getIsEnabled()))
      {
        List<TabTabGroup> tabTabGroupList = TabTabGroupDAO.get().loadByTabId(t.getId());
        if ((tabTabGroupList != null) && (tabTabGroupList.size() > 0))
        {
          return tabTabGroupList.get(0).getId().toExternalString();
        }
      }
    }

    return null;
  }

  /**
   * Delegates using the tab type's handle.
   */
  public String getTabTabGroupIdStr(Tab.TabType typeInt)
  {
    return getTabTabGroupIdStr(typeInt.getHandle());
  }
}

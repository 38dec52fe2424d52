package blackboard.data.navigation;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.navigation.tab.TabManagerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Controller class to pull tab info for a user based on
 * questions, specific user, courses, etc.
 *
 */
public class TabControl
{
  /**
   * Fixed at construction; use createInstance so that the navigation item control is loaded from
   * the tab's handle.
   */
  private Tab _tab;
  /**
   * Null whenever the tab has no navigation item handle, so every use must be guarded by that
   * handle or the tab type.
   */
  private NavigationItemControl _nic;

  private TabControl(Tab tab, NavigationItemControl nic)
  {
    _tab = tab;
    _nic = nic;
  }

  /**
   * Get the tab label shown to users.  e.g. "Home"
   *
   * @return Tab label
   */
  public String getLabel()
  {
    return _tab.getLabel();
  }

  /**
   * Returns the start URL of this Tab
   *
   * @return Start URL as internal URL string -
   *    e.g. /webapps/something/start-page
   */
  public String getUrl()
  {
    // APPLICATION tabs take their URL from the navigation item and need a non-null _nic; MODULES
    // tabs use a portal URL built from the tab's own id.
    if(_tab.getType() == Tab.Type.APPLICATION)
      return _nic.getUrl();
    else if(_tab.getType() == Tab.Type.MODULES)
      return "/webapps/portal/execute/tabs/tabAction?tabId="+_tab.getId().toExternalString();
    else
      return _tab.getUrl();
  }

  /**
   * Returns the full external start URL of this Tab.
   *
   * @param baseUrl Base url of the server.
   * @return Start URL of this Tab
   */
  public String getFullUrl(String baseUrl)
  {
    // Only APPLICATION tabs get an absolute URL here; MODULES and HREF tabs return the same
    // relative or stored URL as getUrl.
    if(_tab.getType() == Tab.Type.APPLICATION)
      return _nic.getFullUrl(baseUrl);
    else if(_tab.getType() == Tab.Type.MODULES)
      return "/webapps/portal/execute/tabs/tabAction?tabId="+_tab.getId().toExternalString();
    else
      return _tab.getUrl();
  }

  /**
   * Is this Tab available based on navigation questions corresponding to step 1.
   *
   * @return Whether this tab is available based on questions referenced by
   *    this NavigationItem
   */
  public boolean isAvailable()
  {
    boolean value = _tab.getIsEnabled();

    // The same null-or-empty test as in createInstance, so _nic is non-null whenever it is used
    // here.
    if (_tab.getNavigationItemHandle() != null &&
          _tab.getNavigationItemHandle().length() != 0)
      value &= _nic.isAvailable(1);

    return value;
  }

  /**
   * Does this user have access to this tab based on their roles
   * and the current question state?
   *
   * @param req
   * @return If this tab is enabled and
   * question referenced by this NavigationItem are true (by role),
   * true.  Otherwise, false.
   */
  public boolean userHasAccess(HttpServletRequest req)
  {
    boolean value = _tab.getIsEnabled();

    // Relies on every APPLICATION tab and the admin tab having a handle; otherwise _nic is null
    // and this call throws.
    if (_tab.getType() == Tab.Type.APPLICATION || _tab.isAdminTab())
      value &= _nic.userHasAccess();
    
    return value;
  }

  /**
   * Loads all tabs the current user has access too -
   * per role-based question availability.
   *
   * @param req
   * @return All tabs to which the user has access
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public static List<Tab> getTabsByUser(HttpServletRequest req)
    throws PersistenceException, KeyNotFoundException
  {
    // Builds a control for each tab, so each one with a handle loads its navigation item once per
    // call.
    List<Tab> tabs = TabManagerFactory.getInstance().loadAll();
    List<Tab> tabsForUser = new ArrayList<Tab>();

    for (int i = 0; i < tabs.size(); i++)
    {
      Tab tab = tabs.get(i);
      TabControl tc = TabControl.createInstance(tab);
      if (tc.userHasAccess(req))
      {
        tabsForUser.add(tab);
      }
    }
    return tabsForUser;
  }

  /**
   * Factory method for creating this class.
   *
   * @param tab Tab that this TabControl will reference.
   *    e.g. Course Portal Tab
   * @return TabControl referencing the Tab param and relevant
   *    NavigationItem.
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public static TabControl createInstance(Tab tab)
  throws PersistenceException, KeyNotFoundException
  {
    NavigationItemControl nic = null;

    // An empty handle counts as no handle, so no navigation item lookup is tried for it.
    if (tab.getNavigationItemHandle() != null &&
        !tab.getNavigationItemHandle().equals(""))      
      nic = NavigationItemControl.createInstance(
          tab.getNavigationItemHandle());

    return new TabControl(tab, nic);
  }
}

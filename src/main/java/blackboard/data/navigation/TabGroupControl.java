package blackboard.data.navigation;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabGroupInstRolesDAO;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;

import java.util.ArrayList;
import java.util.List;

public class TabGroupControl
{
  /**
   * The group's institution role links; empty when the group's id is not a PkId.
   */
  private TabGroup _tabGroup;
  private List<TabGroupInstRoles> _tabGroupInstRoles;

  private TabGroupControl(TabGroup tabGroup, List<TabGroupInstRoles> tabGroupInstRoles)
  {
    _tabGroup = tabGroup;
    _tabGroupInstRoles = tabGroupInstRoles;
  }

  /**
   * Is this roles selected for this tab group
   *
   * @param user
   * @return Whether this tab group is available for the selected role
   *
   */
  public boolean isRoleSelected(User user)
  {
    boolean bRoleCheck = false;
    // Guests are never matched to a role, whatever roles the group lists.
    if(user.getSystemRole().equals(User.SystemRole.GUEST))
    {
      return false;
    }
    else
    {
      try
      {
        List<PortalRole> portalRoles =  PortalRoleDbLoader.Default.getInstance().loadAllByUserId(user.getId());
        List<Id> rolePks = new ArrayList<Id>();
        // Collects the user's portal role ids so that each linked role is tested by id equality.
        for(int x=0; x < portalRoles.size(); x++)
        {
          PortalRole role = portalRoles.get(x);
          rolePks.add(role.getId());
        }
        for (int i = 0; i < _tabGroupInstRoles.size(); i++)
        {
          TabGroupInstRoles tgir = _tabGroupInstRoles.get(i);
          if (rolePks.contains(tgir.getInstitutionRoleId()))
          {
            bRoleCheck = true;
            return bRoleCheck;
          }
        }
      }
      catch (Exception e)
      {
        // Any loading failure is logged and the user counts as not matching any role.
        LogServiceFactory.getInstance().logError("Could not load user roles", e);
      }      
    }
    return bRoleCheck;
    
  }

  /**
   * Is this tabgroup selected for the specified role and enabled
   *
   * @param user
   * @return Whether this tab group is available for the current user
   *
   */
  public boolean isAvailableToRole(User user)
  {
    boolean value = _tabGroup.isEnabled();
    // The role check runs only for restricted groups; unrestricted enabled groups are open to
    // every user.
    if(_tabGroup.isRestrictToRoles())
    {
      value &= isRoleSelected(user);
    }
    return value;
  }
  

  public boolean userHasAccess()
  {
    boolean value = _tabGroup.isEnabled();
    ContextManager ctxMgr = null;

    ctxMgr = ContextManagerFactory.getInstance();
    // Uses the user of the current request context, so this must run while a context is set.
    Context ctx = ctxMgr.getContext();

    value &= isAvailableToRole(ctx.getUser());

    return value;
  }

  public boolean userHasAccess(Id roleId)
  {
    boolean value = _tabGroup.isEnabled();
    ContextManager ctxMgr = null;

    ctxMgr = ContextManagerFactory.getInstance();
    // The context is fetched but not used; access depends only on the role id given.
    ctxMgr.getContext();

    value &= isAvailableToRoleId(roleId);

    return value;
  }

  
  public boolean isAvailableToRoleId(Id roleId)
  {
    boolean value = false;
    if(_tabGroup.isEnabled())
    {
      if(_tabGroup.isRestrictToRoles())
      {
        // Only an exact match between roleId and a linked institution role grants access; with no
        // links a restricted group is closed to everyone.
        for (int x = 0; x < _tabGroupInstRoles.size(); x++)
        {
          TabGroupInstRoles tgir = _tabGroupInstRoles.get(x);
          if (roleId.equals(tgir.getInstitutionRoleId()))
          {
            value = true;
            return value;
          }
        }
      }
      else
      {
        value = true;
      }
    }
    return value;
  }

  /**
   * Loads all tab groups the current user has access too -
   * per role-based question availability and tab group role.
   *
   * @return All tab groups to which the user has access
   */
  public static List<TabGroup> getTabGroupsByUser()
  {
    TabGroupDAO tgDAO = TabGroupDAO.get();
    // Keeps the DAO's order, so the result follows tab group ordering.
    List<TabGroup> tabGroups = tgDAO.loadOrderedTabGroupsList();
    List<TabGroup> tabGroupsForUser = new ArrayList<TabGroup>();

    for (int i = 0; i < tabGroups.size(); i++)
    {
      TabGroup tabGroup = tabGroups.get(i);
      TabGroupControl tgc = TabGroupControl.createInstance(tabGroup);
      if (tgc.userHasAccess())
      {
        tabGroupsForUser.add(tabGroup);
      }
    }
    return tabGroupsForUser;
  }

  /**
   * Loads all tab groups the current role has access too -
   * per role-based question availability and tab group role.
   * Filters out tab groups that do not have visible tabs.
   * 
   * @param roleId
   * @return All tab groups to which the role has access
   */
  public static List<TabGroup> getTabGroupsByRoleId(Id roleId)
  {
    TabGroupDAO tgDAO = TabGroupDAO.get();
    List<TabGroup> tabGroups = tgDAO.loadOrderedTabGroupsList();
    List<TabGroup> tabGroupsForUser = new ArrayList<TabGroup>();

    for (int i = 0; i < tabGroups.size(); i++)
    {
      TabGroup tabGroup = tabGroups.get(i);
      TabGroupControl tgc = TabGroupControl.createInstance(tabGroup);
      if (tgc.userHasAccess(roleId))
      {
        // Check for tab group that has visible tabs
        if (numberOfAvailableTabsByRoleId(roleId, tabGroup.getId()) > 0)
        {
          tabGroupsForUser.add(tabGroup);
        }
      }
    }
    return tabGroupsForUser;
  }

  /**
   * Get number of tabs that are available
   * 
   * @param roleId
   * @param tabGroupId
   * @return number
   */
  public static int numberOfAvailableTabsByRoleId(Id roleId, Id tabGroupId)
  {
    List<Tab> tabs = null;

    try
    {
      // On a lookup or persistence failure the error is logged and the count falls back to zero,
      // hiding the group.
      tabs = TabManagerFactory.getInstance().loadAllAvailableByTabGroupIdAndRoleId(tabGroupId, roleId);
    }
    catch (KeyNotFoundException e)
    {
      LogServiceFactory.getInstance().logError("Could not load tabs for tab group", e);
    }
    catch (PersistenceRuntimeException e)
    {
      LogServiceFactory.getInstance().logError("Could not load tabs for tab group", e);
    }

    if (tabs != null && tabs.size() > 0)
    {
      return tabs.size();
    }
    return 0;
  }

  /**
   * Factory method for creating this class.
   *
   * @param tabGroup Tab group that this TabGroupControl will reference.
   * @return TabGroupControl referencing the TabGroup param.
   */
 public static TabGroupControl createInstance(TabGroup tabGroup)
  {
    List<TabGroupInstRoles> tabGroupInstRoles;
    // Only a group with a persisted PkId can have role links; a new unsaved group gets an empty
    // list, so it is closed to everyone if restricted.
    if(tabGroup.getId() instanceof PkId)
    {
      tabGroupInstRoles = new TabGroupInstRolesDAO().loadByTabGroupId(tabGroup.getId());
    }
    else
    {
      tabGroupInstRoles = new ArrayList<TabGroupInstRoles>();
    }

    return new TabGroupControl(tabGroup, tabGroupInstRoles);
  }
}

package blackboard.platform.navigation.tab;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;

/**
 * Remembers, for each tab group, which tab tab group the current user last had shown. The value
 * lives in the user data service's TEMPORARY scope.
 */
public class UserTabTabGroupUtil
{
  /**
   * Key prefix. The full key is this prefix plus the tab group's external string, which gives one
   * entry per tab group.
   */
  public static final String TAB_TAB_GROUP_FOR_TAB_GRP = "tab_tab_group_for";

  /** Sets the tab tab group for a particular tab group to be displayed
   * @param tabGroupId
   * @param tabTabGroupId
   */
  public static void setTabTabGroupForTabGroup(Id tabGroupId,
          Id tabTabGroupId)
  {
    try
    {
      // Assumes a PkId and stores only its pk1. Any other Id type throws ClassCastException, which
      // is rethrown below.
      int tabTabGrpId = ((PkId) tabTabGroupId).getPk1();
      UserDataService userDataService = UserDataServiceFactory.getInstance();
      String key = TAB_TAB_GROUP_FOR_TAB_GRP + tabGroupId.getExternalString();
      userDataService.setInt(key, tabTabGrpId, UserDataService.Scope.TEMPORARY);
    }
    catch (Exception x)
    {
      // Every failure, including a null id, is turned into the unchecked
      // PersistenceRuntimeException.
      throw new PersistenceRuntimeException(x);
    }
  }

  /** The tab group id is part of the key
   * that is used to save data in the user data service
   * @param tabGroupId
   * @return the tab tab group id for a particular tab group, or -1 if none is set
   */
  public static int getTabTabGroupForTabGroup(final Id tabGroupId)
  {
    // Returned when no value has been stored for this tab group in the TEMPORARY scope.
    final int defVal = -1;
    int tabTabGroupId = defVal;
    try
    {
      UserDataService userDataService = UserDataServiceFactory.getInstance();
      String key = TAB_TAB_GROUP_FOR_TAB_GRP + tabGroupId.getExternalString();
      tabTabGroupId = userDataService
              .getInt(key, UserDataService.Scope.TEMPORARY, defVal);
    }
    catch (Exception x)
    {
      throw new PersistenceRuntimeException(x);
    }
    return tabTabGroupId;
  }
}

/*
 * Links one tab to one portal role, keeping both ids in the inherited attribute map under the keys
 * TabId and PortalRoleId.
 */
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * An institution role that a tab is shown to.
 */
public class TabInstitutionRole extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(TabInstitutionRole.class);

  public TabInstitutionRole()
  {
    // Both ids start as Id.UNSET_ID, so a new link names no tab and no role until both setters
    // have been called.
    _bbAttributes.setId("TabId", Id.UNSET_ID);
    _bbAttributes.setId("PortalRoleId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getTabId()
  {
    return _bbAttributes.getSafeId("TabId");
  }

  public void setTabId(Id tabId)
  {
    _bbAttributes.setId("TabId", tabId);
  }

  public Id getPortalRoleId()
  {
    return _bbAttributes.getSafeId("PortalRoleId");
  }

  public void setPortalRoleId(Id portalRoleId)
  {
    _bbAttributes.setId("PortalRoleId", portalRoleId);
  }
}

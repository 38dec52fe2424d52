package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Names a user as an administrator of a module. The attribute names are the property names of
 * ModuleAdminDbMap.
 */
public class ModuleAdmin extends BbObject
{
  /**
   * DataType object for the ModuleAdmin
   */
  public static final DataType DATA_TYPE = new DataType(ModuleAdmin.class);

  public ModuleAdmin()
  {
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setId("ModuleId", Id.UNSET_ID);
  }
}

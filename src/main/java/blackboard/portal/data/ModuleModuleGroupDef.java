package blackboard.portal.data;

import blackboard.data.BbObjectDef;

/**
 * Metadata definition for the ModuleModuleGroup data table.
 * 
 */

public interface ModuleModuleGroupDef 
extends BbObjectDef
{
  /**
   * The module id for this record.
   */
  public static final String MODULE_ID = "ModuleId";

  /**
   * The module group id for this record.
   */
  public static final String MODULE_GROUP_ID = "ModuleGroupId";

}//end interface

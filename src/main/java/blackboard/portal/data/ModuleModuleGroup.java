package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Object mapping of the module group id to module id relationship.
 */
public class ModuleModuleGroup 
extends BbObject
{
  /**
   * DataType object for the ModuleModuleGroup
   */
  public static final DataType DATA_TYPE = new DataType( ModuleModuleGroup.class );

  public ModuleModuleGroup()
  {
    super();
    // Both Ids start as UNSET_ID rather than null, so the getters have a value to return before
    // anything is set.
    _bbAttributes.setId( ModuleModuleGroupDef.MODULE_ID, Id.UNSET_ID );
    _bbAttributes.setId( ModuleModuleGroupDef.MODULE_GROUP_ID, Id.UNSET_ID );
  }

  /**
   * Get the Module id for this record.
   * @return the moduleId
   */
  public Id getModuleId()
  {
    return _bbAttributes.getSafeId( ModuleModuleGroupDef.MODULE_ID );
  }

  /**
   * Set the module id for this record.
   * @param moduleId the moduleId to set
   */
  public void setModuleId( Id moduleId )
  {
    _bbAttributes.setId( ModuleModuleGroupDef.MODULE_ID, moduleId );
  }

  /**
   * Get the module group id for this record
   * @return the moduleGroupId
   */
  public Id getModuleGroupId()
  {
    return _bbAttributes.getSafeId( ModuleModuleGroupDef.MODULE_GROUP_ID );
  }

  /**
   * Set the module group id for this record.
   * @param moduleGroupId the moduleGroupId to set
   */
  public void setModuleGroupId(Id moduleGroupId)
  {
    _bbAttributes.setId( ModuleModuleGroupDef.MODULE_GROUP_ID, moduleGroupId );
  }

  /* (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}

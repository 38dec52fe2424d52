/*
 * Joins a portal module to an LMS integration as one row of module_lms_integration. Both keys
 * start as Id.UNSET_ID until set or loaded, the accessors read and write them directly, and
 * getDataType returns the single DataType made for the class.
 */
package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.portal.data.Module;

@Table("module_lms_integration")
public class ModuleLmsIntegration extends AbstractIdentifiable
{

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getLmsIntegrationId()
  {
    return _lmsIntegrationId;
  }

  public void setLmsIntegrationId(Id lmsIntegrationId)
  {
    _lmsIntegrationId = lmsIntegrationId;
  }

  public Id getModuleId()
  {
    return _moduleId;
  }

  public void setModuleId(Id moduleId)
  {
    _moduleId = moduleId;
  }

  public static final DataType DATA_TYPE = new DataType(ModuleLmsIntegration.class);

  /**
   * Uses the same column and mapping name as the course and user link classes use for their key to
   * LmsIntegration.
   */
  @Column(value="lms_integrations_pk1", def="lmsIntegrationId")
  @RefersTo(LmsIntegration.class)
  private Id _lmsIntegrationId = Id.UNSET_ID;

  @Column(value="module_pk1", def="moduleId")
  @RefersTo(Module.class)
  private Id _moduleId = Id.UNSET_ID;

}

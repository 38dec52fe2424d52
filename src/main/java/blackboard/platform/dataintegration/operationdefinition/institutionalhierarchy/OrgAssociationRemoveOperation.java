/*
 * Connects the organization-association remove operation to a handler it creates for itself,
 * passing itself on each call.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.BaseRemoveOperation;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Remove operation for organization associations. Processing and validation are delegated to
 * its handler.
 */
public class OrgAssociationRemoveOperation
    extends BaseRemoveOperation
{

  /**
   * Created with the operation, so each remove operation holds its own handler instance.
   */
  private OrgAssociationRemoveOperationHandler _handler = new OrgAssociationRemoveOperationHandler();

  public OrgAssociationRemoveOperation()
  {
    super(OrgAssociationRemoveOperation.class.getSimpleName());
  }

  @Override
  public void execute(Log l)
  {
    _handler.handleOperation(this, l);
  }
  
  @Override
  public List<ValidationWarning> validate()
  {
    return _handler.validateOperation(this);
  }

}

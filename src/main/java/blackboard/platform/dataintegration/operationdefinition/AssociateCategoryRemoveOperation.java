/*
 * Carries a request to remove one category association, identified by the batch uid that the
 * handler reads, and passes execution and validation to its own
 * AssociateCategoryRemoveOperationHandler. The service type is COURSE unless set, and it picks
 * course or organization memberships.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

public class AssociateCategoryRemoveOperation extends BaseRemoveOperation
{
  public AssociateCategoryRemoveOperation()
  {
    super(AssociateCategoryRemoveOperation.class.getSimpleName());
  }

  private AssociateCategoryRemoveOperationHandler _handler = new AssociateCategoryRemoveOperationHandler();

  /**
   * Any value other than COURSE makes the handler use organization membership loaders and
   * persisters.
   */
  private ServiceType _serviceType = ServiceType.COURSE;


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

  public void setServiceType(ServiceType serviceType)
  {
    _serviceType = serviceType;
  }

  public ServiceType getServiceType()
  {
    return _serviceType;
  }

}

package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.dataintegration.operationdefinition.BaseOperationHandler;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerException;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationBean;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.log.Log;
import blackboard.util.BundleUtil;

import java.util.List;

/**
 * Removes one course-to-node association, located by its batch UID. Validation flags every remove
 * type except DELETE, but handleOperation never checks the remove type.
 */
public class CourseAssociationRemoveOperationHandler extends BaseOperationHandler<CourseAssociationRemoveOperation>
{
  /**
   * Each handler instance takes its own association manager when it is constructed.
   */
  private NodeAssociationManagerEx _assocManager = NodeManagerExFactory.getAssociationManagerEx();
  private static final ObjectType O_TYPE = ObjectType.Course;

  /**
   * Attempts to find a NodeAssociationBean by batchUID on the provided operation. If a bean is not found,
   * an OperationHandlerException is thrown. On the other hand, if a matching bean is
   * found, dissociateFromNodeForSIS is called.
   */
  public void handleOperation(final CourseAssociationRemoveOperation op, final Log log)
  {
    try
    {
      NodeAssociationBean assocToRemove = _assocManager.loadAssociationByBatchUID(op.getBatchUid().get(), O_TYPE);
      // The object, node and data source ids all come from the loaded bean, so only the stored
      // association is dissociated.
      _assocManager.dissociateFromNodeForSIS(assocToRemove.getObjectId(), O_TYPE, assocToRemove.getNodeId(), assocToRemove.getDataSourceId());
      log.logInfo("CourseAssociation was removed successfully.");
    }
    catch (Exception e)
    {
      // Every failure is logged and then rethrown as an OperationHandlerException, including a
      // failed lookup.
      String msg = "An error occurred while processing CourseAssociationRemoveOperation";
      log.logError(msg, e);
      throw new OperationHandlerException(msg, e);
    }
  }

  /**
   * Validates a course association remove operation. A warning will be created if the user has
   * supplied a RemoveType other than DELETE or if the batchUID does not match an existing association.
   */
  public List<ValidationWarning> validateOperation(final CourseAssociationRemoveOperation op)
  {
    List<ValidationWarning> warnings = super.validateOperation(op);
    // Every remove type except DELETE gets a warning. The remove type is also passed into the
    // message text.
    if (op.getRemoveType() != RemoveType.DELETE)
    {
      warnings.add(new ValidationWarning
            ("RemoveType", BundleUtil.getFormattedMessage("data_integration", "di.error.crsAssoc.removeType.invalid", op.getRemoveType())));
    }
    try
    {
      // The result is not used. The call only detects a missing association, and only
      // PersistenceRuntimeException becomes a warning; other runtime exceptions leave validation.
      _assocManager.loadAssociationByBatchUID(op.getBatchUid().get(), O_TYPE);
    }
    catch (PersistenceRuntimeException e)
    {
      warnings.add(new ValidationWarning("batchUid", BundleUtil.getFormattedMessage("data_integration", "di.error.crsAssoc.removeBatchUid.invalid")));
    }
    return warnings;
  }
}

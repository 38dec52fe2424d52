/*
 * Removes an organization's link to a hierarchy node, found by the association batch uid alone,
 * and checks remove operations before they run. handleOperation loads the stored association and
 * dissociates it using that record's own object, node and data source ids. validateOperation
 * checks the remove type and tests that the batch uid resolves.
 */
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

public class OrgAssociationRemoveOperationHandler
    extends BaseOperationHandler<OrgAssociationRemoveOperation>
{
  private NodeAssociationManagerEx _assocManager = NodeManagerExFactory.getAssociationManagerEx();
  private static final ObjectType O_TYPE = ObjectType.Organization;

  @Override
  public void handleOperation(OrgAssociationRemoveOperation op, Log log)
  {

    try
    {
      // The ids for dissociation come from the stored record, not from the operation, so the
      // caller only needs to supply the batch uid.
      NodeAssociationBean assocToRemove = _assocManager.loadAssociationByBatchUID(op.getBatchUid().get(), O_TYPE);
      _assocManager.dissociateFromNodeForSIS(assocToRemove.getObjectId(), O_TYPE, assocToRemove.getNodeId(), assocToRemove.getDataSourceId());

      log.logInfo("OrgAssociation was removed successfully.");
    }
    catch (Exception e)
    {
      // Any failure is logged as an error and rethrown wrapped with its cause.
      String msg = "An error occurred while processing OrgAssociationRemoveOperation";
      log.logError(msg, e);
      throw new OperationHandlerException(msg, e);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<ValidationWarning> validateOperation(OrgAssociationRemoveOperation op)
  {
    List<ValidationWarning> warnings = super.validateOperation(op);
    // Only DELETE is accepted; any other remove type gives a warning that names that type.
    if (op.getRemoveType() != RemoveType.DELETE)
    {
      warnings.add(new ValidationWarning("RemoveType", BundleUtil.getFormattedMessage("data_integration", "di.error.orgAssoc.removeType.invalid", op.getRemoveType())));
    }

    try
    {
      // Called only to test that the association exists; the result is discarded, and a
      // PersistenceRuntimeException from the lookup becomes a batchUid warning instead of an
      // error.
      _assocManager.loadAssociationByBatchUID(op.getBatchUid().get(), O_TYPE);
    }
    catch (PersistenceRuntimeException e)
    {
      warnings.add(new ValidationWarning("batchUid", BundleUtil.getFormattedMessage("data_integration", "di.error.orgAssoc.removeBatchUid.invalid")));
    }
    return warnings;
  }

}

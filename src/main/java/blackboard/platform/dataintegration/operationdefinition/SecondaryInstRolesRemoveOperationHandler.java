/*
 * Removes a secondary institution role, loaded as a UserRole by the operation's batch UID. It
 * either deletes the role or marks its RowStatus attribute disabled and saves it. Validation
 * checks only that the batch UID lookup succeeds. Both paths load the role first, so the lookup
 * has to succeed before either removal step runs.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.user.UserRole;
import blackboard.persist.user.UserRoleDbLoader;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;

import java.util.List;

public class SecondaryInstRolesRemoveOperationHandler extends BaseOperationHandler<SecondaryInstRolesRemoveOperation>
{

  @Override
  public void handleOperation(SecondaryInstRolesRemoveOperation op, Log log) {
    try {
      // Any exception from loading, deleting or persisting is caught below, logged, and rethrown
      // as an OperationHandlerException that names the remove type and the batch UID.
      UserRole userRole = UserRoleDbLoader.Default.getInstance().loadByBatchUID(op.getBatchUid().get());
      if (op.getRemoveType() == RemoveType.DELETE) {
        UserRoleDbPersister.Default.getInstance().deleteById(userRole.getId());
        log.logInfo("SecondaryInstRolesRemoveOperation(DELETE) '" + op.getBatchUid().get() + "' processed successfully.");
      } else {
        // 2 = disabled row status
        userRole.getBbAttributes().setInteger("RowStatus", 2);
        // Every remove type other than DELETE takes this branch, so the role row is kept and saved
        // with the changed attribute.
        UserRoleDbPersister.Default.getInstance().persist(userRole);
        log.logInfo("SecondaryInstRolesRemoveOperation(DISABLE) '" + op.getBatchUid().get() + "' processed successfully.");
      }
    } catch (Exception e) {
      log.logError("An error occurred while processing SecondaryInstRolesRemoveOperation", e);
      throw new OperationHandlerException(String.format("An error occurred while processing SecondaryInstRolesRemoveOperation(%s) '%s'", op.getRemoveType().name(), op.getBatchUid().get()), e);
    }
  }

  @Override
  public List<ValidationWarning> validateOperation(SecondaryInstRolesRemoveOperation op) {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
    List<ValidationWarning> warnings = super.validateOperation(op);
    try {
      // Only a thrown exception adds the warning; a lookup that returns normally adds nothing, and
      // the loaded role is discarded.
      UserRoleDbLoader.Default.getInstance().loadByBatchUID(op.getBatchUid().get());
    } catch (Exception e) {
      warnings.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.secondary.instrole.remove.batchuid.invalid"), e));
    }
    return warnings;
  }

}

/*
 * Removes a user found by batch uid. It either deletes the record outright or sets its RowStatus
 * attribute to 2 and persists it again, then logs the outcome. Validation looks the user up with
 * the same call and adds a batchUid warning when that lookup fails, so a user that validates is
 * one that execute can load.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Data Integration operation handler class for processing User Remove Operations.
 */
public class UserRemoveOperationHandler extends BaseOperationHandler<UserRemoveOperation>
{

  @Override
  public void handleOperation(UserRemoveOperation op, Log log)
  {
    try
    {
      // Loading ignores row status, so a user who is already disabled can still be deleted or
      // disabled again. A batch uid with no matching user throws, and the catch below handles it.
      User pUser = UserDbLoaderEx.Default_2.getInstance().loadByBatchUidIgnoreRowStatus(op.getBatchUid().get());

      // Any remove type other than DELETE takes the disable path.
      if(op.getRemoveType() == RemoveType.DELETE)
      {
        UserDbPersister.Default.getInstance().deleteById(pUser.getId());
        log.logInfo("UserRemoveOperation(DELETE) '" + op.getBatchUid().get() + "' processed successfully.");
      }
      else
      {
        // Mark the Row Status for the user as disabled
        pUser.getBbAttributes().setInteger("RowStatus", 2);
        UserDbPersister.Default.getInstance().persist(pUser);
        log.logInfo("UserRemoveOperation(DISABLE) '" + op.getBatchUid().get() + "' processed successfully.");
      }
    }
    catch (Exception ex)
    {
      log.logError("An error occurred while processing UserRemoveOperation", ex);
      // The wrapped exception names both the remove type and the batch uid, so the failing record
      // can be found from the error alone.
      throw new OperationHandlerException(
                                          String.format("An error occurred while processing UserRemoveOperation(%s) on User '%s'",
                                                        op.getRemoveType().name(), op.getBatchUid().get()), ex);
    }
  }

  @Override
  public List<ValidationWarning> validateOperation(UserRemoveOperation op)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");

    List<ValidationWarning> warnings = super.validateOperation(op);

    try
    {
      // Only whether the load succeeds matters here; the loaded user is discarded.
      UserDbLoaderEx.Default_2.getInstance().loadByBatchUidIgnoreRowStatus(op.getBatchUid().get());
    }
    catch (Exception ex)
    {
      warnings.add(new DataIntegrationValidationWarning("batchUid",
                                                        bundle.getString("di.error.user.remove.batchuid.invalid"),
                                                        ex));
    }

    return warnings;
  }

}

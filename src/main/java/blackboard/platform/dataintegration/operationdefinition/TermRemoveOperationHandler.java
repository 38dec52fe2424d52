/*
 * Removes a term found by the operation's batch UID, either deleting it or setting its row status
 * to disabled and saving it. Validation checks only that the lookup by batch UID does not throw.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.term.Term;
import blackboard.platform.term.TermManager;
import blackboard.platform.term.TermManagerFactory;

import java.util.List;

public class TermRemoveOperationHandler extends BaseOperationHandler<TermRemoveOperation>
{
  @Override
  public void handleOperation(TermRemoveOperation op, Log log) {

    try {
      TermManager termManager = TermManagerFactory.getInstance();
      Term term = termManager.loadBySourcedidId(op.getBatchUid().get());

      if (op.getRemoveType() == RemoveType.DELETE) {
        // A missing term makes DELETE a no-op that still logs success, whereas the disable branch
        // below treats a missing term as an error.
        if (term != null) {
          termManager.removeTerm(term.getId());
        }
        log.logInfo("TermRemoveOperation(DELETE) '" + op.getBatchUid().get() + "' processed successfully.");
      } else {
        if (term != null) {
          // 2 = disabled row status
          term.setRowStatus(2);

          termManager.saveTerm(term);
          log.logInfo("TermRemoveOperation(DISABLE) '" + op.getBatchUid().get() + "' processed successfully.");
        } else {
          // Thrown inside the try, so it is caught below, logged, and rethrown as an
          // OperationHandlerException that names the remove type and batch UID.
          throw new KeyNotFoundException(String.format("No Term found matching BatchUid '%s'", op.getBatchUid().get()));
        }
      }
    } catch (Exception e) {
      log.logError("An error occurred while processing " + TermRemoveOperation.class.getSimpleName(), e);
      throw new OperationHandlerException(String.format("An error occurred while processing %s(%s) '%s'", TermRemoveOperation.class.getSimpleName(), op.getRemoveType().name(), op.getBatchUid().get()), e);
    }

  }

  @Override
  public List<ValidationWarning> validateOperation(TermRemoveOperation op) {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
    List<ValidationWarning> warnings = super.validateOperation(op);

    try {
      // Only an exception adds the warning; a batch UID that matches no term without throwing
      // passes validation.
      TermManagerFactory.getInstance().loadBySourcedidId(op.getBatchUid().get());
    } catch (Exception e) {
      warnings.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.term.remove.batchuid.invalid"), e));
    }

    return warnings;
  }

}

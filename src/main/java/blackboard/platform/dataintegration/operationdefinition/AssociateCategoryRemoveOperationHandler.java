/*
 * Removes one course or organization category membership named by the operation's batch uid,
 * either by deleting it or by marking it disabled. The remove type picks the path: DELETE calls
 * deleteByBatchUID on the matching persister, while any other type loads the membership, sets
 * RowStatus to 2 and persists it. Every failure is logged and rethrown as
 * OperationHandlerException carrying the uid. validateOperation tries the same load and turns any
 * failure into a single batchUid warning.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.category.CategoryMembership;
import blackboard.data.category.CourseCategoryMembership;
import blackboard.data.category.OrganizationCategoryMembership;
import blackboard.persist.category.CourseCategoryMembershipDbLoader;
import blackboard.persist.category.CourseCategoryMembershipDbPersister;
import blackboard.persist.category.OrganizationCategoryMembershipDbLoader;
import blackboard.persist.category.OrganizationCategoryMembershipDbPersister;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;

import java.util.List;

public class AssociateCategoryRemoveOperationHandler extends BaseOperationHandler<AssociateCategoryRemoveOperation>
{
  @Override
  public void handleOperation(AssociateCategoryRemoveOperation op, Log log)
  {
    try
    {
      // Only DELETE removes the row; every other remove type takes the disable path below.
      if (op.getRemoveType() == RemoveType.DELETE)
      {
        // Any service type other than COURSE is handled as an organization membership.
        if (op.getServiceType() == ServiceType.COURSE)
        {
          // delete the category association using the batch uid
          CourseCategoryMembershipDbPersister.Default.getInstance().deleteByBatchUID(op.getBatchUid().get());
          log.logInfo("AssociateCategoryRemoveOperation(DELETE/COURSE) '" + op.getBatchUid().get()
              + "' processed successfully.");
        }
        else
        {
          OrganizationCategoryMembershipDbPersister.Default.getInstance().deleteByBatchUID(op.getBatchUid().get());
          log.logInfo("AssociateCategoryRemoveOperation(DELETE/ORG) '" + op.getBatchUid().get()
              + "' processed successfully.");
        }
      }
      else
      {
        // loading using some checks to confirm that it exists
        CategoryMembership mem = null;

        if (op.getServiceType() == ServiceType.COURSE)
        {
          // If this load throws, control goes straight to the catch, so RowStatus is never changed
          // and nothing is persisted.
          mem = CourseCategoryMembershipDbLoader.Default.getInstance().loadByBatchUID(op.getBatchUid().get());
        }
        else
        {
          mem = OrganizationCategoryMembershipDbLoader.Default.getInstance().loadByBatchUID(
              op.getBatchUid().get());
        }

        // mark the association as disabled
        mem.getBbAttributes().setInteger("RowStatus", 2);

        // The cast matches the loader used above, because both branches test the same service
        // type.
        if (op.getServiceType() == ServiceType.COURSE)
        {
          CourseCategoryMembershipDbPersister.Default.getInstance().persist((CourseCategoryMembership) mem);
          log.logInfo("AssociateCategoryRemoveOperation(DISABLE/COURSE) '" + op.getBatchUid().get()
              + "' processed successfully.");
        }
        else
        {
          OrganizationCategoryMembershipDbPersister.Default.getInstance().persist((OrganizationCategoryMembership) mem);
          log.logInfo("AssociateCategoryRemoveOperation(DISABLE/ORG) '" + op.getBatchUid().get()
              + "' processed successfully.");
        }
      }
    }
    catch (Exception e)
    {
      log.logError("An error occurred while processing AssociateCategoryRemoveOperation", e);
      // Wrapping keeps the original cause and names the uid, so the job log shows which
      // association failed.
      throw new OperationHandlerException(String.format(
          "Error while processing AssociateCategoryRemoveOperation. Tried to remove association batch uid '%s'", op
              .getBatchUid().get()), e);
    }
  }

  @Override
  public List<ValidationWarning> validateOperation(AssociateCategoryRemoveOperation op)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
        "data_integration");

    List<ValidationWarning> errors = super.validateOperation(op);

    // The load only checks that the association exists and its result is discarded; any exception,
    // not only a missing key, becomes one batchUid warning naming the service type.
    try
    {
      if (op.getServiceType() == ServiceType.COURSE)
      {
        CourseCategoryMembershipDbLoader.Default.getInstance().loadByBatchUID(op.getBatchUid().get());
      }
      else
      {
        OrganizationCategoryMembershipDbLoader.Default.getInstance().loadByBatchUID(
            op.getBatchUid().get());
      }
    }
    catch (Exception e)
    {
      //add warning
      errors.add(new DataIntegrationValidationWarning("batchUid", bundle.getString(
          "di.error.associateCat.remove.batchUID.error", op.getServiceType().name()), e));
    }
    // Returns the base warnings plus at most one added here.
    return errors;
  }
}

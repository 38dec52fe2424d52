/*
 * Removes a course membership identified by the operation's batch UID. Depending on the remove
 * type, it either deletes the row or keeps it and sets its RowStatus attribute to 2.
 * validateOperation performs the same batch UID lookup as handleOperation and adds a warning if it
 * fails. A batch UID that passes validation can still fail at execution if the membership changes
 * in between.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.course.CourseMembership;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;

import java.util.List;

public class MembershipRemoveOperationHandler extends BaseOperationHandler<MembershipRemoveOperation> {

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleOperation(MembershipRemoveOperation op, Log log) {

        try {
            // A failure here, or in the delete or persist below, is handled by the single catch
            // block at the end.
            CourseMembership membership = CourseMembershipDbLoader.Default.getInstance().loadByBatchUID((String) op.getBatchUid().get());

            // Only RemoveType.DELETE deletes the row; any other remove type takes the disable
            // branch.
            if (op.getRemoveType() == RemoveType.DELETE) {
                CourseMembershipDbPersister.Default.getInstance().deleteById(membership.getId());

                log.logInfo("MembershipRemoveOperation(DELETE) '" + (String) op.getBatchUid().get() + "' processed successfully.");
            } else {
                // 2 is the value MembershipPersistOperationHandler writes when the row status is
                // false, so the membership row stays but carries that status.
                membership.getBbAttributes().setInteger("RowStatus", 2);

                CourseMembershipDbPersister.Default.getInstance().persist(membership);

                log.logInfo("MembershipRemoveOperation(DISABLE) '" + (String) op.getBatchUid().get() + "' processed successfully.");
            }

        } catch (Exception e) {
            log.logError("An error occurred while processing MembershipRemoveOperation", e);

            // Each failure is logged and then rethrown unchecked, with the remove type and batch
            // UID in the message, for example "MembershipRemoveOperation(DELETE) 'm1'".
            throw new OperationHandlerException(String.format("An error occurred while processing MembershipRemoveOperation(%s) '%s'", op.getRemoveType().name(),
                                                              op.getBatchUid().get()), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ValidationWarning> validateOperation(MembershipRemoveOperation op) {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
        List<ValidationWarning> warnings = super.validateOperation(op);

        try {
            // The loaded membership is not used; the call only checks that the batch UID resolves.
            CourseMembershipDbLoader.Default.getInstance().loadByBatchUID((String) op.getBatchUid().get());
        } catch (Exception e) {
            // Any exception from the lookup is reported against the batchUid field, not just a
            // missing key.
            warnings.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.membership.remove.batchuid.invalid"), e));
        }

        return warnings;
    }

}

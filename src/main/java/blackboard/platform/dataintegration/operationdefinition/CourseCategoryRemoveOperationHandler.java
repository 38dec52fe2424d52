/*
 * Deletes or disables a course category found by its batch uid. handleOperation loads the
 * category, then for DELETE removes the row by id and for any other remove type sets RowStatus to
 * 2 and persists it. validateOperation adds a warning when the batch uid does not load.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.category.CourseCategory;
import blackboard.persist.category.CourseCategoryDbLoader;
import blackboard.persist.category.CourseCategoryDbPersister;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Handler binds to CourseCategoryRemoveOperation
 */
public class CourseCategoryRemoveOperationHandler extends BaseOperationHandler<CourseCategoryRemoveOperation>
{
    /* (non-Javadoc)
     * @see blackboard.platform.dataintegration.operationdefinition.OperationHandler#handleOperation(blackboard.platform.dataintegration.operationdefinition.Operation, blackboard.platform.log.Log)
     */
    @Override
    public void handleOperation(CourseCategoryRemoveOperation op, Log l)
    {
        try
        {
            CourseCategory cat =
                CourseCategoryDbLoader.Default.getInstance().loadByBatchUid(op.getBatchUid().get());
            // Any remove type other than DELETE takes the disable branch.
            if (op.getRemoveType() == RemoveType.DELETE)
            {
                // delete it
                CourseCategoryDbPersister.Default.getInstance().deleteById(cat.getId());

                // log it
                l.logInfo("CourseCategoryRemoveOperation(DELETE) '" + op.getBatchUid().get()
                    + "' processed successfully.");
            }
            else
            {
                // disable it (row status 2)
                cat.getBbAttributes().setInteger("RowStatus", 2);
                // Persists the whole loaded category, so only RowStatus differs from what was
                // read.
                CourseCategoryDbPersister.Default.getInstance().persist(cat);

                // log
                l.logInfo("CourseCategoryRemoveOperation(DISABLE) '" + op.getBatchUid().get()
                    + "' processed successfully.");
            }
        }
        catch (Exception e)
        {
            // Any failure, including a batch uid that does not load, is logged with its stack
            // trace and rethrown with the batch uid in the message.
            l.logError("An error occurred while processing CourseCategoryRemoveOperation", e);
            throw new OperationHandlerException(
                "An error occurred while processing CourseCategoryRemoveOperation on category '"
                    + op.getBatchUid().get() + "'", e);
        }
    }

    @Override
    public List<ValidationWarning> validateOperation(CourseCategoryRemoveOperation op)
    {
        BbResourceBundle bundle =
            BundleManagerFactory.getInstance().getBundle("data_integration");
        List<ValidationWarning> warnings = super.validateOperation(op);

        // Any exception from the lookup, not only a missing key, becomes a single batchUid warning
        // carrying the cause; the loaded category itself is discarded.
        try
        {
            // check that the category exists
            CourseCategoryDbLoader.Default.getInstance().loadByBatchUid(op.getBatchUid().get());
        }
        catch (Exception e)
        {
            warnings.add(new DataIntegrationValidationWarning("batchUid", bundle
                .getString("di.error.course.category.remove.batchuid.invalid"), e));
        }

        return warnings;
    }
}

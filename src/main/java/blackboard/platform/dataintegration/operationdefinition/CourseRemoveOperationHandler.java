/*
 * Carries out and checks course removal operations. handleOperation loads the course by the
 * operation's batch uid, then either removes its content-system files and the course itself, or
 * sets its RowStatus attribute and persists it. validateOperation adds a warning when loading by
 * that batch uid throws.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.util.StringUtil;

import java.util.List;

public class CourseRemoveOperationHandler
        extends BaseOperationHandler<CourseRemoveOperation>
{

    @Override
    public void handleOperation(CourseRemoveOperation op, Log log)
    {
        // Only COMMUNITY is reported as OrganizationRemoveOperation, so a community deleted logs
        // "OrganizationRemoveOperation(DELETE) '<batchUid>' processed successfuly"; every other
        // level uses CourseRemoveOperation.
        final String opType = op.getServiceLevel() == Course.ServiceLevel.COMMUNITY
                ? "OrganizationRemoveOperation"
                : "CourseRemoveOperation";
        try {
            final Course course = CourseDbLoader.Default.getInstance()
                    .loadByBatchUid(op.getBatchUid().get());

            if (op.getRemoveType() == RemoveType.DELETE) {
                // Content is removed first; if that throws, the catch below logs and rethrows, and
                // the course record is not removed.
                removeCourseContent(course);
                CourseManagerFactory.getInstance().remove(course.getId());
                log.logInfo(String.format("%s(DELETE) '%s' processed successfuly", opType,
                        op.getBatchUid().get()));
            } else // DISABLE
            {
                //TODO get RowStatus row status from bbattributes
                course.getBbAttributes().setInteger("RowStatus", 2);
                CourseDbPersister.Default.getInstance().persist(course);
                log.logInfo(
                        String.format("%s(DISABLE) '%s' processed successfuly", opType, op.getBatchUid().get()));
            }
        }
        catch (Exception e) {
            // Any failure, including a failed load, is logged and rethrown as
            // OperationHandlerException with the same message, so the caller sees the error.
            final String errorMsg = String.format("An error occurred while processing %s on: %s",
                    opType, op.getBatchUid().get());
            log.logError(errorMsg, e);
            throw new OperationHandlerException(errorMsg, e);
        }
    }

    @Override
    public List<ValidationWarning> validateOperation(CourseRemoveOperation op)
    {
        final BbResourceBundle bundle = BundleManagerFactory.getInstance()
                .getBundle("data_integration");

        // New warnings are appended to the list returned by the base class.
        final List<ValidationWarning> warnings = super.validateOperation(op);

        try {
            // The loaded course is discarded; only a throwing load produces the batchUid warning.
            CourseDbLoader.Default.getInstance().loadByBatchUid(op.getBatchUid().get());
        }
        catch (Exception e) {
            warnings.add(new DataIntegrationValidationWarning("batchUid",
                    bundle.getString("di.error.course.remove.batchuid.invalid"), e));
        }
        return warnings;
    }

    /**
     * Remove Course related content.
     */
    private void removeCourseContent(Course course)
            throws Exception
    {
        // Does nothing for a null course, an unset id or an empty batch uid, since the content
        // system is asked to remove by batch uid.
        if (course == null || course.getId() == Id.UNSET_ID || StringUtil.isEmpty(course.getBatchUid())) {
            return;
        }

        final String[] courseBatchUids =
                {course.getBatchUid()};
        final DocumentManagerEx docMgrEx = ContentSystemServiceExFactory.getInstance()
                .getDocumentManagerEx();

        docMgrEx.removeCourseContent(courseBatchUids);

    }
}

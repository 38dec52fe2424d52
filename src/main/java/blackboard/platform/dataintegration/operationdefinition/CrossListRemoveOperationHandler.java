/*
 * Takes a child course, named by the operation's batch uid, out of its cross list, either by
 * detaching it from the parent or by disabling the link. validateOperation checks in turn that the
 * child loads, that a link to a parent loads, and that the parent course loads, each step running
 * only when the one before produced a value. handleOperation repeats the child and link loads
 * before changing anything.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.persist.course.CourseCourseDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Operation Handler to handle CrossListRemoveOperation definition.
 * 
 * @see CrossListRemoveOperation
 */
public class CrossListRemoveOperationHandler extends BaseOperationHandler<CrossListRemoveOperation> {
  @Override
  public void handleOperation(CrossListRemoveOperation op, Log log) {
    String opType = "CrossListRemoveOperation";
    try {
      Course childCourse = CourseDbLoader.Default.getInstance().loadByBatchUid(op.getBatchUid().get());
      CourseCourse cc = CourseCourseDbLoader.Default.getInstance().loadParent(childCourse.getId());
      // Any remove type other than DELETE disables the link instead, leaving the child attached to
      // its parent.
      if (op.getRemoveType() == RemoveType.DELETE) {
        CourseCourseManager ccm = CourseCourseManagerFactory.getInstance();
        ccm.removeChildFromMaster(childCourse.getId(), cc.getParentCourseId(), CourseCourseManager.DecrosslistStyle.KEEP_ORIGINAL_COURSE_RETAIN_CHILD_ENROLLMENTS_IN_MASTER);
        log.logInfo(String.format("%s(DELETE) '%s' processed successfuly", opType, op.getBatchUid().get()));
      } else {
        // 2 = disabled row status
        cc.getBbAttributes().setInteger("RowStatus", 2);
        CourseCourseDbPersister.Default.getInstance().persist(cc);
        log.logInfo(String.format("%s(DISABLE) '%s' processed successfuly", opType, op.getBatchUid().get()));
      }
    }
    catch (Exception e) {
      String errorMsg = String.format("An error occurred while processing %s on: %s", opType, op.getBatchUid().get());
      log.logError(errorMsg, e);
      // Every failure, including a missing child or link, is logged with its stack trace and
      // rethrown with the batch uid in the message.
      throw new OperationHandlerException(errorMsg, e);
    }
  }

  @Override
  public List<ValidationWarning> validateOperation(CrossListRemoveOperation op) {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
    List<ValidationWarning> warnings = super.validateOperation(op);
    CourseCourse cc = null;
    Course childCourse = null;

    try {
      childCourse = CourseDbLoader.Default.getInstance().loadByBatchUid(op.getBatchUid().get());
    }
    catch (Exception e) {
      // Resetting to null skips the link and parent checks, so a bad batch uid yields one warning
      // from this method's own checks.
      childCourse = null; // set back to null since we failed to load
      warnings.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.crosslist.remove.batchuid.invalid"), e));
    }

    if (childCourse != null) {
      try {
        cc = CourseCourseDbLoader.Default.getInstance().loadParent(childCourse.getId());
      }
      catch (Exception e) {
        cc = null; // set back to null since we failed to load
        warnings.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.crosslist.remove.invalid"), e));
      }
    }

    if (cc != null) {
      try {
        // The parent is checked by id from the loaded link; a failure is reported under the
        // parentBatchUid field.
        CourseDbLoader.Default.getInstance().loadById(cc.getParentCourseId());
      }
      catch (Exception e) {
        warnings.add(new DataIntegrationValidationWarning("parentBatchUid", bundle.getString("di.error.crosslist.remove.parentabatchuid.invalid"), e));
      }
    }

    return warnings;
  }
}

/*
 * Creates, moves or updates the link that cross-lists a child course under a parent course, driven
 * by one CrossListPersistOperation. validateOperation checks that the child, parent and data
 * source exist. handleOperation gets the existing link or a new one through getCrossListInstance,
 * which applies the persist type's insert-only or update-only rule. It then attaches or moves the
 * child through the course-course manager, and writes row status and data source only when they
 * were supplied. Both paths load the child through getChildCourse, which caches it on the handler
 * in _cachedChildCourse.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.UnsetId;
import blackboard.persist.course.CourseCourseDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.StringUtil;

import java.util.List;

public class CrossListPersistOperationHandler extends BaseOperationHandler<CrossListPersistOperation> {

  /**
   * Child course cached by getChildCourse on first use and returned on every later call on this
   * handler, whichever operation is passed.
   */
  Course _cachedChildCourse = null;

  @Override
  public void handleOperation(CrossListPersistOperation op, Log log) {
    String batchUid = null;
    try {
      CourseCourseManager ccm = CourseCourseManagerFactory.getInstance();
      CourseCourse crossList = getCrossListInstance(op);
      // Saved so the finally block can set it back on the operation once processing ends, whether
      // or not it succeeded; it is restored only if non-empty.
      batchUid = (String)op.getBatchUid().get();
      // A link loaded from the database carries a valid id, while one built by getNewCourseCourse
      // has only the child id set, so this tells an existing link from a new one.
      final boolean isUpdate = Id.isValidPkId(crossList.getId());

      if (isUpdate) {
        // existing cross list: clear the fields that are ignored on update
        OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
      }

      boolean newCrossList = false;
      final Id masterId;

      // A supplied parent batch uid must name a loadable course; a failed load throws and ends in
      // the generic error branch below.
      if (op.getParentBatchUid().isSet()) {
        Course master = CourseDbLoader.Default.getInstance().loadByBatchUid(op.getParentBatchUid().get());
        masterId = master.getId();
      } else {
        // no parent given, keep the current one
        masterId = crossList.getParentCourseId();
      }

      // A link with no parent id yet is new and is attached directly; otherwise the child is moved
      // only when the wanted parent differs, e.g. current parent A and masterId B gives remove
      // from A, then add to B.
      if (crossList.getParentCourseId() == null
          || crossList.getParentCourseId() instanceof UnsetId) { // persist
        ccm.addChildToMaster(crossList.getChildCourseId(), masterId);
        newCrossList = true;
      } else { // update
        // check if masters changed.
        if (!crossList.getParentCourseId().equals(masterId)) {
          // move child to new parent
          ccm.removeChildFromMaster(crossList.getChildCourseId(), crossList.getParentCourseId(), CourseCourseManager.DecrosslistStyle.KEEP_ORIGINAL_COURSE_RETAIN_CHILD_ENROLLMENTS_IN_MASTER);
          ccm.addChildToMaster(crossList.getChildCourseId(), masterId);
          newCrossList = true;
        }
      }

      // addChildToMaster takes only ids, so the link is reloaded by child id to get the record as
      // stored before attributes are written to it.
      if ( newCrossList ) {
        // reload crosslist 
        crossList = ccm.loadParent(crossList.getChildCourseId());
      }

      boolean needsUpdate = false;

      // Example: rowStatus set to false stores RowStatus 2 and marks the link for a write; an
      // unset rowStatus leaves the stored value alone.
      if ( op.getRowStatus().isSet() ) {
        // 0 = enabled, 2 = disabled
        if ( op.getRowStatus().get() ) {
          crossList.getBbAttributes().setInteger( "RowStatus", 0 );
        } else {
          crossList.getBbAttributes().setInteger( "RowStatus", 2 );
        }
        needsUpdate = true;
      }

      setDataSourceId(crossList, "DataSourceId", op);
      // Only a supplied row status or data source triggers a write here.
      if ( needsUpdate || op.getDataSourceBatchUid().isSet() ) {
        CourseCourseDbPersister.Default.getInstance().persist(crossList);
      }

      log.logInfo("Course '"+op.getChildBatchUid().get()+"' cross listed to parent Course'"
          +op.getParentBatchUid().get() + "' successfully.");
    } catch (IllegalStateException e) {
      // User error - don't show the stack trace.
      log.logWarning(e.getMessage());
      // IllegalStateException comes from the persist-type checks in getCrossListInstance and is
      // logged as a warning with only its message; both catch branches rethrow as
      // OperationHandlerException.
      throw new OperationHandlerException("CrossListPersistOperation failed.", e);
    } catch (Exception e) {
      log.logError("An error occurred while processing CrossListPersistOperation", e);
      throw new OperationHandlerException("CrossListPersistOperation failed.", e);
    } finally {
      // restore the batch uid
      if (StringUtil.notEmpty(batchUid)) {
        op.getBatchUid().set(batchUid);
      }
    }
  }

  /**
   * Returning false lets a violation pass; only an IsValueSet violation on a non-create operation
   * can reach that return, and every other violation is enforced.
   */
  @Override
  protected boolean enforceConstraintViolation(ConstraintViolation cv) {
    CrossListPersistOperation cpo = (CrossListPersistOperation) cv.getTarget();
    if (cpo.getPersistType() != PersistType.CREATE) {
      if (cv.getConstraint() instanceof IsValueSet) {
        // Unset values are not enforced when not creating.
        if (!"batchUid".equals(cv.getPropertyName()) 
            || !"childBatchUid".equals(cv.getPropertyName())) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Each check adds a warning instead of stopping, so problems with the child, parent and data
   * source are all reported at once.
   */
  @Override
  public List<ValidationWarning> validateOperation(CrossListPersistOperation operation) {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
    List<ValidationWarning> errors = super.validateOperation(operation);
    if (!isValidChildCourse(operation)) {
      errors.add(new DataIntegrationValidationWarning("childBatchUid", "Child course does not exist."));
    }
    if (!isValidParentCourse(operation)) {
      errors.add(new DataIntegrationValidationWarning("parentBatchUid", "Parent course does not exist."));
    }
    if ( operation.getDataSourceBatchUid().isSet() ) {
      if ( OperationHandlerUtil.isValidDataSourceBatchUid(operation.getDataSourceBatchUid().get()) == false ) { 
        errors.add(new DataIntegrationValidationWarning("dataSourceBatchUid", bundle.getString("di.error.dataSourceId.invalid")));
      }
    }

    return errors;
  }

  /**
   * Example: CREATE, or any type with a parent batch uid, needs that parent to load; SMART_UPDATE
   * without a parent is valid only if the child already has a link; UPDATE without a parent passes
   * here.
   */
  private boolean isValidParentCourse(CrossListPersistOperation op) {
    if (op.getPersistType() == PersistType.CREATE || op.getParentBatchUid().isSet()) {
      try {
        // Check if the parent course exists
        CourseDbLoader.Default.getInstance().loadByBatchUid(op.getParentBatchUid().get());
      } catch (Exception e) {
        return false;
      }
    } else if ( op.getPersistType() == PersistType.SMART_UPDATE ) {
      try {
        // Check if there is an existing cross list for this parent if not specified
        Course child = getChildCourse(op);
        CourseCourse crossList = CourseCourseManagerFactory.getInstance().loadParent(child.getId());
        if ( crossList != null ) {
          return true; // child already cross listed, don't need master batch uid 
        } else {
          return false;
        }
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  private Course getChildCourse(CrossListPersistOperation op) throws KeyNotFoundException,
      PersistenceException, IllegalStateException {
    if (_cachedChildCourse == null) {
      _cachedChildCourse = CourseDbLoader.Default.getInstance().loadByBatchUid(op.getChildBatchUid().get());
    }
    return _cachedChildCourse;
  }

  /**
   * Loads directly rather than through the cache, so a failed lookup leaves _cachedChildCourse
   * untouched.
   */
  private boolean isValidChildCourse(CrossListPersistOperation op) {
    try {
      // Check if Child exists
      CourseDbLoader.Default.getInstance().loadByBatchUid(op.getChildBatchUid().get());
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * KeyNotFoundException while loading leaves crossList null, meaning no link exists yet; other
   * persistence failures are wrapped unchecked. The switch then enforces the persist type: CREATE
   * needs no existing link, UPDATE needs one, SMART_UPDATE takes either, and other types return
   * what was loaded, possibly null.
   */
  private CourseCourse getCrossListInstance(CrossListPersistOperation op) throws IllegalStateException {
    Course childCourse = null;
    CourseCourse crossList = null;
    try {
      childCourse = getChildCourse(op);

      // check for existing crosslist to child
      crossList = CourseCourseManagerFactory.getInstance().loadParent(childCourse.getId());
    } catch (KeyNotFoundException e) {
      // means it didn't exist
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }

    switch (op.getPersistType()) {
    case CREATE:
      // There should not be an existing cross list.
      if (crossList == null) {
        crossList = getNewCourseCourse(childCourse);
      } else {
        String msg = "Can not update Cross List because record exists and integration is set to inserts only.";
        throw new IllegalStateException(msg);
      }
      break;
    case UPDATE:
      if (crossList == null) {
        String msg = "Can not insert Cross List because integration is set to updates only.";
        throw new IllegalStateException(msg);
      }
      break;
    case SMART_UPDATE:
      // There may not be an existing cross list.
      // could be either create or update
      if (crossList == null) {
        crossList = getNewCourseCourse(childCourse);
      }
      break;
    default:
      break;
    }

    return crossList;
  }

  /**
   * Only the child id is set; the unset parent id is what handleOperation checks to treat the link
   * as new.
   */
  private CourseCourse getNewCourseCourse(Course child) {
    CourseCourse cl = new CourseCourse();
    cl.setChildCourseId(child.getId());
    return cl;
  }
}

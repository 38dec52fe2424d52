package blackboard.persist.course.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DuplicateBatchUidException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseDbPersisterEx;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import java.sql.Connection;

public class CourseDbPersisterImpl extends NewBaseDbPersister<Course> implements CourseDbPersister, CourseDbPersisterEx {
    /**
     * Name of the unique constraint on batch_uid; a violation of it is reported as a
     * DuplicateBatchUidException instead of a plain PersistenceException.
     */
    private static final String BATCHUID_CONSTRAINT = "course_main_ak1";

    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion) {
        // The permissions must be set before super.init runs, since that is where the base class
        // may use them.
        _createPermission = new PersistPermission("Course", "create");
        _modifyPermission = new PersistPermission("Course", "modify");
        _deletePermission = new PersistPermission("Course", "delete");
        super.init(pm, appVersion);
    }

    /**
     * This method will save or update the course in the database. If the course's Id does not have
     * an external string, a new course will be inserted. If the course id has an external string, the
     * corresponding course will be updated
     *
     * @param course The course object to persist
     * @throws PersistenceException
     * @throws ValidationException
     */
    public void persist(Course course) throws PersistenceException, ValidationException {
        persist(course, (Connection) null);
    }

    /**
     * This method will save or update the course in the database. If the course's Id does not have
     * an external string, a new course will be inserted. If the course id has an external string, the
     * corresponding course will be updated
     *
     * @param course The course object to persist
     * @param con    The connection to use.
     * @throws PersistenceException
     * @throws ValidationException
     */
    public void persist(Course course, Connection con) throws PersistenceException, ValidationException {
        // The old state is loaded before the write so that availability can be compared
        // afterwards; any failure, such as a new course with no stored row, leaves it null and the
        // event step is skipped.
        Course oldCourse = null;
        try {
            // retrieve current course status, in case course availability has changed
            oldCourse = CourseDbLoader.Default.getInstance().loadById(course.getId(), null, true);
        } catch (Exception ignored) {
        }

        // fall back to the course id when no batch uid is set
        if (StringUtil.isEmpty(course.getBatchUid())) {
            course.setBatchUid(course.getCourseId());
        }

        boolean isNew = PersistUtil.willRequireInsert(_pm.getContainer(), course, CourseDbMap.MAP);
        try {
            super.doPersist(CourseDbMap.MAP, course, con);
        } catch (PersistenceException e) {
            // Only a violation of the batch uid constraint is translated; every other persistence
            // error is rethrown unchanged.
            if (ExceptionUtil.isSqlConstraintViolation(e, BATCHUID_CONSTRAINT)) {
                throw new DuplicateBatchUidException(e);
            }
            throw e;
        }

        // a new course gets its discussion board conference, named after the course
        if (isNew) {
            ConferenceOwner owner = new ConferenceOwner();
            owner.setOwnerId(course.getId());
            owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
            ((ConferenceOwnerDbPersister) _pm.getPersister(ConferenceOwnerDbPersister.TYPE)).persist(owner, con);
            Conference conference = new Conference();
            conference.setConferenceOwnerId(owner.getId());
            conference.setTitle(course.getTitle());
            ConferenceDbPersister.Default.getInstance().persist(conference, con);
        }

        // flush course at last
        try {
            // A cache flush failure is only logged, so the persist still succeeds and the cache
            // may hold stale data until it is next flushed.
            CourseCache courseCache = CourseCache.getInstance();
            courseCache.flushCourseById(course.getId().toExternalString());
        } catch (Exception exc) {
            LogServiceFactory.getInstance().logDebug("Course flush failed", exc);
        }

        // if course available status has changed to available then trigger
        // available event
        if (oldCourse != null) {
            // The event is handed both versions and fires only for existing courses whose row
            // status is 0; new courses never reach this step.
            if (course.getBbAttributes().getInteger("RowStatus").intValue() == 0) {
                CourseAvailableEventManager.registerCourseAvailable(course, oldCourse);
            }
        }
    }

    /**
     * Saves or updates the course as {@link #persist(Course)} does. The course row keeps no node;
     * the caller associates the course with its primary node once it has an id.
     */
    public void persist(Course course, Id primaryNodeId) throws PersistenceException, ValidationException {
        persist(course, (Connection) null);
    }

    /**
     * This method will delete the object with the specified id in the
     * persistent store.
     *
     * @param id The Id of the course to be deleted
     * @throws PersistenceException Thrown if there is an exception during persisting.
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        deleteById(id, null);
    }

    /**
     * This method will delete the object with the specified id in the
     * persistent store.
     *
     * @param id  The Id of the course to be deleted
     * @param con The Connection to use
     * @throws PersistenceException Thrown if there is an exception during persisting.
     */
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        // Permissions check before going into the DB
        SecurityUtil.checkPermission(_deletePermission);

        // do the persistence work
        DeleteProcedureQuery query = new DeleteProcedureQuery(CourseDbMap.MAP);
        query.addParameter("id", id);
        super.runQuery(query, con);

        // Unlike persist, a cache flush failure here is raised as a PersistenceException, even
        // though the delete has already run.
        CourseCache courseCache = CourseCache.getInstance();
        try {
            courseCache.flushCourseById(id.toExternalString());
        } catch (Exception e) {
            throw new PersistenceException("Error flushing course from cache.", e);
        }
    }
    
    
}

/*
 * Loads notification log entries by id or by course, using queries aliased "nl" over the log
 * object map. Log rows are matched on the course's text course id, so the Id overload of
 * loadByCourseId first loads the Course and then queries by its text id. Overloads without a
 * Connection pass null to their Connection counterpart.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.course.Course;
import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.impl.NotificationLogDbObjectMap;
import blackboard.ls.ews.service.NotificationLogDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class NotificationLogDbLoaderImpl extends NewBaseDbLoader<NotificationLog> implements NotificationLogDbLoader {
    public NotificationLog loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    /**
     * A single equality criterion on the mapped id; loadObject returns the one match.
     */
    public NotificationLog loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(NotificationLogDbObjectMap.MAP, "nl");
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.equal("id", id));
        return super.loadObject(query, con);
    }

    public List<NotificationLog> loadByCourseId(Id id) throws KeyNotFoundException, PersistenceException {
        return loadByCourseId(id, null);
    }

    /**
     * Two queries run here: the course lookup, then the log query, both on the same connection. A
     * course id that does not resolve fails in the course loader before the log query runs.
     */
    public List<NotificationLog> loadByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        CourseDbLoader cdl = CourseDbLoader.Default.getInstance();
        Course course = cdl.loadById(id, con);
        return loadByCourseId(course.getCourseId(), con);
    }

    public List<NotificationLog> loadByCourseId(String courseId) throws KeyNotFoundException, PersistenceException {
        return loadByCourseId(courseId, null);
    }

    /**
     * Returns all log rows whose mapped courseId equals the given text id.
     */
    public List<NotificationLog> loadByCourseId(String courseId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(NotificationLogDbObjectMap.MAP, "nl");
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.equal("courseId", courseId));
        return super.loadList(query, con);
    }
}

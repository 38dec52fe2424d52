/*
 * Reads TrackingEvent rows through the mapping in TrackingEventDbMap, filtering by one or more
 * mapped properties and sorting by TimeStamp. Each lookup comes as a pair: the short form passes a
 * null Connection to the long form, which builds a SimpleSelectQuery and hands it to loadObject
 * for a single event or loadList for several. The property names given to addWhere and addOrderBy
 * must match the names registered in TrackingEventDbMap.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbLoader;

import java.sql.Connection;
import java.util.List;

public class TrackingEventDbLoaderImpl extends NewBaseDbLoader<TrackingEvent> implements TrackingEventDbLoader
{

  /**
   * Delegates with a null connection, leaving the connection choice to the base loader's
   * loadObject.
   */
  public TrackingEvent loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Filters on the "id" property, which the map ties to the pk1 column; the TimeStamp ordering has
   * no effect on which row matches one id.
   */
  public TrackingEvent loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("id", id);
    query.addOrderBy("TimeStamp");

    TrackingEvent event = super.loadObject(query, con);
    return event;
  }

  public List<TrackingEvent> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null);
  }

  /**
   * Returns every event for the user, ordered by TimeStamp; the base loader decides what comes
   * back when nothing matches.
   */
  public List<TrackingEvent> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("UserId", userId);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }

  public List<TrackingEvent> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * Same shape as loadByUserId, but filtered on "CourseId", which the map ties to course_pk1.
   */
  public List<TrackingEvent> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }

  public List<TrackingEvent> loadByContentId(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(contentId, null);
  }

  /**
   * Filters on "ContentId", mapped to content_pk1.
   */
  public List<TrackingEvent> loadByContentId(Id contentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("ContentId", contentId);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }

  public List<TrackingEvent> loadByEventType(TrackingEvent.Type eventType) throws KeyNotFoundException, PersistenceException
  {
    return loadByEventType(eventType, null);
  }

  /**
   * The eventType value is matched through the enum mapping, so it is compared against the string
   * bound for that type in TrackingEventDbMap, such as "LOGIN_ATTEMPT".
   */
  public List<TrackingEvent> loadByEventType(TrackingEvent.Type eventType, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("EventType", eventType);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }

  public TrackingEvent loadByUserCourseEventType(Id user_id, Id course_id, TrackingEvent.Type eventType) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserCourseEventType(user_id, course_id, eventType, null);
  }

  /**
   * All three filters are added to the same query, so an event must match the course, the user and
   * the type together.
   */
  public TrackingEvent loadByUserCourseEventType(Id user_id, Id course_id, TrackingEvent.Type eventType, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("CourseId", course_id);
    query.addWhere("UserId", user_id);
    query.addWhere("EventType", eventType);
    // Unlike the other queries this passes false to the TimeStamp ordering; when several events
    // match, that ordering decides which row loadObject returns.
    query.addOrderBy("TimeStamp", false);
    TrackingEvent event = super.loadObject(query, con);

    return event;
  }

  public List<TrackingEvent> loadByEventTypeAndInternalHandle(TrackingEvent.Type eventType, String internalHandle)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByEventTypeAndInternalHandle(eventType, internalHandle, null);
  }

  /**
   * Combines the enum filter with a plain string match on "InternalHandle", mapped to the
   * internal_handle column.
   */
  public List<TrackingEvent> loadByEventTypeAndInternalHandle(TrackingEvent.Type eventType, String internalHandle, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("EventType", eventType);
    query.addWhere("InternalHandle", internalHandle);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }
}

package blackboard.persist.navigation.impl;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.SneakyThrows;

/**
 *
 * Database loader for the CourseToc persistence manager.
 */
public class CourseTocDbLoaderImpl extends NewBaseDbLoader<CourseToc> implements CourseTocDbLoader
{
  /**
   * Loads a CourseToc by id.
   *
   * @param id The id of the object to load
   * @return The loaded object
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public final CourseToc loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads a CourseToc by id within the given context.
   * This method should be used for batch requests.
   *
   * @param id The id of the object to load
   * @param con The database connection context
   * @return The loaded object
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public final CourseToc loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("id", id);
    // loadObject is used, so the lookup expects at most one row.
    return super.loadObject(query, con);
  }

  /**
   * Loads a CourseToc by content area, must be unique.
   *
   * @param id The id of the content object
   * @return The loaded object
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public final CourseToc loadByContentId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(id, null);
  }

  /**
   * Loads a CourseToc by content area within the given context, must be unique.
   * This method should be used for batch requests.
   *
   * @param id The id of the content object
   * @param con The database connection context
   * @return The loaded object
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public final CourseToc loadByContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("ContentId", id);
    // Content ids are expected to be unique among toc entries, so a single object is loaded.
    return super.loadObject(query, con);
  }

  /**
   * Loads a CourseToc list by course.
   *
   * @param courseId The id of the course which owns this content
   * @return The loaded list
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public final BbList<CourseToc> loadByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * Loads a CourseToc list by course.
   * This method should be used for batch requests.
   *
   * @param courseId The id of the course which owns this content
   * @param con The database connection context
   * @return The loaded list
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public final BbList<CourseToc> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("CourseId", courseId);
    // Entries come back in menu order.
    query.addOrderBy("Position");

    return super.loadList(query, con);
  }

  private static String GET_BY_COURSE_ID_QUERY_MSSQL = "coursetoc/coursetoc/coursetoc.get_by_course_id_mssql";
  private static String GET_BY_COURSE_ID_QUERY_ORACLE = "coursetoc/coursetoc/coursetoc.get_by_course_id_oracle";

  /**
   * Loads the toc entries of a course, marking those the given user may not see as disabled.
   */
  @SneakyThrows
  public final List<CourseToc> loadAvailableByCourseId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The external query also reports content availability and emptiness for each entry.
    String queryName = (_bbDatabase.isOracle()) ? GET_BY_COURSE_ID_QUERY_ORACLE : GET_BY_COURSE_ID_QUERY_MSSQL;
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryName, CourseTocDbMap.MAP);
    query.setValue("course_id", ((PkId)courseId).getPk1());
    // Both ids are cast to PkId, so only primary-key ids are accepted; any other Id type throws
    // ClassCastException.
    query.setValue("user_id", ((PkId)userId).getPk1());
    query.setRowHandler(new RowHandler()
    {
      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
        CourseToc toc = (CourseToc)((ExternalSelectQuery)query).getUnmarshaller().unmarshall();

        // Availability is true only for the exact character 'Y'.
        toc.setContentAvailable(DbUtil.getChar(rst, "content_available") == 'Y');
        // Emptiness is true when the count column equals 0, so a non-zero count means the area has
        // content.
        toc.setContentEmpty(DbUtil.getLong(rst, "content_empty") == 0);

        return toc;
      }
    });

    // Retrieve the course membership for the user so we can filter out any
    // toc entries not supposed to be shown to their role
    CourseMembership cm = null;
    try
    {
      // Not being enrolled is a normal case; cm stays null, and the user's system role decides
      // guest access instead.
      cm = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
    }
    catch (KeyNotFoundException e)
    {
      // User is not enrolled in this course
      cm = null;
    }
    User user = UserDbLoader.Default.getInstance().loadById(userId);
    CourseMembership cmo = null;
    // Only system-level observers are checked for an observee's membership in this course.
    if(User.SystemRole.OBSERVER == user.getSystemRole())
    {
      List<User> observee = ObserverAssociationManagerFactory.getInstance().loadCurrentObserveeAsList(userId);
      if (observee != null && !observee.isEmpty())
      {
        // Only the first current observee is checked; if that user isn't enrolled, cmo stays null.
        try
        {
          cmo = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, observee.get(0).getId());
        }
        catch (KeyNotFoundException e)
        {
          // Observee is not enrolled in this course
          cmo = null;
        }
      }
    }

    // The query runs only after memberships are resolved, so a lookup failure means the list is
    // never loaded.
    List<CourseToc> tocs = super.loadList(query, con);

    // Disable the toc entries that do not allow guests or observers
    // when the user is viewing the course as one.
    for (CourseToc toc : tocs)
    {
      // An entry is disabled for an unenrolled system guest or an enrolled course guest when
      // guests aren't allowed, or for an observer whose observee is enrolled when observers aren't
      // allowed.
      if( (cm == null && user.getSystemRole() == User.SystemRole.GUEST && !toc.getAllowGuests()) ||
          ( cm != null && cm.getRole().equals(CourseMembership.Role.GUEST) && !toc.getAllowGuests()) ||
          ( cmo != null && !toc.getAllowObservers()))
        {
          toc.setIsEnabled(false);
        }
    }

    return tocs;
  }


  /**
   * Loads a CourseToc list by a course id and an internal handle string
   *
   * @param courseId the id of the course that the objects you are searching for are in
   * @param internalHandle the InternalHandle string of the object(s) you are searching for
   * @return The loaded list
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public List<CourseToc> loadByCourseIdAndInternalHandle(Id courseId, String internalHandle) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndInternalHandle(courseId, internalHandle, null);
  }

  /**
   * Loads a CourseToc list by a course id and an internal handle string within the given context
   * This method should be used for batch requests.
   *
   * @param courseId the id of the course that the objects you are searching for are in
   * @param internalHandle the InternalHandle string of the object(s) you are searching for
   * @param con The database connection context
   * @return The loaded list
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public List<CourseToc> loadByCourseIdAndInternalHandle(Id courseId, String internalHandle, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("InternalHandle", internalHandle);
    return super.loadList(query, con);
    
  }

  /**
   * Loads a course toc by course id and label
   *
   * @param courseId is the course id for the desired course toc
   * @param strLabel is the label string for the desired course toc
   * @return the desired course toc or null if none present
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public CourseToc loadByCourseIdAndLabel(Id courseId, String strLabel) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndLabel(courseId, strLabel, null);
  }

  /**
   * Loads a course toc by course id and label.  This method should be used for batch requests.
   *
   * @param courseId is the course id for the desired course toc
   * @param strLabel is the label string for the desired course toc
   * @param con is the connection context
   * @return the desired course toc or null if none present
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public CourseToc loadByCourseIdAndLabel(Id courseId, String strLabel, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("Label", strLabel);
    // loadObject is used, so a label is treated as identifying at most one entry per course.
    return super.loadObject(query, con);
  }

  /**
   * Loads the entry point CourseToc by a course id
   *
   * @param courseId The id of the parent course
   * @return The loaded object
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public CourseToc loadEntryPointByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadEntryPointByCourseId(courseId, null);
  }

  /**
   * Loads the entry point CourseToc by a course id within the given context.
   * This method should be used for batch requests.
   *
   * @param courseId The id of the parent course
   * @param con The database connection context
   * @return The loaded object
   * @throws blackboard.persist.KeyNotFoundException if no object was found
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public CourseToc loadEntryPointByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("IsEntryPoint", Boolean.TRUE);
    // If several entries are flagged as entry points, the ordering decides which one is returned
    // first.
    query.addOrderBy("Position", true);
    return super.loadObject(query, con);
  }
}

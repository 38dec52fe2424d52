package blackboard.persist.calendar.impl;

import blackboard.base.BbList;
import blackboard.data.calendar.CalendarEntry;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * CalendarEntry Database Loader implementation.
 */

public class CalendarEntryDbLoaderImpl extends NewBaseDbLoader<CalendarEntry> implements CalendarEntryDbLoader
{

  /**
   * Loads the calendar entry specified by the id.
   *
   * @param calEntryId Id for the CalendarEntry to load
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @return CalendarEntry
   */
  public final CalendarEntry loadById(Id calEntryId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(calEntryId, null);
  }

  /**
   * Loads the calendar entry specified by the id.
   *
   * @param calEntryId Id for the CalendarEntry to load
   * @param connection Connection to use in loading objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @return CalendarEntry
   */
  public final CalendarEntry loadById(Id calEntryId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);
    query.addWhere("id", calEntryId);
    return super.loadObject(query, connection);
  }

  /**
   * Loads all calendar entries that have a given type.
   * If type is Type.COURSE then this method does not guarantee "role" checking.
   *
   * @param calEntryType CalendarEntry.Type to load
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @return List
   */
  public final BbList<CalendarEntry> loadByType(CalendarEntry.Type calEntryType)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByType(calEntryType, null);
  }

  /**
   * Loads all calendar entries that have a given type.
   * If type is Type.COURSE then this method does not guarantee "role" checking.
   *
   * @param calEntryType CalendarEntry.Type to load
   * @param connection Connection to use in loading objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @return List
   */
  public final BbList<CalendarEntry> loadByType(CalendarEntry.Type calEntryType, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByType(calEntryType, null, null, connection);
  }

  /**
   * Loads calendar entries that have a given type within a given dates.
   * If type is Type.COURSE then this method does not guarantee "role" checking.
   *
   * @param calEntryType CalendarEntry.Type to load
   * @param startDate Start date to load entries within. May be null for no lower bound
   * @param endDate End date to load entries within. May be null for no upper bound
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @return List
   */
  public final BbList<CalendarEntry> loadByType(CalendarEntry.Type calEntryType,
                                               Calendar startDate, Calendar endDate)
  throws KeyNotFoundException, PersistenceException
  {
    return loadByType(calEntryType, startDate, endDate, null);
  }

  /**
   * Loads calendar entries that have a given type within a given dates.
   * If type is Type.COURSE then this method does not guarantee "role" checking.
   *
   * @param calEntryType CalendarEntry.Type to load
   * @param startDate Start date to load entries within. May be null for no lower bound
   * @param endDate End date to load entries within. May be null for no upper bound
   * @param connection Connection to use in loading objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @return List
   */
  public final BbList<CalendarEntry> loadByType(CalendarEntry.Type calEntryType,
                                               Calendar startDate, Calendar endDate,
                                               Connection connection)
      throws KeyNotFoundException, PersistenceException
  {

    // The date bounds below adjust the caller's Calendar objects in place, so a caller that reuses
    // them sees the hour and minute changed after this call.
    SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);
    query.addWhere("Type", calEntryType);

    // An entry matches if it overlaps the range: it must start before the end bound and end after
    // the start bound. An entry that spans the whole range is therefore included even though
    // neither of its dates falls inside it.
    if(endDate != null)
    {
      // This is not a copy; the hour and minute are pushed to the last of the day, for example
      // 23:59. Seconds and milliseconds are left as the caller set them.
      Calendar date = endDate;
      date.set(Calendar.HOUR_OF_DAY, date.getActualMaximum(Calendar.HOUR_OF_DAY));
      date.set(Calendar.MINUTE, date.getActualMaximum(Calendar.MINUTE));
      query.addDateBeforeWhere("StartDate", date);
    }

    if(startDate != null)
    {
      // This is not a copy; the hour and minute are pulled to the start of the day, for example
      // 00:00. Seconds and milliseconds are left as the caller set them.
      Calendar date = startDate;
      date.set(Calendar.HOUR_OF_DAY, date.getActualMinimum(Calendar.HOUR_OF_DAY));
      date.set(Calendar.MINUTE, date.getActualMinimum(Calendar.MINUTE));
      query.addDateAfterWhere("EndDate", date);
    }


    query.addOrderBy("StartDate");
    return super.loadList(query, connection);
  }

  /**
    *  Loads all calendar entries that have a given courseId.
    *
    *  @param courseId Course id to load
    *  @throws KeyNotFoundException
    *  @throws PersistenceException
    *  @return List
    */
   public final BbList<CalendarEntry> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
   {
     return loadByCourseId(courseId, null);
   }

   public final BbList<CalendarEntry> loadByCourseId(Id courseId, Connection connection) throws KeyNotFoundException, PersistenceException
   {
     return loadByCourseId(courseId, null, null, connection);
   }

 /**
    *  Loads all calendar entries that have a given courseId for the given start/end dates
    *
    *  @param courseId Course id to load
    *  @param startDate Start date to load entries within. May be null for no lower bound
   * @param endDate End date to load entries within. May be null for no upper bound
    *  @throws KeyNotFoundException
    *  @throws PersistenceException
    *  @return List
    */
   public final BbList<CalendarEntry> loadByCourseId(Id courseId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException
   {
     return loadByCourseId(courseId, startDate, endDate, null);
   }

   public final BbList<CalendarEntry> loadByCourseId(Id courseId, Calendar startDate, Calendar endDate, Connection connection) throws KeyNotFoundException, PersistenceException
   {
     // Only COURSE entries of this course are matched; institution and personal entries that share
     // the course id are excluded.
     SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);
     query.addWhere("CourseId", courseId);
     query.addWhere("Type", CalendarEntry.Type.COURSE);

     // This uses the same overlap rule and in-place adjustment of the caller's Calendar as
     // loadByType.
     if(endDate != null)
     {
       Calendar date = endDate;
       date.set(Calendar.HOUR_OF_DAY, date.getActualMaximum(Calendar.HOUR_OF_DAY));
       date.set(Calendar.MINUTE, date.getActualMaximum(Calendar.MINUTE));
       query.addDateBeforeWhere("StartDate", date);
     }

     if(startDate != null)
     {
       Calendar date = startDate;
       date.set(Calendar.HOUR_OF_DAY, date.getActualMinimum(Calendar.HOUR_OF_DAY));
       date.set(Calendar.MINUTE, date.getActualMinimum(Calendar.MINUTE));
       query.addDateAfterWhere("EndDate", date);
     }

     query.addOrderBy("StartDate");

     return super.loadList(query, connection);
   }

   /**
   *  Loads all institution entries, the user's personal entries and the entries of
   * every available course that the user is a member of.
   *
   * @param userId UserID to load entries for
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @return List
   */
  public final BbList<CalendarEntry> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null, null, null);
  }
  public final BbList<CalendarEntry> loadByUserId(Id userId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null, null, connection);
  }

  public final BbList<CalendarEntry> loadByUserId(Id userId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, startDate, endDate, null);
  }

  public final BbList<CalendarEntry> loadByUserId(Id userId, Calendar startDate, Calendar endDate, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    // With both dates null there is no date filter, so every institution entry is returned, along
    // with the user's personal entries and the entries of all available courses.
    LoadByUserIdQuery query = new LoadByUserIdQuery(userId, startDate, endDate);
    return super.loadList(query, connection);
  }


  public final BbList<CalendarEntry> loadByCourseIdAndUserId(Id courseId, Id userId,
      Calendar startDate, Calendar endDate
  )
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndUserId(courseId, userId, startDate, endDate, null);
  }

  public final BbList<CalendarEntry> loadByCourseIdAndUserId(Id courseId, Id userId,
      Calendar startDate, Calendar endDate, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    LoadByCourseIdAndUserIdQuery query = new LoadByCourseIdAndUserIdQuery(courseId, userId,
        startDate, endDate
    );
    return super.loadList(query, connection);

  }
  public BbList<CalendarEntry> loadByCreatorUserId(Id userId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException
  {
    // Entries of every type that this user created, in the date range.
    SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);
    query.addWhere("CreatorUserId", userId);
    if (endDate != null)
    {
      query.addDateBeforeWhere("StartDate", endDate);
    }
    if (startDate != null)
    {
      query.addDateAfterWhere("EndDate", startDate);
    }
    query.addOrderBy("StartDate");
    return super.loadList(query, null);
  }

  public BbList<CalendarEntry> loadPersonalByUserId(Id userId,
      Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException
  {
    return loadPersonalByUserId(userId, startDate, endDate, null);
  }

  public BbList<CalendarEntry> loadPersonalByUserId(Id userId,
      Calendar startDate, Calendar endDate,
      Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Personal entries are matched by creator, so only entries this user created are returned.
    SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);
    query.addWhere("Type", CalendarEntry.Type.PERSONAL);
    query.addWhere("CreatorUserId", userId);

    if (endDate != null)
    {
      Calendar date = endDate;
      date.set(Calendar.HOUR_OF_DAY, date.getActualMaximum(Calendar.HOUR_OF_DAY));
      date.set(Calendar.MINUTE, date.getActualMaximum(Calendar.MINUTE));
      query.addDateBeforeWhere("StartDate", date);
    }

    if (startDate != null)
    {
      Calendar date = startDate;
      date.set(Calendar.HOUR_OF_DAY, date.getActualMinimum(Calendar.HOUR_OF_DAY));
      date.set(Calendar.MINUTE, date.getActualMinimum(Calendar.MINUTE));
      query.addDateAfterWhere("EndDate", date);
    }


    query.addOrderBy("StartDate");
    return super.loadList(query, connection);
  }


  /* (non-Javadoc)
   * @see blackboard.persist.calendar.CalendarEntryDbLoader#loadModifiedSinceCountByUserIdByCourseId(blackboard.persist.Id, java.util.Calendar, blackboard.persist.Id)
   */
  public Integer loadModifiedSinceCountByUserIdByCourseId(Id userId, Calendar time,
      Id courseId
  )
      throws PersistenceException
  {
    // The single course id is wrapped in a list so that one query path serves both the
    // single-course and multi-course cases.
    List<Id> pkList = new ArrayList<Id>();
    pkList.add(courseId);
    return loadModifiedSinceCountByUserIdByCourseIds(userId, time, pkList);
  }


  /* (non-Javadoc)
   * @see blackboard.persist.calendar.CalendarEntryDbLoader#loadModifiedSinceCountByUserIdByCourseIds(blackboard.persist.Id, java.util.Calendar, java.util.List)
   */
  public Integer loadModifiedSinceCountByUserIdByCourseIds(Id userId, Calendar time,
      List<Id> courseIdList
  )
      throws PersistenceException
  {
    LoadModifiedSinceCountByUserQuery query = new LoadModifiedSinceCountByUserQuery(userId,
        time, courseIdList
    );
    // This query is run directly rather than through loadList, so it must be initialised with the
    // database and container here. A null connection is passed to executeQuery.
    query.init(_bbDatabase, _pm.getContainer());
    try
    {
      query.executeQuery(null);
    }
    catch (PersistenceException pe)
    {
      // PersistenceException is rethrown as it is, so that it is not wrapped a second time by the
      // generic handler below.
      throw pe;
    }
    catch (Exception exc)
    {
      throw new PersistenceException(exc);
    }
    // The cast relies on processRow adding a single int from count(pk1); a count query returns
    // exactly one row.
    Integer count = (Integer) query.getResult();

    return count;
  }


  /* (non-Javadoc)
   * @see blackboard.persist.calendar.CalendarEntryDbLoader#loadModifiedSinceByUserIdByCourseIds(blackboard.persist.Id, java.util.Calendar, java.util.List)
   */
  public List<CalendarEntry> loadModifiedSinceByUserIdByCourseIds(Id userId, Calendar time,
      List<Id> courseIdList
  )
      throws PersistenceException
  {
    LoadModifiedSinceByUserQuery query = new LoadModifiedSinceByUserQuery(userId, time,
        courseIdList
    );

    // The results come back without ordering, and only the filtered subset of fields is filled in;
    // fields such as Description stay unset.
    return super.loadList(query, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.calendar.CalendarEntryDbLoader#loadModifiedSinceByUserId(blackboard.persist.Id, java.util.Calendar)
   */
  public List<CalendarEntry> loadModifiedSinceByUserId(Id userId, Calendar time)
      throws PersistenceException
  {
    LoadModifiedSinceByUserQuery query = new LoadModifiedSinceByUserQuery(userId, time);

    return super.loadList(query, null);
  }

  /**
   * A SelectQuery class that supports executing the count query used to check for modified
   * entries since a given time.
   */
  public class LoadModifiedSinceCountByUserQuery extends SelectQuery
  {
    Id _userId;
    Calendar _time;
    List<Id> _coursePks = null;

    public LoadModifiedSinceCountByUserQuery(Id userId,
                                             Calendar time)
    {
      _userId = userId;
      _time = time;
    }

    public LoadModifiedSinceCountByUserQuery(Id userId,
                                             Calendar time,
                                             List<Id> coursePks)
    {
      _userId = userId;
      _time = time;
      _coursePks = coursePks;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // The first column is the count(pk1) value.
      addResult(rst.getInt(1));
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("select count(pk1) ");
      sql.
          append(" from calendar c where c.dtmodified > ? and ( ");

      // With a non-empty course list, the courses filter is written as ? placeholders; "=" is used
      // for one id and "in (...)" for several. With a null or empty list, it falls back to every
      // course the user belongs to.
      if (_coursePks != null && !_coursePks.isEmpty())
      {
        int numPks = _coursePks.size();
        if (numPks == 1)
        {
          sql.
              append(" c.crsmain_pk1 = ? ");
        }
        else
        {
          sql.append(" c.crsmain_pk1 in ( ");

          for (int i = 0; i < numPks; i++)
          {
            sql.append("?");
            if (i < numPks - 1)
            {
              sql.append(",");
            }
          }
          sql.
              append("  ) \n");
        }
      }
      else
      {
        sql.
            append("  c.crsmain_pk1 in ( select crsmain_pk1 from course_users where users_pk1 = ? ) \n");
      }

      sql.
          append(" or event_type = 'I' or ( event_type = 'P' and users_pk1 = ? ) )");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      int bindCount = 1;

      // The bind order must follow the SQL text: the time first, then the user id or the course
      // ids, then the user id for the personal clause.
      DbUtil.setCalendar(stmt, bindCount, _time);
      ++bindCount;

      // The user id bound here is for the course_users subselect and is bound only when no course
      // ids were given. The loop below binds nothing for an empty list, so exactly one of the two
      // paths supplies parameters.
      if (_coursePks == null || _coursePks.isEmpty() )
      {
        Bb5Util.setId(stmt, bindCount, _userId);
        ++bindCount;
      }
      if(_coursePks != null )
      {
        for (Id crsPk : _coursePks)
        {
          Bb5Util.setId(stmt, bindCount, crsPk);
          ++bindCount;
        }
      }
      Bb5Util.setId(stmt, bindCount, _userId);

      return stmt;
    }
  }


  /**
   * An UnmarshallSelectQuery class that supports executing the query used to check for modified
   * entries since a given time and return the modified objects that were found.
   */
  public class LoadModifiedSinceByUserQuery extends UnmarshallSelectQuery
  {

    Id _userId;
    Calendar _time;
    DbObjectMap _map;
    List<Id> _coursePks = null;
    /**
     * These are mapping names from CalendarEntryDbMap, not column names. The unmarshaller fills
     * only these fields.
     */
    final String [] _fields = {"id", "Title", "CourseId", "Type", "modifiedDate"};

    public LoadModifiedSinceByUserQuery(Id userId,
        Calendar time)
    {
      _userId = userId;
      _time = time;
      // select only a subset of fields, leave out large text field etc.
      _map = new FilteredDbObjectMap(CalendarEntryDbMap.MAP, _fields);
    }

    public LoadModifiedSinceByUserQuery(Id userId,
        Calendar time,
        List<Id> coursePks)
    {
      _userId = userId;
      _time = time;
      // select only a subset of fields, leave out large text field etc.
      _map = new FilteredDbObjectMap(CalendarEntryDbMap.MAP, _fields);
      _coursePks = coursePks;
    }
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "c");
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      // The column list comes from the filtered map, so it matches exactly what the "c" alias
      // unmarshaller reads back.
      sql.append("select ").append(_map.getSelectColumnListSql("c"));
      sql.
          append(" from calendar c where c.dtmodified > ? and ( ");

      if (_coursePks != null && !_coursePks.isEmpty())
      {
        int numPks = _coursePks.size();
        if (numPks == 1)
        {
          sql.
              append(" c.crsmain_pk1 = ? ");
        }
        else
        {
          sql.append(" c.crsmain_pk1 in ( ");

          for (int i = 0; i < numPks; i++)
          {
            sql.append("?");
            if (i < numPks - 1)
            {
              sql.append(",");
            }
          }
          sql.
              append("  ) \n");
        }
      }
      else
      {
        sql.
            append(" c.crsmain_pk1 in ( select crsmain_pk1 from course_users where users_pk1 = ? ) \n");
      }

      sql.
          append(" or event_type = 'I' or ( event_type = 'P' and users_pk1 = ? ) )");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      int bindCount = 1;

      // The bind order mirrors LoadModifiedSinceCountByUserQuery: the time, then the user id or
      // the course ids, then the user id.
      DbUtil.setCalendar(stmt, bindCount, _time);
      ++bindCount;

      if (_coursePks == null || _coursePks.isEmpty() )
      {
        Bb5Util.setId(stmt, bindCount, _userId);
        ++bindCount;
      }
      if(_coursePks != null )
      {
        for (Id crsPk : _coursePks)
        {
          Bb5Util.setId(stmt, bindCount, crsPk);
          ++bindCount;
        }
      }
      Bb5Util.setId(stmt, bindCount, _userId);

      return stmt;
    }

  }

  public class LoadByUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;
    Calendar _startDate = null;
    Calendar _endDate = null;
    Date _dSysDate = new Date();
    CalendarEntry.Type _type = CalendarEntry.Type.COURSE;
    CalendarEntry.Type type = null;
    long _offsetFromStartOfPeriod = 0l;
    long _offsetFromEndOfPeriod = 0l;

    public LoadByUserIdQuery(Id userId, Calendar startDate, Calendar endDate)
    {
      _userId = userId;
      _startDate = startDate;
      _endDate = endDate;
      // The caller's Calendar objects are moved to the start and end of their days here, when the
      // object is built rather than when the query runs.
      if (_startDate != null)
      {
        _startDate.set(Calendar.HOUR_OF_DAY, _startDate.getActualMinimum(Calendar.HOUR_OF_DAY));
        _startDate.set(Calendar.MINUTE, _startDate.getActualMinimum(Calendar.MINUTE));
      }
      if (_endDate != null)
      {
        _endDate.set(Calendar.HOUR_OF_DAY, _endDate.getActualMaximum(Calendar.HOUR_OF_DAY));
        _endDate.set(Calendar.MINUTE, _endDate.getActualMaximum(Calendar.MINUTE));
      }
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CalendarEntryDbMap.MAP, "c");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException, PersistenceException
    {
      _userId.assertIsSet();
      // Either bound alone enables the range clause; only the placeholders of the given bounds are
      // added and bound.
      boolean haveDateRange = (_endDate != null || _startDate != null);

      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + CalendarEntryDbMap.MAP.getSelectColumnListSql("c"));
      sql.append(" FROM " + CalendarEntryDbMap.MAP.getTableName() + " c");
      sql.append(" WHERE");
      if (haveDateRange)
      {
        // This is an overlap test: the entry ends on or after the start and begins on or before
        // the end.
        if (_startDate != null)
          sql.append(" c.end_date >= ? AND");
        if (_endDate != null)
          sql.append(" c.start_date <= ? AND");
      }
      sql.append(" (");

      // INSTITUTION
      sql.append("    ( c.event_type = ? )");

      // PERSONAL
      sql.append(" OR ( c.event_type = ? AND  c.users_pk1 = ? )");

      // COURSE
      sql.append(" OR ( c.event_type = ? AND c.crsmain_pk1 IN");
      // A course entry is visible only when both the course and the user's membership are
      // available and have row_status 0.
      sql.append("      ( SELECT cu.crsmain_pk1 FROM " + CourseMembershipDbMap.MAP.getTableName() +
          " cu,");
      sql.append(" " + CourseDbMap.MAP.getTableName() + " cm");
      sql.append("         WHERE cm.pk1 = cu.crsmain_pk1");
      sql.append("           AND cm.available_ind = 'Y' AND cm.row_status = " + 0);
      sql.append("           AND cu.row_status = " + 0 + " AND cu.available_ind = 'Y'");
      sql.append("           AND cu.users_pk1 = ?");
      sql.append("      )");
      sql.append("    )");
      sql.append(" )");

      sql.append(" ORDER BY c.start_date, c.subject");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Positions increase in the order the placeholders appear: the optional date pair, then
      // institution, personal with the user, and course with the user.
      int pos = 1;

      if (haveDateRange)
      {
        if (_startDate != null)
          DbUtil.setCalendar(stmt, pos++, _startDate);
        if (_endDate != null)
          DbUtil.setCalendar(stmt, pos++, _endDate);
      }

      CalendarEntryDbMap.MAP.getMapping("Type").marshall(getContainer(), stmt, pos++,
          CalendarEntry.Type.INSTITUTION
      );


      CalendarEntryDbMap.MAP.getMapping("Type").marshall(getContainer(), stmt, pos++,
          CalendarEntry.Type.PERSONAL
      );
      Bb5Util.setId(stmt, pos++, _userId);

      CalendarEntryDbMap.MAP.getMapping("Type").marshall(getContainer(), stmt, pos++,
          CalendarEntry.Type.COURSE
      );
      Bb5Util.setId(stmt, pos++, _userId);

      return stmt;
    }
  }



  /**
   *  An UnmarshallSelectQuery class that supports executing the query used to load the
   * calendar entries (even if the course is disabled) of a given course that are visible
   * to a given user: institution entries, the user's personal entries and course entries.
   *
   */
   public class LoadByCourseIdAndUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;
    Id _courseId = Id.UNSET_ID;
    Calendar _startDate = null;
    Calendar _endDate = null;
    Date _dSysDate = new Date();
    CalendarEntry.Type _type = CalendarEntry.Type.COURSE;
    CalendarEntry.Type type = null;
    long _offsetFromStartOfPeriod = 0l;
    long _offsetFromEndOfPeriod = 0l;


    public LoadByCourseIdAndUserIdQuery(Id courseId, Id userId, Calendar startDate, Calendar endDate)
    {
      _courseId = courseId;
      _userId = userId;
      _startDate = startDate;
      _endDate = endDate;
      if (_startDate != null)
      {
        _startDate.set(Calendar.HOUR_OF_DAY, _startDate.getActualMinimum(Calendar.HOUR_OF_DAY));
        _startDate.set(Calendar.MINUTE, _startDate.getActualMinimum(Calendar.MINUTE));
      }
      if (_endDate != null)
      {
        _endDate.set(Calendar.HOUR_OF_DAY, _endDate.getActualMaximum(Calendar.HOUR_OF_DAY));
        _endDate.set(Calendar.MINUTE, _endDate.getActualMaximum(Calendar.MINUTE));
      }
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CalendarEntryDbMap.MAP, "c");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      /**
       * Select calendar items of the given course that have a global type, are the user's
       * personal ones, or are course items of a course the user is enrolled in.
       */
      StringBuffer sql = new StringBuffer();
      // Non-Oracle databases use an ANSI LEFT JOIN, while Oracle uses an outer comma join. Only the
      // user's own membership row is joined, so each entry appears once; course entries need that row.
      if (true != _bbDatabase.isOracle())
      {
        sql.append("select " + CalendarEntryDbMap.MAP.getSelectColumnListSql("c"));
        sql.append(" from " + CalendarEntryDbMap.MAP.getTableName() + " c ");
        sql.append(" LEFT JOIN " +CourseMembershipDbMap.MAP.getTableName()+" cu");
        sql.append(" ON c.crsmain_pk1 = cu.crsmain_pk1 AND cu.users_pk1 = ? ");
        sql.append(" WHERE ( ");
        //INSTITUTION
        sql.append(" c.event_type = ? OR ");
        //PERSONAL
        sql.append(" ( c.event_type = ? AND c.users_pk1  = ? ) OR ");
        //COURSE
        sql.append(" ( c.event_type = ? AND cu.users_pk1 IS NOT NULL ) ");
        sql.append("       )");
        sql.append(" AND c.crsmain_pk1 = ? ");
      }
      else
      {
        sql.append("select " + CalendarEntryDbMap.MAP.getSelectColumnListSql("c"));
        sql.append(" from " +  CalendarEntryDbMap.MAP.getTableName() + " c, " + CourseMembershipDbMap.MAP.getTableName()  +  " cu ");
        sql.append(" where c.crsmain_pk1 = cu.crsmain_pk1(+) and cu.users_pk1(+) = ? ");
        sql.append(" and ( c.event_type = ? OR  ( c.event_type = ? AND c.users_pk1  = ? ) OR  ( c.event_type = ? AND cu.users_pk1 IS NOT NULL ) ) ");
        sql.append(" and c.crsmain_pk1=? ");
      }

      // Each given bound adds its own overlap condition: the start date bounds end_date and the
      // end date bounds start_date.
      if(_startDate != null)
      {
         sql.append(" and c.end_date >= ? ");
      }
      if( _endDate != null )
         sql.append(" and c.start_date <= ? ");
      sql.append(" order by ");

      sql.append(" c.start_date, c.subject");

      PreparedStatement stmt = con.prepareStatement(sql.toString());


      //set Institution
      CalendarEntryDbMap.MAP.getMapping("Type").marshall(getContainer(), stmt, 2, CalendarEntry.Type.INSTITUTION);

      // set Personal
      CalendarEntryDbMap.MAP.getMapping("Type").marshall(getContainer(), stmt, 3, CalendarEntry.Type.PERSONAL);

      // The user id is checked here, after the statement has already been prepared.
      _userId.assertIsSet();
      Bb5Util.setId(stmt, 4, _userId);

      // This is bound out of order, but it belongs at position 6, the c.crsmain_pk1 placeholder.
      Bb5Util.setId(stmt, 6, _courseId);

      // Course
      CalendarEntryDbMap.MAP.getMapping("Type").marshall(getContainer(), stmt, 5, CalendarEntry.Type.COURSE);
      Bb5Util.setId(stmt, 1, _userId);


      int datePos = 7;
      if(_startDate != null)
      {
         DbUtil.setCalendar(stmt, datePos++, _startDate);
      }
      if( _endDate != null )
         DbUtil.setCalendar(stmt, datePos++, _endDate);

      return stmt;
    }
  }

}

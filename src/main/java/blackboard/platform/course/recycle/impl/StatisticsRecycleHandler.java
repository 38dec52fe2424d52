/*
 * Deletes the course's activity_accumulator rows whose event type is COURSE_ACCESS or
 * CONTENT_ACCESS, using one parameterized DELETE. Rows of other event types for the course are
 * kept.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Recycles Statistics.
 *
 */
public class StatisticsRecycleHandler extends AbstractRecycleHandler
{
  private static final String DELETE_SQL = "DELETE FROM activity_accumulator WHERE course_pk1 = ? "
      + "AND event_type in ('COURSE_ACCESS', 'CONTENT_ACCESS')";

  public StatisticsRecycleHandler(Course course)
  {
    super(course);
  }

  public void execute()
  {
    try
    {
      // The anonymous ModificationQuery only supplies the prepared statement; it is run through
      // runDbQuery.
      _persistenceManager.runDbQuery(new ModificationQuery()
      {
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
          PreparedStatement stmt = con.prepareStatement(DELETE_SQL);
          // Index 1 is the only placeholder in DELETE_SQL, the course_pk1 filter.
          Bb5Util.setId(stmt, 1, _course.getId());
          return stmt;
        }
      });
    }
    catch(PersistenceException pe)
    {
      throw new PersistenceRuntimeException(pe);
    }
  }
}

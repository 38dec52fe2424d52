package blackboard.persist.impl.external;

import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.security.CourseRole;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs external select queries whose rows have a known shape and reads their results.
 */
public class ExternalQueryPatterns
{
  /**
   * Runs the query and returns the number in the first column of its first row, or the default
   * when it returns no row.
   */
  public static long getFirstLong(SelectQuery query, long defaultValue)
  {
    query.setRowHandler(new RowHandler()
    {
      public Object processRow(SelectQuery q, ResultSet rst) throws SQLException
      {
        return rst.getLong(1);
      }
    });
    run(query);
    Object result = query.getResult();
    return (result == null) ? defaultValue : ((Long) result).longValue();
  }

  /**
   * Runs a query that selects a course role identifier and a count per group, and returns the
   * counts by role.
   */
  public static List<CourseMembership.CourseMembershipCount> getSelectCountGroupBy(SelectQuery query)
  {
    query.setRowHandler(new RowHandler()
    {
      public Object processRow(SelectQuery q, ResultSet rst) throws SQLException
      {
        return new CourseMembership.CourseMembershipCount(CourseRole.Ident.fromIdentifier(rst.getString(1)),
                                                          rst.getLong(2));
      }
    });
    run(query);
    List<CourseMembership.CourseMembershipCount> counts = new ArrayList<CourseMembership.CourseMembershipCount>();
    for (Object count : query.getResults())
    {
      counts.add((CourseMembership.CourseMembershipCount) count);
    }
    return counts;
  }

  private static void run(SelectQuery query)
  {
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
}

/*
 * Loads per-user review progress for one course in two queries that must run in this order. The
 * first counts the course's reviewable content items. The second groups review records by user and
 * counts how many of those items each user has reviewed. Each row becomes an AggregateReviewStatus
 * that carries the user's reviewed count together with the course-wide reviewable total from the
 * first query, so a caller can compare the two.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.AggregateReviewStatus;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.AggregateReviewStatusDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class AggregateReviewStatusDbLoaderImpl extends NewBaseDbLoader<AggregateReviewStatus> implements AggregateReviewStatusDbLoader
{
  public List<AggregateReviewStatus> loadByCourseId(Id courseId) throws PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  public List<AggregateReviewStatus> loadByCourseId(Id courseId, Connection con) throws PersistenceException
  {
    LoadReviewableCountByCourseIdQuery reviewableQuery = new LoadReviewableCountByCourseIdQuery(courseId);

    // This must finish before the second query is built, because that query copies the count into
    // every row; if no row is processed, the count stays at -1.
    _pm.runDbQuery(reviewableQuery, con);

    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId, reviewableQuery.getReviewableCount());
    // The result has one entry per user who has at least one review record for a reviewable item
    // in the course; users with no such records do not appear.
    return super.loadList(query, con);
  }

  /////////////////////////////////////////////////////////////////////////////
  // Query class
  /////////////////////////////////////////////////////////////////////////////

  private static class LoadByCourseIdQuery extends SelectQuery
  {
	Id _courseId;
	int _reviewableCount;
	
    private LoadByCourseIdQuery(Id courseId, int reviewableCount)
    {
      _courseId = courseId;
      _reviewableCount = reviewableCount;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Create query string
      StringBuffer sql = new StringBuffer();
      
      // Oracle gets an implicit join, other databases an explicit INNER JOIN
      if (_bbDatabase.isOracle())
      {
		// Joins each reviewable item in the course to its review records and counts them per user.
		// Example: if the course has 3 reviewable items and a user reviewed 2, that user's
		// reviewed_count is 2.
		sql.append("SELECT ccr.users_pk1 AS users_pk1, COUNT(ccr.users_pk1) AS reviewed_count ");
		sql.append("FROM course_contents cc, course_contents_reviewed ccr ");
		sql.append("WHERE cc.crsmain_pk1=? and cc.reviewable_ind='Y' ");
		sql.append("      and cc.pk1=ccr.course_contents_pk1 ");
		sql.append("GROUP BY ccr.users_pk1");
      }
      else 
      {
    	// Same result as the Oracle form, written with ANSI join syntax.
    	sql.append("SELECT ccr.users_pk1 AS users_pk1, COUNT(ccr.users_pk1) AS reviewed_count ");
    	sql.append("FROM course_contents cc INNER JOIN course_contents_reviewed ccr ");
    	sql.append("     ON cc.pk1 = ccr.course_contents_pk1 ");
    	sql.append("WHERE cc.crsmain_pk1=? and cc.reviewable_ind='Y' ");
    	sql.append("GROUP BY ccr.users_pk1");
      }

      PreparedStatement stmt= con.prepareStatement(sql.toString());
      // Binds the course id to the only placeholder.
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }
    
    protected void processRow(ResultSet rst) throws SQLException
    {
      AggregateReviewStatus ars = new AggregateReviewStatus();
      ars.getBbAttributes().setInteger("ReviewedCount", DbUtil.getInteger(rst, "reviewed_count"));
      ars.getBbAttributes().setId("UserId", Bb5Util.unmarshallId(rst, "users_pk1", User.DATA_TYPE, getContainer()));
      // Every row gets the same total from the first query, so the example user ends up with
      // ReviewedCount 2 and ReviewableCount 3.
      ars.getBbAttributes().setInteger("ReviewableCount", _reviewableCount);
      ars.getBbAttributes().setId("CourseId", _courseId);
 
      addResult(ars);
    }
  }

  private static class LoadReviewableCountByCourseIdQuery extends SelectQuery
  {
	Id _courseId;
	int _reviewableCount;
	
    private LoadReviewableCountByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
      // -1 marks a count that has not been loaded yet, and getReviewableCount returns it until
      // processRow runs.
      _reviewableCount = -1;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Create query string
      StringBuffer sql = new StringBuffer();
      sql.append("select count(pk1) reviewable_count ");
      sql.append("from course_contents  ");
      sql.append("where crsmain_pk1=? and reviewable_ind='Y'");

      PreparedStatement stmt= con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }
    
    protected void processRow(ResultSet rst) throws SQLException
    {
      // The count is kept in a field so the outer loader can read it through getReviewableCount
      // after runDbQuery returns.
      _reviewableCount = DbUtil.getInteger(rst, "reviewable_count");
      addResult(_reviewableCount);
    }
    
    protected int getReviewableCount()
    {
      return _reviewableCount;
    }
  }
}

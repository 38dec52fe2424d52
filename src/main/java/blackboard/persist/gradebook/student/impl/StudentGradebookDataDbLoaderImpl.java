/*
 * Loads a course member's gradebook data with hand-written SQL, using one inner query class per
 * result kind; each class builds its SQL, binds the membership and course ids, and hands the rows
 * to an unmarshaller driven by a DbBbObjectMap. loadItems returns every non-calculated gradebook
 * column of the course in position order, joined to that member's grade and one chosen attempt.
 * loadTotal and loadWeightedTotal first load the course's OutcomeDefinition of the matching
 * calculation type. When that definition ignores unscored attempts, they try the running query and
 * fall back to the plain query on KeyNotFoundException; otherwise they go straight to the plain
 * query. Database function calls get a dbo. prefix only on SQL Server.
 */
package blackboard.persist.gradebook.student.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.student.StudentGradebookData;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.impl.OutcomeDefinitionDbMap;
import blackboard.persist.gradebook.student.StudentGradebookDataDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbBbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Each public method builds a fresh query object per call, so query instances carry no state
 * between calls. getFunctionPrefix reads this loader's database, which is why only the non-static
 * query classes call it.
 */
public class StudentGradebookDataDbLoaderImpl extends NewBaseDbLoader<StudentGradebookData>
		implements StudentGradebookDataDbLoader
{
	////////////////
	// LOAD ITEMS //
	////////////////

	private abstract static class BaseLoadStudentGradebookDataQuery
			extends UnmarshallSelectQuery
	{
		/**
		 * The two ids are bound into the SQL by each subclass's prepareStatement. _map is fixed by
		 * the subclass constructor: GRADE_MAP for items, TOTAL_MAP or WEIGHTED_TOTAL_MAP for
		 * totals.
		 */
		protected final Id _courseMembershipId;
		protected final Id _courseId;
		protected final DbBbObjectMap _map;

		BaseLoadStudentGradebookDataQuery(Id courseMembershipId, Id courseId, DbBbObjectMap map)
		{
			_courseMembershipId = courseMembershipId;
			_courseId = courseId;
			_map = map;
		}

		/**
		 * Each subclass returns the complete statement text, and its prepareStatement must bind
		 * the ? placeholders in the order they appear in that text.
		 */
		protected abstract String getSql();

		/**
		 * Final, so every subclass unmarshals with the map it passed to the constructor; a new
		 * unmarshaller is built on each call.
		 */
		@Override
		protected final DbUnmarshaller createUnmarshaller()
		{
			return new DbBbObjectMapUnmarshaller(_map);
		}
	}

	/**
	 * Returns one element per gradebook_main row of the course with calculated_ind 'N', whether or
	 * not the member has a grade for it; items without a grade come back with null grade and
	 * attempt columns.
	 */
	@Override
	public List<StudentGradebookData> loadItems(Id courseMembershipId, Id courseId)
			throws PersistenceException
	{
		LoadItemsQuery query = new LoadItemsQuery(courseMembershipId, courseId);

		return loadList(query, null);
	}

	/**
	 * Static, so it cannot reach the loader's getFunctionPrefix and makes the SQL Server test
	 * inline in getSql instead.
	 */
	private static class LoadItemsQuery extends BaseLoadStudentGradebookDataQuery
	{
		public LoadItemsQuery(Id courseMembershipId, Id courseId)
		{
			super(courseMembershipId, courseId, StudentGradebookDataDbMap.GRADE_MAP);
		}

		/**
		 * The member filter sits in the ON clause of the gradebook_grade join rather than in
		 * WHERE, so items the member has no grade for still yield a row; moving it to WHERE would
		 * drop them. The attempt join picks a single attempt by aggregation_model: 1 last, 2
		 * highest, 3 lowest, 4 first, and any other value (including 5 or null) the last attempt.
		 */
		@Override
		protected final String getSql()
		{
			// position is selected in the inner query only so the outer ORDER BY can use it.
			// gm.pk1 comes out twice: as outcome_definition_pk for the map, and as
			// gradebook_main_pk1 for get_gb_average. Only SQL Server calls that function with the
			// dbo. prefix.
			return new StringBuilder()
					.append("SELECT   title,   due_date,   crsmain_pk1,   course_contents_pk1,   possible,   weight,   ")
					.append("gradebook_translator_pk1,   score_provider_handle,   ext_atmpt_handler_url,   visible_ind,   ")
					.append("aggregation_model,   attempt_date,   score,   grade,   status,   instructor_comments,   ")
					.append("comment_public_ind,   manual_grade,   manual_score,   gradebook_status,   average_score,   ")
					.append("allow_multiple,   gradebook_grade_pk1,   attempt_pk1,   qti_result_data_pk1,   ")
					.append("pk1 outcome_definition_pk, ").append(_bbDatabase.isSqlServer() ? "dbo." : "")
					.append("get_gb_average(gradebook_main_pk1) class_average ").append("FROM ")
					.append("  ( SELECT ").append("      gm.title, ").append("      gm.due_date, ")
					.append("      gm.crsmain_pk1, ").append("      gm.course_contents_pk1, ")
					.append("      gm.possible, ").append("      gm.weight, ")
					.append("      gm.gradebook_translator_pk1, ")
					.append("      gm.score_provider_handle, ")
					.append("      gm.ext_atmpt_handler_url, ")
					.append("      gm.visible_ind, ").append("      gm.position, ")
					.append("      gm.aggregation_model, ").append("      a.attempt_date, ")
					.append("      a.score, ").append("      a.grade, ").append("      a.status, ")
					.append("      a.instructor_comments, ").append("      a.comment_public_ind, ")
					.append("      gg.manual_grade, ").append("      gg.manual_score, ")
					.append("      gg.status gradebook_status, ").append("      gg.average_score, ")
					.append("      sp.allow_multiple, ").append("      gg.pk1 gradebook_grade_pk1, ")
					.append("      a.pk1 attempt_pk1, ").append("      a.qti_result_data_pk1, ")
					.append("      gm.pk1,")
					.append("      gm.pk1 gradebook_main_pk1 ").append("    FROM ")
					.append("    gradebook_main gm ").append("  LEFT JOIN score_provider sp ")
					.append("    ON sp.handle = gm.score_provider_handle ")
					.append("  LEFT JOIN gradebook_grade gg ")
					.append("    ON gm.pk1 = gg.gradebook_main_pk1 ")
					.append("    AND gg.course_users_pk1 = ? ").append("  LEFT JOIN attempt a ")
					.append("    ON gg.pk1 = a.gradebook_grade_pk1 ").append("    AND a.pk1 = ")
					.append("        case gm.aggregation_model")
					.append("            when 1 then last_attempt_pk1 ")
					.append("            when 2 then highest_attempt_pk1 ")
					.append("            when 3 then lowest_attempt_pk1 ")
					.append("            when 4 then first_attempt_pk1 ")
					.append("            else last_attempt_pk1 ").append("        end ")
					.append("WHERE gm.crsmain_pk1 = ? ").append("AND gm.calculated_ind = 'N' ")
					.append("  ) results ").append("ORDER BY ").append("position")
					.toString();
		}

		/**
		 * Placeholder 1 is course_users_pk1 in the gradebook_grade join and placeholder 2 is
		 * crsmain_pk1 in WHERE, matching their order in the SQL text. Swapping the two setId calls
		 * would compare each id against the wrong column.
		 */
		@Override
		protected final Statement prepareStatement(Connection con) throws SQLException
		{
			PreparedStatement stmt = con.prepareStatement(getSql());
			
			Bb5Util.setId(stmt, 1, _courseMembershipId);
			Bb5Util.setId(stmt, 2, _courseId);

			return stmt;
		}
	}

	/////////////////
	// LOAD TOTALS //
	/////////////////

	@Override
	public StudentGradebookData loadTotal(Id courseMembershipId, Id courseId)
			throws PersistenceException
	{
		/*
		 * See if the outcome definition allows for ignoring the null/unscored attempts.
		 */
		SimpleSelectQuery ignoreNullAttemptsQuery = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
		// These are property names from OutcomeDefinitionDbMap, so the lookup selects the course's
		// definition whose calculation type is TOTAL.
		ignoreNullAttemptsQuery.addWhere("calculationType", OutcomeDefinition.CalculationType.TOTAL);
		ignoreNullAttemptsQuery.addWhere("courseId", courseId);
		
		QueryLoader qLoader = new QueryLoader();
		OutcomeDefinition outcomeDef = (OutcomeDefinition)qLoader.loadObject(this, ignoreNullAttemptsQuery, null);

		StudentGradebookData totalGradebookData = null;

		// Example: if the TOTAL definition ignores unscored attempts, an unattempted 20-point item
		// adds nothing to possible; otherwise that item still adds 20.
		if (outcomeDef.isIgnoreUnscoredAttempts())
		{
			try
			{
				LoadRunningTotalQuery runningTotalQuery = new LoadRunningTotalQuery(courseMembershipId, courseId);
				// A KeyNotFoundException here leads to the plain total below; this happens, for
				// example, when the running query's WHERE leaves no row. Any other
				// PersistenceException propagates to the caller.
				totalGradebookData = loadObject(runningTotalQuery, null);
			}
			catch (KeyNotFoundException e)
			{
				/*
				 * No running total row was found, so fall back to the plain total.
				 */
				LoadTotalQuery totalQuery = new LoadTotalQuery(courseMembershipId, courseId);
				totalGradebookData = loadObject(totalQuery, null);
			}

		}
		else
		{
			LoadTotalQuery totalQuery = new LoadTotalQuery(courseMembershipId, courseId);
			totalGradebookData = loadObject(totalQuery, null);
		}

		return totalGradebookData;
	}

	/**
	 * Does not extend BaseLoadStudentGradebookDataQuery, but holds the same three fields and
	 * builds the same kind of unmarshaller, always over TOTAL_MAP.
	 */
	private class LoadTotalQuery extends UnmarshallSelectQuery
	{
		private final Id _courseMembershipId;
		private final Id _courseId;
		private final DbBbObjectMap _map;

		public LoadTotalQuery(Id courseMembershipId, Id courseId)
		{
			_courseMembershipId = courseMembershipId;
			_courseId = courseId;
			_map = StudentGradebookDataDbMap.TOTAL_MAP;
		}

		/**
		 * Produces one row per gradebook_main row of the course with calculated_ind 'T', grouped
		 * on its title, course, translator and visibility. possible sums the points of every
		 * scorable, non-calculated item, graded or not. score takes manual_score where a manual
		 * grade exists, else the chosen attempt's score, and SUM skips nulls. Example: items of 10
		 * and 20 points, the first manually scored 8 and the second never attempted, give possible
		 * 30 and score 8.
		 */
		protected final String getSql()
		{
			String sql = "SELECT   title,   crsmain_pk1,   gradebook_translator_pk1,   visible_ind,"
					+ "   possible,   score FROM   ( SELECT       tgm.title,       tgm.crsmain_pk1,"
					+ "       tgm.gradebook_translator_pk1,       tgm.visible_ind,       "
					+ "sum(gm.possible) possible,       sum(case when gg.manual_grade is not null "
					+ "then gg.manual_score else a.score end) score     FROM   gradebook_main tgm   "
					+ "LEFT JOIN gradebook_main gm     ON tgm.crsmain_pk1 = gm.crsmain_pk1     AND "
					+ "gm.calculated_ind = 'N'     AND gm.scorable_ind = 'Y'   LEFT JOIN gradebook_"
					+ "grade gg     ON gm.pk1 = gg.gradebook_main_pk1     AND gg.course_users_pk1 = ?"
					+ "   LEFT JOIN attempt a     ON gg.pk1 = a.gradebook_grade_pk1     AND a.pk1 = "
					+ "        case gm.aggregation_model            when 1 then last_attempt_pk1      "
					+ "       when 2 then highest_attempt_pk1             when 3 then lowest_attempt"
					+ "_pk1             when 4 then first_attempt_pk1             else last_attempt_"
					+ "pk1         end WHERE   tgm.calculated_ind = 'T'   AND tgm.crsmain_pk1 = ? "
					+ "GROUP BY   tgm.title,   tgm.crsmain_pk1,   tgm.gradebook_translator_pk1,   "
					+ "tgm.visible_ind   ) results";
			return sql;
		}

		@Override
		protected final Statement prepareStatement(Connection con) throws SQLException
		{
			PreparedStatement stmt = con.prepareStatement(getSql());
			
			Bb5Util.setId(stmt, 1, _courseMembershipId);
			Bb5Util.setId(stmt, 2, _courseId);

			return stmt;
		}

		@Override
		protected final DbUnmarshaller createUnmarshaller()
		{
			return new DbBbObjectMapUnmarshaller(_map);
		}
	}

	/**
	 * Loads the total counting only graded, scored attempts toward the possible points.
	 */
	private class LoadRunningTotalQuery extends BaseLoadStudentGradebookDataQuery
	{
		/**
		 * Reuses the base class, so compared with LoadTotalQuery only the SQL differs, while the
		 * result fills the same TOTAL_MAP shape.
		 */
		public LoadRunningTotalQuery(Id courseMembershipId, Id courseId)
		{
			super(courseMembershipId, courseId, StudentGradebookDataDbMap.TOTAL_MAP);
		}

		/**
		 * For each item, possible and score count only in three cases: a manual grade exists;
		 * aggregation_model is 5, in which case score comes from average_score; or the chosen
		 * attempt has a score and a status other than 3 or 6. Otherwise both add 0. WHERE drops
		 * rows whose chosen attempt has grade '!', so those items count in neither sum. Example,
		 * all items with aggregation_model 1: a 10-point item manually scored 8, a 20-point item
		 * whose attempt has status 3, and an unattempted 5-point item give possible 10 and score
		 * 8.
		 */
		protected final String getSql()
		{
			String sql = "SELECT   title,   crsmain_pk1,   gradebook_translator_pk1,   visible_ind,   possible,   score "
					+ "FROM   ( SELECT       tgm.title,       tgm.crsmain_pk1,       tgm.gradebook_translator_pk1,       "
					+ "tgm.visible_ind,       sum(case when gg.manual_grade is not null then gm.possible "
					+ "         when gm.aggregation_model=5 then gm.possible"
					+ "\t\t\t when (a.score is NOT NULL AND a.status NOT IN (3,6)) then gm.possible ELSE 0 end) possible,       "
					+ "sum(case when gg.manual_grade is not null then gg.manual_score      "
					+ "when gm.aggregation_model=5 then gg.average_score      "
					+ "when (a.score IS NOT NULL AND a.status NOT IN (3,6)) then a.score ELSE 0 end) score     FROM   gradebook_main tgm   LEFT JOIN gradebook_main gm     "
					+ "ON tgm.crsmain_pk1 = gm.crsmain_pk1     AND gm.calculated_ind = 'N'     AND gm.scorable_ind = 'Y'   LEFT JOIN gradebook_grade gg     "
					+ "ON gm.pk1 = gg.gradebook_main_pk1     AND gg.course_users_pk1 = ?   LEFT JOIN attempt a     ON a.gradebook_grade_pk1 = gg.pk1       AND a.pk1 = "
					+ "        case gm.aggregation_model            when 1 then last_attempt_pk1             when 2 then highest_attempt_pk1             when 3 then lowest_attempt_pk1             when 4 then first_attempt_pk1         "
					+ "    else last_attempt_pk1         end WHERE   tgm.calculated_ind = 'T'   AND tgm.crsmain_pk1 = ? "
					+ "  AND (a.grade != '!'  OR a.grade IS NULL ) GROUP BY   tgm.title,   tgm.crsmain_pk1,   tgm.gradebook_translator_pk1,   tgm.visible_ind   ) results";

			return sql;
		}

		@Override
		protected final Statement prepareStatement(Connection con) throws SQLException
		{
			PreparedStatement stmt = con.prepareStatement(getSql());
			
			Bb5Util.setId(stmt, 1, _courseMembershipId);
			Bb5Util.setId(stmt, 2, _courseId);

			return stmt;
		}
	}

	/////////////////////////
	// LOAD WEIGHTED TOTAL //
	/////////////////////////

	@Override
	public StudentGradebookData loadWeightedTotal(Id courseMembershipId, Id courseId)
			throws PersistenceException
	{
		/*
		 * See if the outcome definition allows for ignoring the null/unscored attempts.
		 */
		SimpleSelectQuery ignoreNullAttemptsQuery = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
		// Looks up the WEIGHTED_TOTAL definition separately, so a course's ignore-unscored setting
		// can differ between its total and its weighted total.
		ignoreNullAttemptsQuery.addWhere("calculationType", OutcomeDefinition.CalculationType.WEIGHTED_TOTAL);
		ignoreNullAttemptsQuery.addWhere("courseId", courseId);
		
		QueryLoader qLoader = new QueryLoader();
		OutcomeDefinition outcomeDef = (OutcomeDefinition)qLoader.loadObject(this, ignoreNullAttemptsQuery, null);

		StudentGradebookData weightedTotal = null;
		
		// Makes the same choice as loadTotal: the running weighted query first when unscored
		// attempts are ignored; the plain weighted query otherwise, or when the running one throws
		// KeyNotFoundException.
		if (outcomeDef.isIgnoreUnscoredAttempts())
		{
			try
			{
				LoadRunningWeightedTotalQuery runningWeightedTotalQuery = new LoadRunningWeightedTotalQuery(courseMembershipId, courseId);
				weightedTotal = loadObject(runningWeightedTotalQuery, null);
			}
			catch (KeyNotFoundException e)
			{
				/*
				 * No running weighted total row was found, so fall back to the plain weighted total.
				 */
				LoadWeightedTotalQuery weightedTotalQuery = new LoadWeightedTotalQuery(courseMembershipId, courseId);
				weightedTotal = loadObject(weightedTotalQuery, null);
			}

		}
		else
		{
			LoadWeightedTotalQuery weightedTotalQuery = new LoadWeightedTotalQuery(courseMembershipId, courseId);
			weightedTotal = loadObject(weightedTotalQuery, null);
		}

		return weightedTotal;
	}

	private class LoadWeightedTotalQuery extends BaseLoadStudentGradebookDataQuery
	{
		LoadWeightedTotalQuery(Id courseMembershipId, Id courseId)
		{
			super(courseMembershipId, courseId, StudentGradebookDataDbMap.WEIGHTED_TOTAL_MAP);
		}

		/**
		 * Produces one row per gradebook_main row with calculated_ind 'W'. possible is the sum of
		 * the items' weights, not their points. Each item adds get_safe_quotient of its effective
		 * score and its possible points, times its weight; the effective score is manual_score,
		 * average_score for aggregation_model 5, else the chosen attempt's score. Example: weights
		 * 40 and 60 give possible 100 whether or not either item is graded.
		 */
		protected final String getSql()
		{
			return new StringBuilder().append("SELECT   title,   crsmain_pk1,   ")
					.append("gradebook_translator_pk1,   visible_ind,   possible,   score FROM   ( SELECT   ")
					.append("    wtgm.title,       wtgm.crsmain_pk1,       wtgm.gradebook_translator_pk1,  ")
					.append("     wtgm.visible_ind,       sum(gm.weight) possible,       sum(")
					.append(getFunctionPrefix())
					.append("get_safe_quotient((case when gg.manual_grade is not null then gg.manual_score")
					.append("      when gm.aggregation_model=5 then gg.average_score")
					.append("      else a.score end), gm.possible) * gm.weight) score ")
					.append("    FROM ").append("  gradebook_main wtgm ")
					.append("  LEFT JOIN gradebook_main gm ")
					.append("    ON wtgm.crsmain_pk1 = gm.crsmain_pk1 ")
					.append("    AND gm.calculated_ind = 'N' ")
					.append("    AND gm.scorable_ind = 'Y' ")
					.append("  LEFT JOIN gradebook_grade gg ")
					.append("    ON gm.pk1 = gg.gradebook_main_pk1 ")
					.append("    AND gg.course_users_pk1 = ? ")
					.append("  LEFT JOIN attempt a ")
					.append("    ON gg.pk1 = a.gradebook_grade_pk1 ").append("    AND a.pk1 = ")
					.append("        case gm.aggregation_model")
					.append("            when 1 then last_attempt_pk1 ")
					.append("            when 2 then highest_attempt_pk1 ")
					.append("            when 3 then lowest_attempt_pk1 ")
					.append("            when 4 then first_attempt_pk1 ")
					.append("            else last_attempt_pk1 ").append("        end ")
					.append("WHERE ").append("  wtgm.calculated_ind = 'W' ")
					.append("  AND wtgm.crsmain_pk1 = ? ").append("GROUP BY ")
					.append("  wtgm.title, ").append("  wtgm.crsmain_pk1, ")
					.append("  wtgm.gradebook_translator_pk1, ").append("  wtgm.visible_ind ")
					.append("  ) results ").toString();
		}

		@Override
		protected final Statement prepareStatement(Connection con) throws SQLException
		{
			PreparedStatement stmt = con.prepareStatement(getSql());
			
			Bb5Util.setId(stmt, 1, _courseMembershipId);
			Bb5Util.setId(stmt, 2, _courseId);
			
			return stmt;
		}
	}

	/**
	 * Loads the weighted total counting only graded, scored attempts; the possible
	 * value comes from the get_running_possible database function.
	 */
	private class LoadRunningWeightedTotalQuery extends BaseLoadStudentGradebookDataQuery
	{
		LoadRunningWeightedTotalQuery(Id courseMembershipId, Id courseId)
		{
			super(courseMembershipId, courseId, StudentGradebookDataDbMap.WEIGHTED_TOTAL_MAP);
		}

		/**
		 * possible is not summed here; it comes from get_running_possible(course, member),
		 * evaluated for each output row. An attempt with no score or with status 3 or 6 counts as
		 * 0 in the score, and WHERE drops items whose chosen attempt has grade '!'. The function
		 * arguments appear in the text before the join placeholders, which fixes the binding order
		 * in prepareStatement.
		 */
		protected final String getSql()
		{
			String sql = "SELECT   title,   crsmain_pk1,   gradebook_translator_pk1,   visible_ind,"
					+ "   possible,   score FROM   ( SELECT       wtgm.title,       wtgm.crsmain_pk1,"
					+ "       wtgm.gradebook_translator_pk1,       wtgm.visible_ind, "
					+ getFunctionPrefix()
					+ "get_running_possible(?,?) possible, "
					+ "      sum("
					+ getFunctionPrefix()
					+ "get_safe_quotient((case when gg.manual_grade is not null then gg.manual_score"
					+ "      when gm.aggregation_model=5 then gg.average_score"
					+ "\t\t when (a.SCORE IS NOT NULL AND a.status NOT IN (3,6)) then a.score "
					+ "      ELSE "
					+ "      0  "
					+ "      END) , gm.possible) * (gm.weight)) score "
					+ "    FROM "
					+ "  gradebook_main wtgm "
					+ "  LEFT JOIN gradebook_main gm "
					+ "    ON wtgm.crsmain_pk1 = gm.crsmain_pk1 "
					+ "    AND gm.calculated_ind = 'N' "
					+ "    AND gm.scorable_ind = 'Y' "
					+ "  LEFT JOIN gradebook_grade gg "
					+ "    ON gm.pk1 = gg.gradebook_main_pk1 "
					+ "    AND gg.course_users_pk1 = ? "
					+ "  LEFT JOIN attempt a "
					+ "    ON a.gradebook_grade_pk1 = gg.pk1   "
					+ "    AND a.pk1 = "
					+ "        case gm.aggregation_model"
					+ "            when 1 then last_attempt_pk1 "
					+ "            when 2 then highest_attempt_pk1 "
					+ "            when 3 then lowest_attempt_pk1 "
					+ "            when 4 then first_attempt_pk1 "
					+ "            else last_attempt_pk1 "
					+ "        end "
					+ "WHERE "
					+ "  wtgm.calculated_ind = 'W' "
					+ "  AND wtgm.crsmain_pk1 = ? "
					+ "  AND (a.grade != '!'  OR a.grade IS NULL ) "
					+ " GROUP BY "
					+ "  wtgm.title, "
					+ "  wtgm.crsmain_pk1, "
					+ "  wtgm.gradebook_translator_pk1, "
					+ "  wtgm.visible_ind "
					+ "  ) results ";

			return sql;
		}

		/**
		 * There are four placeholders, in text order: get_running_possible's course and member
		 * arguments, the member in the gradebook_grade join, then the course in WHERE. Unlike the
		 * other queries, the course id is bound first, so reordering these calls would swap the
		 * function's arguments.
		 */
		@Override
		protected final Statement prepareStatement(Connection con) throws SQLException
		{
			PreparedStatement stmt = con.prepareStatement(getSql());
			
			Bb5Util.setId(stmt, 1, _courseId);
			Bb5Util.setId(stmt, 2, _courseMembershipId);
			Bb5Util.setId(stmt, 3, _courseMembershipId);
			Bb5Util.setId(stmt, 4, _courseId);
			
			return stmt;
		}
	}

	/**
	 * Qualifies get_safe_quotient and get_running_possible for the inner total queries: on SQL
	 * Server they are called through the dbo schema, elsewhere without a prefix.
	 */
	private String getFunctionPrefix()
	{
		if (_bbDatabase.isSqlServer())
		{
			return "dbo.";
		}
		return "";
	}
}

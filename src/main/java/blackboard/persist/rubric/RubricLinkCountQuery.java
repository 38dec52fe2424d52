package blackboard.persist.rubric;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.persist.rubric.impl.RubricLinkMappingFactory;
import blackboard.persist.rubric.impl.RubricMappingFactory;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Query class used to return the integer value of the number of records in the internal table
 * that represent a link between an entity and a rubric.
 *
 * Use this class to query if the rubric is currently being used elsewhere in the system (by other
 * entities).
 *
 */
public class RubricLinkCountQuery
{
	/**
	 * Alias for the table mapping holding the Rubric Link info.
	 */
	public static final String RUBRIC_LINK = "l";

	/**
	 * Alias for the table mapping holding the Rubric info.
	 */
	public static final String RUBRIC = "r";

	/**
	 * The name of the integer value returned by the query.
	 */
	private static final String RUBRIC_LINK_COUNT = "rubric_link_count";

	/**
	 * The select query that was created internally by this class to handle the request.
	 */
	private SelectQuery _query;

	/**
	 * Get the underlying query that this class has been redirecting all the method calls to.
	 * @return SelectQuery
	 */
	public SelectQuery getQuery()
	{
		// Null until setRubricId or setWorkContextId has been called; callers must pick one of the
		// two before using the query.
		return _query;
	}

	/**
	 * Set the id of the rubric the query should be searching on.
	 *
	 * @param rubricId
	 * @throws IllegalArgumentException If a query has already been set. You can only set one query.
	 */
	public void setRubricId(Id rubricId)
	{
		// Only one restriction may be chosen per instance, so a second call to either setter
		// throws instead of replacing the first query.
		if(_query == null)
		{
			_query = new SearchByRubricIdQuery(rubricId);
		}
		else
		{
			throw new IllegalArgumentException("Query is already set.");
		}
	}

	/**
	 * Set the id of the work context the query should be search on.
	 *
	 * @param workContextId
	 * @throws IllegalArgumentException if there is already a query set
	 */
	public void setWorkContextId(Id workContextId)
	{
		// Shares the one-query guard with setRubricId; calling both setters on one instance always
		// fails on the second call.
		if(_query == null)
		{
			_query = new SearchByWorkContextIdQuery(workContextId);
		}
		else
		{
			throw new IllegalArgumentException("Query is already set.");
		}
	}

	/**
	 * Criteria are always built against the rubric alias, so the search field names must be rubric
	 * columns, not link columns.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void addCriteria(SearchField field, SearchOperator operator, Object value)
	{
		// Throws NullPointerException if neither setRubricId nor setWorkContextId was called
		// first, since _query is still null.
		Criteria c = _query.getCriteria();
		SearchUtil.addCriteria(c, c.createBuilder(RUBRIC), field.getSearchFieldDefinition(), operator, value);
	}

	/**
	 * Enum that describes how to handle a search criteria on the rubric fields.
	 *
	 */
	public enum SearchField
	{
		/**
		 * DELETED is declared as a STRING search field, so the value passed to addCriteria is
		 * matched as a string.
		 */
		DELETED(new SearchUtil.SearchFieldDefinition("deleted", SearchUtil.SearchFieldDefinition.DataType.STRING));

		private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

		private SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
		{
			_searchFieldDefinition = searchFieldDefinition;
		}

		public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
		{
			return _searchFieldDefinition;
		}
	}

	/**
	 * Performs a count using the given work context id.
	 *
	 */
	private class SearchByWorkContextIdQuery extends SelectQuery
	{
		/**
		 * The id if the work context used for restricting the query.
		 */
		private Id _workContextId;

		/**
		 * Create a query object restricting the search to the given work context id.
		 *
		 * @param workContextId
		 */
		public SearchByWorkContextIdQuery(Id workContextId)
		{
			if(workContextId == null || !workContextId.isSet())
			{
				throw new IllegalArgumentException("Invalid work context id passed in to RubricLinkCountQuery.");
			}
			_workContextId = workContextId;

			// Both aliases are registered because the work context count joins the link table to
			// the rubric table.
			DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
			qc.registerMap(RUBRIC, RubricMappingFactory.getMap());
			qc.registerMap(RUBRIC_LINK, RubricLinkMappingFactory.getMap());
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			StringBuilder sb = new StringBuilder();
			// The literal aliases l and r in this SQL must match RUBRIC_LINK and RUBRIC, or the
			// joins and the criteria SQL will not line up.
			sb.append("SELECT COUNT(l.pk1) AS " + RUBRIC_LINK_COUNT);
			sb.append(" FROM " + RubricLinkMappingFactory.getMap().getTableName(RUBRIC_LINK));
			sb.append(" INNER JOIN ");
			sb.append(RubricMappingFactory.getMap().getTableName(RUBRIC));
			sb.append(" ON l.rubric_pk1 = r.pk1 ");
			sb.append(" WHERE r.work_ctx_pk1 = ? ");
			// Criteria SQL is appended after the fixed placeholder, so its parameters are bound
			// after the work context id.
			if(getQuerySupport().containsCriteria())
			{
				sb.append(" AND ");
				sb.append(getQuerySupport().getCriteria().generateSql());
			}

			// Parameter 1 is the work context id; any criteria parameters start at 2, matching
			// their order in the SQL text.
			int bindIndex = 0;
			PreparedStatement stmt = con.prepareStatement(sb.toString());
			bindIndex++;
			Bb5Util.setId(stmt, bindIndex, _workContextId);

			if(getQuerySupport().containsCriteria())
			{
				// The pre-increment hands the criteria the next free index, 2 here.
				getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
			}

			return stmt;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void processRow(ResultSet rst) throws SQLException
		{
			// COUNT always yields a single row, so this runs once and records a count of 0 when
			// nothing matches.
			int count = rst.getInt(RUBRIC_LINK_COUNT);
			addResult(count);
		}
	}

	/**
	 * Performs a count using the given rubric id.
	 *
	 */
	private class SearchByRubricIdQuery extends SelectQuery
	{
		/**
		 * The id in the rubric used to restrict the count.
		 */
		private Id _rubricId;

		/**
		 * Create a query object restricting the search to the given rubric id.
		 *
		 * @param rubricId
		 */
		public SearchByRubricIdQuery(Id rubricId)
		{
			// An unset id is rejected here so the query never binds an empty key.
			if(rubricId == null || !rubricId.isSet())
			{
				throw new IllegalArgumentException("Invalid rubric id passed in to RubricLinkCountQuery.");
			}
			_rubricId = rubricId;

			// Both aliases are registered because criteria are built on the rubric alias, so this
			// count joins the link table to the rubric table.
			DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
			qc.registerMap(RUBRIC, RubricMappingFactory.getMap());
			qc.registerMap(RUBRIC_LINK, RubricLinkMappingFactory.getMap());
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(l.pk1) AS " + RUBRIC_LINK_COUNT);
			sb.append(" FROM " + RubricLinkMappingFactory.getMap().getTableName(RUBRIC_LINK));
			// The join brings in the rubric alias r that criteria are built on.
			sb.append(" INNER JOIN ");
			sb.append(RubricMappingFactory.getMap().getTableName(RUBRIC));
			sb.append(" ON l.rubric_pk1 = r.pk1 ");
			sb.append(" WHERE l.rubric_pk1 = ? ");
			if(getQuerySupport().containsCriteria())
			{
				sb.append(" AND ");
				sb.append(getQuerySupport().getCriteria().generateSql());
			}

			int bindIndex = 0;
			PreparedStatement stmt = con.prepareStatement(sb.toString());
			bindIndex++;
			Bb5Util.setId(stmt, bindIndex, _rubricId);

			// Same binding order as the work context query: the rubric id goes at 1 and the
			// criteria start at 2.
			if(getQuerySupport().containsCriteria())
			{
				getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
			}

			return stmt;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void processRow(ResultSet rst) throws SQLException
		{
			int count = rst.getInt(RUBRIC_LINK_COUNT);
			addResult(count);
		}
	}
}

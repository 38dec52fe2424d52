package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.WeightedCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 *
 * Helper class which executes the following query:
 *
 *  select gt.pk1, gt.weight/count(gm.pk1) as item_weight
 *   from gradebook_type gt, gradebook_main gm, gradebook_settings gs
 * 	 where (gm.gradebook_type_pk1 = gt.pk1
 * 	   and gm.calculated_ind = 'N'
 * 	   and gm.scorable_ind = 'Y'
 * 	   and gm.crsmain_pk1 = ?
 * 	   and gm.crsmain_pk1 = gs.crsmain_pk1
 * 	   and gs.weighted_by_ind = 'C' )
 *   group by gt.pk1, gt.weight
 *
 */

public class CategoryItemWeightsLoader extends NewBaseDbLoader<WeightedCategory>
{

	/**
	 * Uses the container's app version when initialising the base loader.
	 */
	public CategoryItemWeightsLoader(BbPersistenceManager pm)
	{
		super.init(pm, pm.getContainer().getAppVersion());
	}

	/**
	 * Returns one WeightedCategory per category of the course, holding
	 * the category id and the weight per scorable, non-calculated item in that category.
	 * @param courseId
	 * @param con
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<WeightedCategory> loadCategoryWeights(Id courseId, Connection con) throws PersistenceException
	{
		CategoryItemWeightsQuery query = new CategoryItemWeightsQuery(courseId);
		// Courses not weighted by category ('C') return no rows, so the list is empty rather than
		// failing.
		return loadList(query, con);
	}

	private static class CategoryItemWeightsQuery extends SelectQuery
	{
		private final Id _courseId;

		CategoryItemWeightsQuery(Id courseId)
		{
			_courseId = courseId;
		}

		@Override
		protected final Statement prepareStatement(Connection con) throws PersistenceException, SQLException
		{
			// The single placeholder is the course id; both SQL variants must keep exactly one
			// '?'.
			PreparedStatement stmt = con.prepareStatement(getSql());
			Bb5Util.setId(stmt, 1, _courseId);
			return stmt;
		}

		private String getSql() throws PersistenceException
		{
			// SQL Server, PostgreSQL and Oracle are supported; any other database throws before the
			// query runs.
			if (_bbDatabase.isSqlServer() || "pgsql".equalsIgnoreCase(_bbDatabase.getDatabaseType()))
			{
				return getMsSqlQuery();
			}
			else if (_bbDatabase.isOracle())
			{
				return getOracleQuery();
			}
			throw new PersistenceException("Unexpected DB type: " + _bbDatabase.getDatabaseType());
		}

		@Override
		public void processRow(ResultSet rs) throws PersistenceException
		{
			WeightedCategory wc = new WeightedCategory();
			try
			{
				wc.setCategoryId(rs.getInt(1));
				// item_weight is the category weight split evenly across its counted items, e.g.
				// weight 30 with 3 scorable non-calculated items gives 10 per item.
				wc.setWeightPerOutcomeDefinition(rs.getFloat(2));
			}
			catch(SQLException e)
			{
			  throw new PersistenceException(e);
			}
			addResult(wc);
		}

		/**
		 * The two SQL variants are identical; a change to one must be copied to the other.
		 */
		protected final String getMsSqlQuery()
		{
			return "select gt.pk1, gt.weight/count(gm.pk1) as item_weight "
		  + "  from gradebook_type gt, gradebook_main gm, gradebook_settings gs "
		  + "    where (gm.gradebook_type_pk1 = gt.pk1 "
		  + "      and gm.calculated_ind = 'N' "
		  + "      and gm.scorable_ind = 'Y' "
		  + "      and gm.crsmain_pk1 = ? "
		  + "      and gm.crsmain_pk1 = gs.crsmain_pk1 "
		  + "      and gs.weighted_by_ind = 'C' ) "
		  + "    group by gt.pk1, gt.weight ";
		}

		protected final String getOracleQuery()
		{
			return "select gt.pk1, gt.weight/count(gm.pk1) as item_weight "
		  + "  from gradebook_type gt, gradebook_main gm, gradebook_settings gs "
		  + "    where (gm.gradebook_type_pk1 = gt.pk1 "
		  + "      and gm.calculated_ind = 'N' "
		  + "      and gm.scorable_ind = 'Y' "
		  + "      and gm.crsmain_pk1 = ? "
		  + "      and gm.crsmain_pk1 = gs.crsmain_pk1 "
		  + "      and gs.weighted_by_ind = 'C' ) "
		  + "    group by gt.pk1, gt.weight ";
		}

	}
}

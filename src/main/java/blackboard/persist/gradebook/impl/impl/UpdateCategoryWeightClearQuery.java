package blackboard.persist.gradebook.impl.impl;

import blackboard.persist.impl.ModificationQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Used to set the weight for all gradebook items of a course to zero.
 */
public class UpdateCategoryWeightClearQuery extends ModificationQuery
{
	/**
	 * Clears every weight in the course regardless of item type, unlike UpdateCategoryWeightQuery.
	 */
	String sql;
    /** prepared statement, created on first use */
    Statement stmt;

	public UpdateCategoryWeightClearQuery()
    {
        // The single parameter is the course primary key.
        sql = "UPDATE GRADEBOOK_MAIN SET WEIGHT = 0 WHERE CRSMAIN_PK1 = ? " ;
        stmt = null;
    }
    
  /**
   * Returns the cached prepared statement, preparing it on first use
   * @throws SQLException
   */
	@Override
	protected Statement prepareStatement(Connection con)
    throws SQLException
    {
        // The statement is prepared on the first connection seen and reused afterwards, so one
        // instance should stay with one connection.
        if(stmt == null)
            stmt = con.prepareStatement(sql);
        return stmt;
    }
}

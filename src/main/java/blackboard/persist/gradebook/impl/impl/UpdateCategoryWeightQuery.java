package blackboard.persist.gradebook.impl.impl;

import blackboard.persist.impl.ModificationQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Bulk updates the weights of the scorable gradebook items of one type in a course.
 */
public class UpdateCategoryWeightQuery extends ModificationQuery
{
	/**
	 * Only scorable items of the given type are updated; other items keep their weights.
	 */
	String sql;
  /** prepared statement, created on first use */
  Statement stmt;

	public UpdateCategoryWeightQuery()
  {
    // Parameters in order: weight, course primary key, gradebook type primary key.
    sql = "UPDATE GRADEBOOK_MAIN SET WEIGHT = ? WHERE CRSMAIN_PK1 = ? AND GRADEBOOK_TYPE_PK1 = ? AND SCORABLE_IND = 'Y' " ;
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
    // Prepared once on first use and then reused, so the instance is tied to the first connection
    // passed in.
    if(stmt == null){
      stmt = con.prepareStatement(sql);
    }
    
    return stmt;
  }
}

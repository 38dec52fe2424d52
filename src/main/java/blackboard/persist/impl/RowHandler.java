package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Interface for SelectQuery RowHandlers.
 */
public interface RowHandler 
{
	/**
	 * Handles the current row of the supplied <code>ResultSet</code> from
	 * the supplied <code>SelectQuery</code> and returns the result <code>Object</code>.
	 * 
	 * Note: The result <code>Object</code> will be added to the result list
	 * if the <code>SelectQuery</code> did not have a <code>ResultHandler</code>.
	 * 
	 * @param query the current <code>SelectQuery</code>
	 * @param rst the <code>ResultSet</code> of the query
	 * @return Object
	 * @throws PersistenceException 
	 */
	public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException;
}

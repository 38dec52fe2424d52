package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementations keep the container and result set from init and read from them on each
 * unmarshall call.
 */
public interface DbUnmarshaller
{
	/**
	 * Sets the container and the result set to unmarshall from.
	 *
	 * @param container
	 * @param rst
	 */
	public void init(Container container, ResultSet rst);
	
	/**
	 * Unmarshalls the next object concerned by this unmarshaller 
	 *
	 * @return the object unmarshalled
	 * @throws SQLException
	 * @throws PersistenceException
	 */
	public Object unmarshall() throws SQLException, PersistenceException;
	
}

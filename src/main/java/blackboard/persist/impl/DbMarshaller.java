package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

public interface DbMarshaller
{
	/**
	 * Sets the container and the PreparedStatement to marshall into.
	 */
	public void init(Container container, PreparedStatement stmt);

	/**
	 * Marshall the given object into the given PreparedStatement.
	 */
	public void marshall(Object obj, Map<String, Integer> parameterMap, Type insert) throws SQLException, PersistenceException;
	
	
	/**
	 * Tells the marshaller whether values are bound for an insert or for an update.
	 */
	public enum Type {
		Insert, Update
	}
	

}

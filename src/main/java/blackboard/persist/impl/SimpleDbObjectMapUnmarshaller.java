/*
 * Turns the current row of a ResultSet into one object described by a DbObjectMap. The map creates
 * the instance, each mapping reads its columns into a field in list order, and then the map's
 * post-processors run. init must be called first to supply the container and ResultSet. These are
 * held by reference, so each call reads whichever row the cursor is on at that moment.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.UnmarshallingPostProcessing;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Unmarshalls an object from the current row of a ResultSet based on the supplied DbObjectMap.
 */
public class SimpleDbObjectMapUnmarshaller
implements DbObjectMapUnmarshaller 
{

	private DbObjectMap _map = null;
	private Container _container = null;
	private ResultSet _rst = null;
	
	public SimpleDbObjectMapUnmarshaller(DbObjectMap map) 
	{
		_map = map;
	}
	 
	public void init(Container container, ResultSet rst)
	{
		_container = container;
		_rst = rst;
	}
	  
	public DbObjectMap getDbObjectMap()
	{
		return _map;
	}
	
	protected ResultSet getResultSet()
	{
		return _rst;
	}

	protected Container getContainer()
	{
		return _container;
	}
	
	protected Object newObjectInstance() throws PersistenceException
	{
		try
		{
			return getDbObjectMap().newObjectInstance(getResultSet(), getDbObjectMap().getAliasTableName());
		} catch (Exception e)
		{
			throw new PersistenceException("Error instantiating object during unmarshall.", e);
		}
	}

	protected void postProcess(Object target) throws PersistenceException, SQLException
	{
		List<UnmarshallingPostProcessing> uppList = getDbObjectMap().getUnmarshallingPostProcessing();
		for(UnmarshallingPostProcessing upp : uppList)
			upp.unmarshallingPostProcessing(target, getContainer(), getResultSet());
	}
	
	protected void unmarshall(DbMapping mapping, Object target) throws PersistenceException, SQLException
	{			
		Object obj = mapping.unmarshall(getContainer(), getResultSet(), getDbObjectMap().getAliasTableName());
		// A primary-key mapping that reads null aborts the whole object rather than setting a null
		// key.
		if(mapping.getIsPrimaryKey() && obj == null)
		{
			throw new NullPrimaryKeyException();
		} else 
		{
			getDbObjectMap().setTargetValue(target, mapping.getName(), obj);
			return;
		}		
	}
	
	public Object unmarshall() throws SQLException, PersistenceException
	{
		Object target = newObjectInstance();
		try
		{
			unmarshall(target);
		} catch(NullPrimaryKeyException err)
		{
			// For such a row, callers receive null rather than a partly filled object; the list
			// and the iterator pass this null on as an element.
			return null;
		}		
		return target;
	}

	public void unmarshall(Object target) throws PersistenceException, SQLException
	{
		DbMapping mapping;
		for(Iterator<DbMapping> iter = getDbObjectMap().getMappingList().iterator(); iter.hasNext(); unmarshall(mapping, target))
			mapping = iter.next();
		
		// Post-processing runs only after every mapping has been applied without error.
		postProcess(target);
	}
}

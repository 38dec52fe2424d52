/*
 * Builds one object from the current row of a result set by way of a DbObjectMap, then fills named
 * properties of that object with further objects built from the same row under other table
 * aliases. init must run before unmarshall, because it sets the container and result set that
 * every mapping call shares. Nested mappings are added beforehand and applied in the order they
 * were added. Each build creates the instance, sets each mapped value, then runs the map's
 * post-processing hooks.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.UnmarshallingPostProcessing;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbBbObjectMapUnmarshaller implements DbObjectMapUnmarshaller
{
	public DbBbObjectMapUnmarshaller(DbObjectMap map)
	{
		this(map, "");
	}
		
	public DbBbObjectMapUnmarshaller(DbObjectMap map, String strTableAlias)
	{
		_map = map;
		_strTableAlias = strTableAlias;
	}
		
	public void init(Container container, ResultSet rst)
	{
		_container = container;
		_rst = rst;
	}
		
	public void addNestedMapping(String strName, DbObjectMap map, String strTableAlias)
	{
		_nestedMappings.add(new NestedMapping(strName, map, strTableAlias));
	}
		
	/**
	 * The top-level object is built first. Each nested object is then read from the same row and
	 * stored on it under the nested mapping's name, so the row must carry columns for every alias
	 * that is used.
	 */
	public Object unmarshall() throws PersistenceException, SQLException
	{
		Object target = unmarshall(_map, _strTableAlias);
		for(NestedMapping mapping : _nestedMappings)
		{
			Object value = unmarshall(mapping._nestedMap, mapping._nestedTableAlias);
			_map.setTargetValue(target, mapping._strName, value);
		}
		return target;
	}
		
	/**
	 * Returns null as soon as a primary-key mapping yields null, before later mappings are read
	 * and before post-processing runs. For example, a row whose key column is null gives null
	 * rather than a half-filled object.
	 */
	protected Object unmarshall(DbObjectMap objectMap, String tableAlias) throws SQLException, PersistenceException
	{
		Object target = null;
		try
		{
			target = objectMap.newObjectInstance(_rst, tableAlias);
		}
		catch(RuntimeException e)
		{
			// Runtime failures while creating the instance are wrapped, so callers only have to
			// handle PersistenceException.
			throw new PersistenceException("Error instantiating object during unmarshall.", e);
		}
			
		Object obj;

		for(DbMapping mapping : objectMap.getMappingList())
		{
			obj = mapping.unmarshall(_container, _rst, tableAlias);
			
			// If this is a primary key, and it's null, assume the object doesn't exist.
			// This will help detect mistakes where bad ids result in null objects that
			// have no primary key.
			if(mapping.getIsPrimaryKey() && obj == null)
			{
				return null;
			}			
			_map.setTargetValue(target, mapping.getName(), obj);

		}
			
		List<UnmarshallingPostProcessing> uppList = objectMap.getUnmarshallingPostProcessing();
		// Hooks run in list order, after all mapped values are set, so each one sees the populated
		// target along with the same container and row.
		for(int j = 0; j < uppList.size(); j++)
		{
			UnmarshallingPostProcessing upp = uppList.get(j);
			upp.unmarshallingPostProcessing(target, _container, _rst);
		}
			
		return target;
	}
		
	protected Container _container = null;
	protected ResultSet _rst = null;
	protected DbObjectMap _map = null;
	protected String _strTableAlias = "";
	/**
	 * Filled by addNestedMapping and read in order on each unmarshall call.
	 */
	protected List<NestedMapping> _nestedMappings = new ArrayList<NestedMapping>();
		
	protected class NestedMapping
	{
		public String _strName = null;
		public DbObjectMap _nestedMap = null;
		public String _nestedTableAlias = null;
			
		protected NestedMapping(String strName, DbObjectMap map, String strTableAlias)
		{
			_strName = strName;
			_nestedMap = map;
			_nestedTableAlias = strTableAlias;
		}

	}
		
	public DbObjectMap getDbObjectMap() {
		return _map;
	}

		
	
}

/*
 * Reads attribute-list column definitions from the database and counts columns by attribute.
 * Column loading joins each column row to its parent column set and filters by the list's handle
 * and a column type. It then copies the set's entity key and type onto every returned definition.
 * Customized columns are tried first, and the default ones are used when that query yields no
 * rows. The count runs hand-written SQL against the column table on a caller-supplied connection.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.AttributeListTypes;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.service.AttributeListColumnDefinitionDbLoader;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AttributeListColumnDefinitionDbLoaderImpl extends NewBaseDbLoader<AttributeColumnDefinition> implements
		AttributeListColumnDefinitionDbLoader {
	
	
	/*
	 * Loads the customized columns of the list, falling back to the default columns if there are none
	 */
	public List<AttributeColumnDefinition> loadListColumns(ListId listId) throws KeyNotFoundException, PersistenceException
	{
		SimpleJoinQuery customColumnsQuery = createColumnQuery(listId, AttributeListTypes.ColumnType.Customized);
		List<List<?>> columnList = new QueryLoader<List<?>>().loadList(this, customColumnsQuery, null);
		// An empty customized result falls back to the default set. That call can itself return
		// null, so callers of this method must handle null as well.
		if(columnList.size() == 0)
		{
			return loadDefaultListColumns(listId);
		}
		else
		{
			return buildColumnDefinitions(columnList);
		}
	}

	/*
	 * Loads the default columns of the list, or null if there are none
	 */
	public List<AttributeColumnDefinition> loadDefaultListColumns(ListId listId) throws KeyNotFoundException, PersistenceException
	{
		SimpleJoinQuery customColumnsQuery = null;
		List<List<?>> columnList = null;
		customColumnsQuery = createColumnQuery(listId, AttributeListTypes.ColumnType.Default);
		columnList = new QueryLoader<List<?>>().loadList(this, customColumnsQuery, null);
		if(columnList == null || columnList.size() == 0)
		{
			// Null, not an empty list, is the result when no default columns exist, and
			// loadListColumns passes it through unchanged.
			return null;
		}
		else
		{
			return buildColumnDefinitions(columnList);
		}
	}


	/**
	 * Element 0 of each row is cast to the column and element 1 to its parent set, matching the
	 * two tables joined in createColumnQuery. Row order is kept in the returned list.
	 */
	private List<AttributeColumnDefinition> buildColumnDefinitions(List<List<?>> results) 
	{
		List<AttributeColumnDefinition> list = new ArrayList<AttributeColumnDefinition>();
		for(List<?> row : results)
		{
			AttributeListColumnDefinitionImpl colDef = (AttributeListColumnDefinitionImpl) row.get(0);
			AttributeList colSet = (AttributeList) row.get(1);
			// The column map has no mapping for the set's entity key or type, so both are copied
			// from the joined set; a row whose set has type Default yields a column of type
			// Default.
			colDef.setEntityKey(colSet.getEntityKey());
			colDef.setColumnType(colSet.getType());
			list.add(colDef);
		}
		
		return list;
	}

	private SimpleJoinQuery createColumnQuery(ListId listId, AttributeListTypes.ColumnType columnType)
	{
		// Inner join matching the set's id with the column's parentColumnSetId, so a column with
		// no matching set row is dropped.
		SimpleJoinQuery query = new SimpleJoinQuery(AttributeListColumnDefinitionDbMap.MAP, "c");
		query.addJoin(SimpleJoinQuery.JoinType.Inner, AttributeListDbMap.MAP, "ca", "id", "parentColumnSetId", true);

		CriterionBuilder cb = query.getCriteria().createBuilder();
		// handle and type are mapped only in the column-set map, so both filters restrict the
		// joined set, and both must match.
		Criterion handleFilter = cb.equal("handle", listId.getHandle());
		Criterion typeFilter = cb.equal("type", columnType);

		query.getCriteria().add(handleFilter);
		query.getCriteria().add(typeFilter);
		
		return query;
	}	
	
    public int loadCountByAttributeNameAndEntityDatatype(String attributeName, DataType entityDatatype, Connection con)
    		throws PersistenceException
    {
    	// The count is read from the query object after runDbQuery returns; if processRow never
    	// ran it stays at the -1 set in the constructor.
    	LoadCountByAttributeNameAndEntityDatatype query = new LoadCountByAttributeNameAndEntityDatatype(attributeName, entityDatatype);
    	_pm.runDbQuery(query, con);
    	return query.getCount();
    }
	
	private static class LoadCountByAttributeNameAndEntityDatatype extends SelectQuery
	{
		String _attributeName;
		String _entityKey;
		int _count;
		
		
		private LoadCountByAttributeNameAndEntityDatatype(String attributeName, DataType entityDatatype)
		{
			_attributeName = attributeName;
			
			// The DataType is turned into its registry key because attribute_datatype, the column
			// behind attributeEntityKey, is compared as a string.
			String key = EntityTypeRegistryFactory.getInstance().getKey(entityDatatype);
			_entityKey = key;
			_count = -1;
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			StringBuffer sql = new StringBuffer();
			sql.append("select count(pk1) key_count ");
			sql.append("from attribute_list_column ");
			sql.append("where attribute_name=? and attribute_datatype=?");
		
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			stmt.setString(1, _attributeName);
			stmt.setString(2, _entityKey);
			
			return stmt;
		}
		
		@Override
		protected void processRow(ResultSet rst) throws SQLException
		{
			_count = DbUtil.getInteger(rst, "key_count");
			addResult(_count);
		}
		
		protected int getCount()
		{
			return _count;
		}
	}	
}

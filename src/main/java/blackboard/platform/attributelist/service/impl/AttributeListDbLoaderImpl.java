package blackboard.platform.attributelist.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.DbUnmarshallerWrapper;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.AttributeListTypes;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.PermanentColumnDefinition;
import blackboard.platform.attributelist.service.AttributeListDbLoader;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Loads attribute lists (column sets) by handle or id and fills them with their columns and
 * permanent column definitions.
 */
public class AttributeListDbLoaderImpl extends NewBaseDbLoader<AttributeList> implements AttributeListDbLoader
{
	/**
	 * Loads a list of attribute list columns by the list handle 
	 * 
	 * @param listId
	 * @param con
	 * @return AttributeList - may contain no columns!
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public AttributeList loadList(ListId listId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		AttributeList list = null;
		// The customized set is tried first; a missing row raises KeyNotFoundException, which is
		// swallowed so the default set is used.
		SelectQuery customColumnsQuery = createListQuery(listId, AttributeListTypes.ColumnType.Customized);
		try
		{
			list = super.loadObject(customColumnsQuery, con);				
		}
		catch(KeyNotFoundException kfe) //will throw exception if no record exists...
		{  }
		
		// list is still null here only when loadObject threw, since inflateList runs only on a
		// found list.
		if(list == null) //if no custom columns or the custom columns list is empty, load default columns
		{
			list = loadDefaultList(listId, con);
		}
		else
		{
			inflateList(listId, list, con);
		}
		
		return list;
	}
	
	/**
	 * @see blackboard.platform.attributelist.service.AttributeListDbLoader#loadList(blackboard.platform.attributelist.ListId)
	 */
	public AttributeList loadList(ListId listId) throws KeyNotFoundException, PersistenceException
	{
		return loadList(listId, null);
	}

	/**
	 * @see blackboard.platform.attributelist.service.AttributeListDbLoader#loadDefaultList(blackboard.platform.attributelist.ListId, java.sql.Connection)
	 */
	public AttributeList loadDefaultList(ListId listId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectQuery customColumnsQuery = null;
		AttributeList list = null;
		customColumnsQuery = createListQuery(listId, AttributeListTypes.ColumnType.Default);
		list = super.loadObject(customColumnsQuery, con);
		
		// No default set is treated as a configuration error rather than returning null.
		if(list == null)
			throw new AttributeListException("No default columns defined for list: " + listId);
		
		inflateList(listId, list, con);
		return list;
	}
	
	/**
	 * @see blackboard.platform.attributelist.service.AttributeListDbLoader#loadDefaultList(blackboard.platform.attributelist.ListId)
	 */
	public AttributeList loadDefaultList(ListId listId) throws KeyNotFoundException, PersistenceException
	{
		return loadDefaultList(listId, null);
	}
	/**
	 * Appends columns to the AttributeList object passed in
	 * 
	 * @param list
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 */
	private void loadColumns(AttributeList list, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// Runs with the custom unmarshaller so each column receives the set's entity key.
		List<AttributeColumnDefinition> columnList = new QueryLoader<AttributeColumnDefinition>().loadList(this, buildColumnsQuery(list), con);
		list.addAll(columnList);
	}
	
	/**
	 * Appends permanent columns to the AttributeList object passed in
	 * 
	 * @param list
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 */
	private void loadPermanentColumns(AttributeList list, Connection con) throws KeyNotFoundException, PersistenceException
	{
		List<List<?>> resultLists = new QueryLoader<List<?>>().loadList(this, buildPermanentColumnDefQuery(list), con);
		for(List<?> results : resultLists)
		{
			// Index 1 is the joined permanent definition; index 0 is the column set itself.
			PermanentColumnDefinition def = (PermanentColumnDefinition) results.get(1);
			if(def != null)
				list.addPermanentColumn(def);
		}		
	}

	/*
	 * Creates select query for loading AttributeList by type handle
	 */
	private SelectQuery createListQuery(ListId listId, AttributeListTypes.ColumnType columnType)
	{
		SimpleSelectQuery query = new SimpleSelectQuery(AttributeListDbMap.MAP, "c");

		CriterionBuilder cb = query.getCriteria().createBuilder();
		Criterion handleFilter = cb.equal("handle", listId.getHandle());
		Criterion typeFilter = cb.equal("type", columnType);

		query.getCriteria().add(handleFilter);
		query.getCriteria().add(typeFilter);
		
		return query;
	} 
	
	public AttributeList loadListById(Id id, Connection con)
		throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery setQuery = new SimpleSelectQuery(AttributeListDbMap.MAP);

		CriterionBuilder setCb = setQuery.getCriteria().createBuilder();
		setQuery.getCriteria().add(setCb.equal("id", id));
		
		AttributeList list = super.loadObject(setQuery, con);
		// The ListId is rebuilt from the stored handle, since this path starts from a primary key
		// only.
		inflateList(new ListId(list.getHandle()), list, con);
		
		return list;
	}

	public AttributeList loadListById(Id listId)
		throws KeyNotFoundException, PersistenceException
	{
		return loadListById(listId, null);
	}
	
	/**
	 * Inflates the AttributeList passed in with its columns and permanent column defs
	 * 
	 * @param listId - the list id to select
	 * @param list - the list to inflate
	 * @param con  - a connection (can be null)
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	private void inflateList(ListId listId, AttributeList list, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// The list id must be set before loading permanent columns, which may look up the default
		// list by it.
		list.setListId(listId);
		loadColumns(list, con);
		loadPermanentColumns(list, con);
	}
	
	/*
	 * Builds the query for the columns of a column set, selected by the column set id
	 */
	private SelectQuery buildColumnsQuery(AttributeList columnSet)
	{
		SimpleJoinQuery columnQuery = new SimpleJoinQuery(AttributeListColumnDefinitionDbMap.MAP, "c");
		CriterionBuilder cb = columnQuery.getCriteria().createBuilder();
		columnQuery.getCriteria().add(cb.equal("parentColumnSetId", columnSet.getId()));
		
			// Unmarshaller is bound to alias "c" so it matches the alias used by the query above.
			DbUnmarshaller unmarshaller = AttributeListColumnDefinitionDbMap.MAP.getUnmarshaller("c");
			columnQuery.setUnmarshaller(new ColumnUnmarshaller(unmarshaller, columnSet));
		
		return columnQuery;
	}
	
	/*
	 * Builds the query for permanent column definitions
	 * 
	 * THIS ASSUMES CS IS POPULATED WITH CS PK1 AND TYPE!
	 */
	private SelectQuery buildPermanentColumnDefQuery(AttributeList list) throws KeyNotFoundException, PersistenceException
	{
		AttributeList defaultList;
		// Permanent definitions hang off the default set only, so a customized set borrows the
		// default set's id; this costs one extra load without the caller's connection.
		if(list.getType() != AttributeListTypes.ColumnType.Default)
		{
			defaultList = loadDefaultList(list.getListId());
		}
		else
		{
			defaultList = list;
		}
		SimpleJoinQuery columnQuery = new SimpleJoinQuery(AttributeListDbMap.MAP, "c");
		// Inner join keeps only sets that have permanent definitions; a set with none adds
		// nothing.
		columnQuery.addJoin(SimpleJoinQuery.JoinType.Inner, PermanentColumnDefinitionDbMap.MAP, "d", "parentColumnSetId", "id", true);
		CriterionBuilder cb = columnQuery.getCriteria().createBuilder();
		columnQuery.getCriteria().add(cb.equal("id", defaultList.getId()));
		
		return columnQuery;
	}
	
	/*
	 * Sets the column set's entity key on each unmarshalled column
	 */
	private static final class ColumnUnmarshaller extends DbUnmarshallerWrapper
	{
		private AttributeList _columnSet; 
		
		public ColumnUnmarshaller(DbUnmarshaller delegate, AttributeList columnSet) 
		{
			super(delegate);
			_columnSet = columnSet;						
		}

		@Override
		public Object unmarshall() throws SQLException, PersistenceException 
		{
            AttributeColumnDefinition column = (AttributeColumnDefinition)super.unmarshall();

            //NOTE:  The below cast should always pass, as the column map
            //       unmarshalls to AttributeListColumnDefinitionImpl
            if (column instanceof AttributeListColumnDefinitionImpl)
            {
	            AttributeListColumnDefinitionImpl attributeColumn = (AttributeListColumnDefinitionImpl)column;
	            attributeColumn.setEntityKey(_columnSet.getEntityKey());
            }                        
            return column;
		}
	}

}

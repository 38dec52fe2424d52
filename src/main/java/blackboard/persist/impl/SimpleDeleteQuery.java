/*
 * Builds and prepares a DELETE on the map's table. Its WHERE clause ANDs one condition per column
 * of each named mapping, using = or LIKE depending on how the condition was added. Values are
 * bound afterwards by each mapping's marshall, walking the conditions in the same order as the
 * SQL. With no conditions, no WHERE clause is written and the statement targets every row of the
 * table.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic container query for executing sql delete statements. It supports
 * deleting records from a single table based on some simple where conditions.
 * It uses the DbObjectMap to determine the table/columns affect.
 */
public class SimpleDeleteQuery
	extends ModificationQuery
{
	
	DbObjectMap _map = null;
	List<Where>	_whereList = new ArrayList<Where>();
	private static final int WHERE_EQUALS = 1;
	private static final int WHERE_LIKE = 2;
		
	private static class Where 
	{
		protected String _strName = null;
		protected Object _obj = null;
		protected int _type = WHERE_EQUALS;
				
		protected Where(String strName, Object obj, int type)
		{
			_strName = strName;
			_obj = obj;
			_type = type;
		}
	}	
	
	public SimpleDeleteQuery(DbObjectMap map)
	{
		this._map = map;
	}

	public void addWhere(String strName, Object obj)
	{
		_whereList.add(new Where(strName, obj, WHERE_EQUALS));
	}

	public void addLikeWhere(String strName, Object obj)
	{
		_whereList.add(new Where(strName, obj, WHERE_LIKE));
	}
		
	protected Statement prepareStatement(Connection conn)
		throws SQLException, PersistenceException
	{
		StringBuilder sql = new StringBuilder();
		Where where = null;
		DbMapping mapping = null;
		sql.append("DELETE FROM " + _map.getTableName());
		
		if(_whereList.size() > 0)
		{
			sql.append(" WHERE ");
			for(int i = 0; i < _whereList.size(); i++)
			{
				if(i > 0)
					sql.append(" AND ");
				
				where = (Where) _whereList.get(i);
				// Example: an equals condition on a mapping with columns a and b, followed by a
				// LIKE on c, gives DELETE FROM t WHERE a = ? AND b = ? AND c LIKE ?.
				mapping = _map.getMapping(where._strName);
				String[] aColumns = mapping.getColumns();
				
				for(int j = 0; j < aColumns.length; j++)
				{
					if(j > 0)
					{
						sql.append(" AND ");
					}
					
					//Determine correct SQL
					if (where._type == WHERE_LIKE) 
					{
						sql.append(aColumns[j] + " LIKE ?");
					} else
					{
						sql.append(aColumns[j] + " = ?");
					}
				}
			}
		}

		PreparedStatement stmt = conn.prepareStatement(sql.toString());
		
		//Populate Where Clauses
		if(_whereList.size() > 0)
		{
			int nStartPos = 1;
			for(int i = 0; i < _whereList.size(); i++)
			{
				where = (Where) _whereList.get(i);
				mapping = _map.getMapping(where._strName);
				// Placeholders are 1-based, and the position advances by whatever marshall
				// returns. That count must match the placeholders written for the mapping's
				// columns above, or later values land in the wrong slots.
				nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, where._obj);
			}
		}
		
		return stmt;
	}

}

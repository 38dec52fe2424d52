package blackboard.util;

import blackboard.persist.Id;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

public class CopyNameManager {
	
	private SimpleSelectQuery _query;
	
	public CopyNameManager(DbObjectMap map, 
					Id objectId,
					String nameAttribute)
			
	{
		_query = new SimpleSelectQuery(map);
	}
	
	/**
	 * Adds a where clause to the select query
	 * @param strName attribute name
	 * @param obj attribute value
	 */ 
	public void addWhere(String strName, Object obj)
	 { _query.addWhere(strName,obj); }
}

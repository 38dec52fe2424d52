package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbObjectMap;

public class InsertProcedureQuery extends GenericProcedureQuery {

	public InsertProcedureQuery(DbObjectMap map, Object obj) {
		// Procedure name is the table name with "_cr" appended.
		super(map, obj, map.getTableName() + "_cr");
	}

}

package blackboard.persist.impl;

import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.SQLException;

public class InsertProcedureQuery extends GenericProcedureQuery {

	public InsertProcedureQuery(DbObjectMap map, Object obj) {
		// Procedure name is the table name with "_cr" appended.
		super(map, obj, map.getTableName() + "_cr");
	}

	@Override
	public void executeQuery(Connection con) throws SQLException, ConnectionNotAvailableException, PersistenceException {
		// Only Oracle and SQL Server have the "_cr" procedures; elsewhere the row goes in by a
		// plain insert, which reads the generated id back.
		if (getBbDatabase().isOracle() || getBbDatabase().isSqlServer()) {
			super.executeQuery(con);
			return;
		}
		InsertQuery query = new InsertQuery(_dbBbObjMap, _obj);
		query.init(getBbDatabase(), getContainer());
		query.executeQuery(con);
	}

}

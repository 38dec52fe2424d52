package blackboard.persist.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InsertProcedureQuery extends GenericProcedureQuery {

	// On PostgreSQL: whether the database has a "_cr" function taking the call's parameters
	private static final Map<String, Boolean> PG_PROCEDURES = new ConcurrentHashMap<String, Boolean>();

	public InsertProcedureQuery(DbObjectMap map, Object obj) {
		// Procedure name is the table name with "_cr" appended.
		super(map, obj, map.getTableName() + "_cr");
	}

	@Override
	public void executeQuery(Connection con) throws SQLException, ConnectionNotAvailableException, PersistenceException {
		// Oracle and SQL Server have the "_cr" procedures; on PostgreSQL only the functions the
		// schema has, with the call's parameters in order. Elsewhere the row goes in by a plain
		// insert, which reads the generated id back.
		if (getBbDatabase().isOracle() || getBbDatabase().isSqlServer() || hasPgFunction(con)) {
			super.executeQuery(con);
			return;
		}
		InsertQuery query = new InsertQuery(_dbBbObjMap, _obj);
		query.init(getBbDatabase(), getContainer());
		query.executeQuery(con);
	}

	@Override
	protected void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException {
		super.marshallParams(stmt);
		// The marshaller registers the output parameters on Oracle only; a PostgreSQL function
		// hands them back as out parameters too.
		if (!getBbDatabase().isOracle() && !getUseResultSet()) {
			for (DbMapping mapping : _dbBbObjMap.getMappingList()) {
				if (mapping.getInsertUse() == DbMapping.Use.OUTPUT) {
					mapping.registerOutParameter(stmt, getColumnPosition(mapping.getColumns()[0]));
				}
			}
		}
	}

	private boolean hasPgFunction(Connection con) throws SQLException, ConnectionNotAvailableException {
		String[] names = new String[_parameterMap.size()];
		for (Map.Entry<String, Integer> e : _parameterMap.entrySet()) {
			names[e.getValue() - 1] = e.getKey().toLowerCase();
		}
		String key = _strProcedureName + Arrays.toString(names);
		Boolean bFound = PG_PROCEDURES.get(key);
		if (bFound == null) {
			ConnectionManager conMgr = null;
			if (con == null || con.isClosed()) {
				conMgr = getBbDatabase().getConnectionManager();
				con = conMgr.getConnection();
			}
			try {
				PreparedStatement stmt = con.prepareStatement("SELECT 1 FROM pg_proc WHERE proname = ? AND proargnames = ?");
				try {
					stmt.setString(1, _strProcedureName.toLowerCase());
					stmt.setArray(2, con.createArrayOf("text", names));
					ResultSet rst = stmt.executeQuery();
					bFound = rst.next();
					rst.close();
				} finally {
					stmt.close();
				}
			} finally {
				if (conMgr != null) {
					conMgr.releaseConnection(con);
				}
			}
			PG_PROCEDURES.put(key, bFound);
		}
		return bFound;
	}

}

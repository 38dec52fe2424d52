package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A query class that provides a strongly-typed interface to the 
 * stored procedures used to delete objects from the database.
 */
public class DeleteProcedureQuery extends StoredProcedureQuery {

	protected DbObjectMap _dbBbObjMap = null;
	protected List _parameterList = new ArrayList();
	// On PostgreSQL: whether the database has a "_rm" function taking the parameters, by call
	private static final Map<String, Boolean> PG_PROCEDURES = new ConcurrentHashMap<String, Boolean>();
	private boolean _bProcedure = false;
	private List<String> _inputNames = new ArrayList<String>();
	
	public DeleteProcedureQuery(DbObjectMap map) {
		// Procedure name is the table name with "_rm" appended.
		super(map.getTableName() + "_rm");
		_dbBbObjMap = map;
	}

	public void addParameter(String strName, Object obj) {
		addParameter(strName, null, obj);
	}
	
	/**
	 * Declares one procedure parameter per mapping column, or a single one named strOverride, and
	 * records the value for marshalling in call order.
	 */
	public void addParameter(String strName, String strOverride, Object obj) {
		String []aColumns = _dbBbObjMap.getMapping(strName).getColumns();

		// Support a case where we use a different column name
		// for the parameter versus the mapping columns.
		if(strOverride != null) {
			// An override replaces one name, so it only fits a mapping with one column.
			if(aColumns.length != 1) {
				throw new RuntimeException("An override value can only be specified for single column mappings.");
			}
			addInputParameter(strOverride);			
		} else {
			for(int i = 0; i < aColumns.length; i++) {
				// The parameter for the "pk1" column is named "p1".
				if(aColumns[i].equalsIgnoreCase("pk1")) {
					addInputParameter("p1");
				} else {
					addInputParameter(aColumns[i]);
				}				
			}
		}
		
		_parameterList.add(new DeleteParameter(strName, obj));
	}
	
	@Override
	public void addInputParameter(String strInputParameter) {
		super.addInputParameter(strInputParameter);
		_inputNames.add(strInputParameter.toLowerCase());
	}

	@Override
	protected Statement prepareStatement(Connection con) throws SQLException {
		BbDatabase bbDatabase = getBbDatabase();
		_bProcedure = bbDatabase.isOracle() || bbDatabase.isSqlServer();
		if (!_bProcedure) {
			String key = _strProcedureName + _inputNames;
			Boolean bFound = PG_PROCEDURES.get(key);
			if (bFound == null) {
				PreparedStatement stmt = con.prepareStatement("SELECT 1 FROM pg_proc WHERE proname = ? AND proargnames @> ?");
				try {
					stmt.setString(1, _strProcedureName.toLowerCase());
					stmt.setArray(2, con.createArrayOf("text", _inputNames.toArray()));
					ResultSet rst = stmt.executeQuery();
					bFound = rst.next();
					rst.close();
				} finally {
					stmt.close();
				}
				PG_PROCEDURES.put(key, bFound);
			}
			_bProcedure = bFound;
		}
		return super.prepareStatement(con);
	}

	@Override
	protected void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException {
		DbMapping mapping = null;
		// Each mapping returns how many positions it bound, so the next parameter starts right
		// after; parameters bind in the order they were added.
		int nStartPos = 1;
		DeleteParameter param = null;

		Iterator<DeleteParameter> i = _parameterList.iterator();
		while(i.hasNext()) {
			param = i.next();
			if (!_bProcedure && param._obj == null) continue;
			mapping = _dbBbObjMap.getMapping(param._strName);
			nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, param._obj);
		}
	}
	
	@Override
	protected String getSql() throws SQLException {
		if (_bProcedure) {
			return super.getSql();
		}
		// Where the database has no "_rm" procedure for the call (on PostgreSQL, see
		// prepareStatement), the rows whose mapped columns match the parameters are deleted. A null
		// parameter does not restrict (e.g. a null id with a locale string deletes by the locale).
		StringBuffer sql = new StringBuffer("DELETE FROM " + _dbBbObjMap.getTableName() + " WHERE ");
		String sep = "";
		for (Object param : _parameterList) {
			if (((DeleteParameter)param)._obj == null) continue;
			for (String column : _dbBbObjMap.getMapping(((DeleteParameter)param)._strName).getColumns()) {
				sql.append(sep).append(column).append(" = ?");
				sep = " AND ";
			}
		}
		return sql.toString();
	}

	protected class DeleteParameter {
		protected String _strName = null;
		protected Object _obj = null;
		
		public DeleteParameter(String strName, Object obj) {
			_strName = strName;
			_obj = obj;
		}
	}
}

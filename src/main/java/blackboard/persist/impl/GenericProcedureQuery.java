/*
 * Calls a stored procedure whose parameters come from a DbObjectMap's insert uses. Each column of
 * an INPUT mapping becomes an input parameter and each column of an OUTPUT mapping an output
 * parameter, in mapping-list order. Before the call, the map's marshaller writes the held object's
 * values into the statement as an insert. Afterwards, the OUTPUT mappings' values are read back
 * from the statement's out parameters or from a result set and set on that same object.
 */
package blackboard.persist.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class GenericProcedureQuery extends StoredProcedureQuery {
	protected DbObjectMap _dbBbObjMap = null;
	protected Object _obj = null;
	
	/**
	 * Leaves the map and object null. A subclass using this constructor must set both before
	 * execution, because marshallParams and processResults read them.
	 */
	protected GenericProcedureQuery(String strProcedureName) {
		super(strProcedureName);		
	}
	
	public GenericProcedureQuery(DbObjectMap map, Object obj, String procedureName) {
		super(procedureName);
		
		List<DbMapping> list = map.getMappingList();
		DbMapping mapping = null;
		DbMapping.Use use = null; 

		String[] aColumns = null;
			
		Iterator<DbMapping> i = list.iterator();
		while(i.hasNext()) {
			mapping = i.next();

			use = mapping.getInsertUse(); 
			// NONE mappings take no parameter, so they are neither marshalled nor read back.
			if(use == DbMapping.Use.NONE) continue;

			aColumns = mapping.getColumns();
			for(int j = 0; j < aColumns.length; j++) {
				if(use == DbMapping.Use.INPUT) {
					addInputParameter(aColumns[j]);
				} else if(use == DbMapping.Use.OUTPUT) {
					addOutputParameter(aColumns[j]);
				} else {
					// Any use other than NONE, INPUT or OUTPUT fails while the query is being
					// constructed.
					throw new RuntimeException("Invalid mapping use value: " + use.toString());
				}
			}
		}
		
		_dbBbObjMap = map;
		_obj = obj;
	}

	@Override
	protected void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException {
		DbMarshaller marshaller = _dbBbObjMap.getMarshaller();
		marshaller.init(_container, stmt);
		// The Insert type is passed whatever the procedure does, since the parameters were chosen
		// from the mappings' insert uses.
		marshaller.marshall(_obj, _parameterMap, DbMarshaller.Type.Insert);
	}
	
	@Override
	public void processResults(CallableStatement stmt) throws SQLException, PersistenceException {
		List<DbMapping> list = _dbBbObjMap.getMappingList();
		DbMapping mapping = null;
		Object obj = null;
		
		Iterator<DbMapping> i = list.iterator();
		while(i.hasNext()) {
			mapping = i.next();
			if(mapping.getInsertUse() == DbMapping.Use.OUTPUT) {
				// The position is looked up by the name of the mapping's first column, as
				// registered in the constructor.
				obj = mapping.unmarshall(getContainer(), stmt, getColumnPosition(mapping.getColumns()[0]));
				_dbBbObjMap.setTargetValue(_obj, mapping.getName(), obj);
			}
		}
	}
	
	@Override
	public void processResults(ResultSet rst) throws SQLException, PersistenceException {
		List<DbMapping> list = _dbBbObjMap.getMappingList();
		
		Object obj = null;
		
		for (DbMapping mapping : list) 
		{
			if(mapping.getInsertUse() == DbMapping.Use.OUTPUT) {
				// Unlike the statement path, no position is given: the mapping reads from the
				// result set's current row with a null alias.
				obj = mapping.unmarshall(getContainer(), rst, null);
				_dbBbObjMap.setTargetValue(_obj, mapping.getName(), obj);
			}
		}
	}

	@Override
	protected void doExecute(Connection con) throws KeyNotFoundException,
			SQLException, PersistenceException 
	{
		super.doExecute(con);
	}
}

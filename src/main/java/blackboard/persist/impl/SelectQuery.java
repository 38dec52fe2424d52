/*
 * Runs a prepared statement and collects its rows into _results by one of three routes. A
 * ResultHandler may take the whole ResultSet. Otherwise a RowHandler is called for each row and
 * its non-null returns are kept. Failing both, the subclass's processRow handles each row and adds
 * through addResult. Criteria, ordering and grouping come from a DbMappingQuerySupport bound to
 * this query, and the ResultSet stays open after execution until close.
 */
package blackboard.persist.impl;

import blackboard.base.BbList;
import blackboard.db.DbUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.query.DbMappingQuerySupport;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.GroupBy;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public abstract class SelectQuery extends Query
{
	protected ResultSet _rst = null;
	protected final BbList _results = new BbList();
	protected ResultHandler _resultHandler = null;  
	protected RowHandler _rowHandler = null;

	private final DbMappingQuerySupport _querySupport = new DbMappingQuerySupport(this);
	private boolean _cacheable = false;
					
	protected PreparedStatement getStatement()
	{
		return (PreparedStatement) getStatementHandle();
	}
	
	/**
	 * @see blackboard.persist.impl.Query#doExecute(java.sql.Connection)
	 */
	protected void doExecute(Connection con) throws KeyNotFoundException, SQLException, PersistenceException
	{
		// Cleared first so that running the query again does not keep rows from the earlier run.
		_results.clear();
		_rst = getStatement().executeQuery();    	  
		if(_resultHandler != null)
		{
			// A result handler replaces row-by-row processing entirely; a null return leaves the
			// results empty.
			List<Object> results = _resultHandler.processResults(this, _rst);
			if(results != null)
				_results.addAll(results);
		} else
		{
			processResults();
		}
	}

	protected void processResults() throws SQLException, PersistenceException
	{
		while(_rst.next())
			if(_rowHandler != null)
			{
				Object obj = _rowHandler.processRow(this, _rst);
				if(obj != null)
					_results.add(obj);
			} else
			{
				// Rows reach _results on this path only if the subclass calls addResult.
				processRow(_rst);
			}
	}

	public void close()
	{
		// The ResultSet is closed before handing over to Query.close; nulling it stops
		// getResultSet from returning the closed set.
		DbUtil.close(_rst);
		_rst = null;
		super.close();
	}

	protected void addResult(Object obj)
	{
		_results.add(obj);
	}

	public Object getResult()
	{
		if(getResults().isEmpty())
			return null;
		else
			return getResults().get(0);
	}

	/**
	 * Returns the live list rather than a copy, so its contents change on the next execution.
	 */
	public BbList getResults()
	{
		return _results;
	}

	protected ResultSet getResultSet()
	{
		return _rst;
	}

	protected abstract void processRow(ResultSet resultset) throws SQLException, PersistenceException;

	/**
	 * Marks the results of this query as fit for a cache; SelectQuery itself keeps none.
	 */
	public void setCacheable(boolean cacheable)
	{
		_cacheable = cacheable;
	}

	public boolean isCacheable()
	{
		return _cacheable;
	}

	protected DbMappingQuerySupport getQuerySupport()
	{
		return _querySupport;
	}

	public Criteria getCriteria()
	{
		return getQuerySupport().getCriteria();
	}

	public OrderBy getOrderBy()
	{
		return getQuerySupport().getOrderBy();
	}

	public GroupBy getGroupBy()
	{
		return getQuerySupport().getGroupBy();
	}

	public void setResultHandler(ResultHandler handler)
	{
		this._resultHandler = handler;
	}

	public void setRowHandler(RowHandler handler)
	{
		this._rowHandler = handler;
	}
}

package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DataList;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * List view over the ResultSet of a DataListSelectQuery.
 * If you plan on using get() and size() then ResultSet should not be ResultSet.TYPE_FORWARD_ONLY.
 * Default ResultSet.TYPE_FORWARD_ONLY is always preferable.  
 */
public class ResultSetDataList<E> extends AbstractList<E> implements DataList<E> {
		
	protected Query _query = null;
	protected ResultSet _rst = null;
	protected DbUnmarshaller _unmarshaller = null;

	/**
	 * Cached row count; -1 means size() has not computed it yet.
	 */
	private int _size = -1;
	private int _resultSetType = -1;
	private int _statementResultSetType = -1;

	public <X> ResultSetDataList (DataListSelectQuery<X> query) {
		if (query == null) {
			throw new NullPointerException("DataListSelectQuery must not be null");
		}
		
		_rst = query.getRst();
		if (_rst == null) {
			throw new NullPointerException("ResulSet inside DataListSelectQuery must not be null");
		}
		
		try {
			if (_rst.isClosed()) {
				throw new IllegalArgumentException("Result set must not be closed");
			}
			_resultSetType = _rst.getType();
			// The statement's type is kept separately because the iterator checks both types.
			_statementResultSetType = _rst.getStatement().getResultSetType();
		} catch (SQLException ex) {
			throw new IllegalArgumentException("Unable to validate the result set", ex);
		}

		_query = query;
		_unmarshaller = query.getUnmarshaller();
		// The unmarshaller is bound to this result set and always reads whichever row the cursor
		// is on.
		_unmarshaller.init (query.getContainer(), _rst);
	}

	@Override
	public E get(int index) {
		if (_resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			// This method is not available because the ResultSet is set to TYPE_FORWARD_ONLY
			// Block this as the ResultSetDataList is designed not to be used with this option
			String msg = "You must use the Iterator because your ResultSet is set to TYPE_FORWARD_ONLY.";
			throw new IllegalArgumentException(msg);
		}
		
		if (index < 0) {
			throw new IndexOutOfBoundsException();
		}
		
		try {
			// JDBC rows are 1-based, so list index 0 is row 1. absolute() returns false past the
			// last row.
			if (!_rst.absolute(index + 1)) {
				throw new IndexOutOfBoundsException();
			}
			// Also confirms the cursor landed on exactly the requested row before unmarshalling
			// it.
			if (_rst.getRow() != index + 1) {
				throw new IndexOutOfBoundsException();
			}
			return (E)_unmarshaller.unmarshall();
		} catch (SQLException ex) {
			throw new NoSuchElementException("Unable to get element due to SQLException: " + ex.getMessage());
		} catch (PersistenceException ex) {
			throw new NoSuchElementException("Unable to get element due to PersistenceException: " + ex.getMessage());
		}
	}

	public int getResultSetType() {
		return _resultSetType;
	}
	
	public int getStatementResultSetType() {
		return _statementResultSetType;
	}
	
	@Override
	public boolean isEmpty() {
		try {
			// A result set with no rows is neither before-first nor after-last and reports row 0.
			// A SQLException is treated as empty.
			return !_rst.isBeforeFirst() && !_rst.isAfterLast() && (_rst.getRow() == 0);
		} catch (SQLException ex) {
			return true;
		}
	}

	@Override
	public Iterator<E> iterator() {
		return new ResultSetDataListIterator<E>(this);
	}
	
	/** 
	 * @see java.util.AbstractList#listIterator()
	 */
	@Override
	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException();
	}

	/** 
	 * @see java.util.AbstractList#listIterator(int)
	 */
	@Override
	public ListIterator<E> listIterator(int index) {
		throw new UnsupportedOperationException();
	}

	/** 
	 * @see java.util.AbstractList#subList(int, int)
	 */
	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		if (_resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			// This method is not available because the ResultSet is set to TYPE_FORWARD_ONLY
			// Block this as the ResultSetDataList is designed not to be used with this option
			String msg = "This method is not available because your ResultSet is set to TYPE_FORWARD_ONLY";
			throw new IllegalArgumentException(msg);
		}

		// Computed once and then reused. Later changes to the result set are not reflected.
		if (_size != -1) {
			return _size;
		}
		int size = 0;
		if (!isEmpty()) {
			try {
				// last() moves the cursor to the final row, whose row number equals the row count.
				// For example, 25 rows gives getRow() == 25. get() repositions with absolute(), so
				// the moved cursor does not matter there.
				if (_rst.last()) {
					size = _rst.getRow();
				}
			} catch (SQLException ex) {
				throw new IllegalStateException("Unable to get size due to SQLException: " + ex.getMessage(), ex);
			}
		}

		_size = size;
		return size;
	}
	
	public void clear() {
		// clear() releases the result set and statement rather than removing elements.
		close();
	}

	public void close() {
		// The result set is closed before its statement.
		Statement stmt = _query.getStatementHandle();
		DbUtil.close(_rst);
		DbUtil.close(stmt);
		stmt = null;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}
}

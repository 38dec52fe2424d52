/*
 * Walks a ResultSetDataList's rows by moving its ResultSet cursor forward and unmarshalling each
 * row into an element. _elementRetrieved and _hasNext let hasNext be called repeatedly between
 * calls to next without skipping rows. Iterators of one list share its cursor, and close ends the
 * whole list.
 */
package blackboard.persist.impl;

import blackboard.persist.DataListIterator;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;

public class ResultSetDataListIterator<E> implements DataListIterator<E> {
	
	private final ResultSetDataList<E> _list;
	
	private boolean _elementRetrieved = false;
	private boolean _hasNext = false;
    	
    /**
     * Rejects the list only when both the ResultSet and its statement are scrollable; if either
     * one is TYPE_FORWARD_ONLY the check passes.
     */
    protected ResultSetDataListIterator(ResultSetDataList<E> list) throws IllegalArgumentException {
		if (list==null) {
			throw new IllegalArgumentException("List must not be null");
		}
		
		// RST is set to a scroll-type
		if ((list.getResultSetType() != ResultSet.TYPE_FORWARD_ONLY)
			&& (list.getStatementResultSetType() != ResultSet.TYPE_FORWARD_ONLY)) {
			String msg = "ResultSetDataListIterator should use ResultSet.TYPE_FORWARD_ONLY cursor for performance and scalability.";
			throw new IllegalArgumentException(msg);
		}

    	_list = list;
	}

	@Override
	public boolean hasNext() {
		try {
			// Since the DataList has not had next() called on it, make sure we do not lose the first record.
			if (_list._rst.isBeforeFirst() || _elementRetrieved) {
				_hasNext = _list._rst.next();
				_elementRetrieved = false;
				return _hasNext;
			} else {
				return _hasNext;
			}
		} catch (SQLException ex) {
			throw new PersistenceRuntimeException("Unable to determine if list has additional elements due to SQLException", ex);
		}
	}

	@Override
	public E next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		
		try {
			E element = (E)_list._unmarshaller.unmarshall();
			_elementRetrieved = true;
			return element;
		} catch (SQLException ex) {
			throw new PersistenceRuntimeException("Unable to obtain next element due to SQLException", ex); 
		} catch (PersistenceException ex) {
			throw new PersistenceRuntimeException("Unable to get element due to PersistenceException", ex);
		}		
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void close() {
		_list.close();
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

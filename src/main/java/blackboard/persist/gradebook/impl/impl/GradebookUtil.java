package blackboard.persist.gradebook.impl.impl;

import blackboard.data.ValidationException;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class is intended to hide the details of passing around Connection objects
 * and the try/finally blocks when performing low-level transactions against
 * the Bb DB using JDBC directly.
 */
public class GradebookUtil
{
	/**
	 * Runs the given transaction on the given connection (possibly null), determining
	 * itself when to start/end a transaction.  If the connection is null, this method
	 * gets a new connection from the BbDatabase and releases it afterwards.
	 * If a new connection is used or the given one is in auto-commit mode, the work is
	 * committed on success, rolled back on failure, and auto-commit is restored afterwards.
	 *
	 * @param transaction
	 * @param database
	 * @param connection can be null
	 * @throws PersistenceException
	 * @throws ValidationException
	 */
	final static void performTransaction(DatabaseTransaction transaction, BbDatabase database, Connection connection) throws PersistenceException, ValidationException
	{
		//determine type of transaction - commit & setAutoCommit associated with connection, or not
		boolean useTransaction = false;
		ConnectionManager connectionManager = null;
		try
		{ //get a connection if the one passed in is null
			// A connection obtained here is owned by this method and released in finally; a
			// supplied one is never released.
			if (connection == null)
			{
				connectionManager = database.getConnectionManager();
				connection = connectionManager.getConnection();
			}
			//support both 'surrounded-by-a-transaction' and 'implicit' transaction schemes
			if (connectionManager != null || connection.getAutoCommit())
			{
				useTransaction = true;
				connection.setAutoCommit(false);
			}
			transaction.run(connection);
			//this will only get executed if no exception is thrown
			if (useTransaction)
			{
				connection.commit();
			}
		}
		catch(PersistenceException pE)
		{
			// Rollback runs only when this method opened the transaction, leaving a caller's outer
			// transaction untouched.
			if (useTransaction && connection != null)
			{
				DbUtil.rollbackConnection(connection);
			}
			throw pE;
		}
		catch(ValidationException vE)
		{
			if (useTransaction && connection != null)
			{
				DbUtil.rollbackConnection(connection);
			}
			throw vE;
		}
		catch(Throwable other)
		{
			if (useTransaction && connection != null)
			{
				DbUtil.rollbackConnection(connection);
			}
			// Any other failure, including runtime errors, is rolled back and rethrown as
			// PersistenceException.
			throw new PersistenceException(other);
		}
		finally
		{
			if (useTransaction && connection != null)
			{
				try
				{ //reset autocommit to true
					// Failure to restore auto-commit is ignored so it cannot hide the original
					// exception or skip releasing the connection.
					connection.setAutoCommit(true);
				}
				catch(SQLException e) {}
				//release the connection if we asked for it
				if (connectionManager != null)
				{
					connectionManager.releaseConnection(connection);
					connection = null;
				}
			}
		}
	}
}

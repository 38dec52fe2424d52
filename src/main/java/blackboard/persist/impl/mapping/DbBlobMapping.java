/*
 * Maps one attribute to a single binary column. Reads fetch the column through the container's
 * database, and writes bind a byte array either to a statement parameter or to a result-set
 * position. Both marshall overloads report one consumed position, and getLobColumns reports the
 * same single column.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbBlobMapping extends DbOneColumnMapping implements IDbLobMapping
{
	public DbBlobMapping(String strName, String strColumnName,
	   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
	}

	public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
	{
		try
		{
			// The column name is qualified with the table alias. A ConstraintViolationException
			// raised during the read yields null instead of propagating.
			return DbUtil.getBlob(((DatabaseContainer)container).getBbDatabase(), rst, getFullColumnName(strTableAlias));
		}
		catch(ConstraintViolationException cve)
		{
			return null;
		}
	}

	public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
	}

	public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException, PersistenceException
	{
		// The container must be a DatabaseContainer, and obj must be a byte[]; any other type
		// throws ClassCastException.
		DbUtil.setBlob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, (byte[])obj);
		// One slot used, so the next mapping starts binding at nStartPos + 1.
		return 1;
	}

	public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
	}

	public String[] getLobColumns()
	{
		return getColumns();
	}

	public int marshall(Container container, ResultSet rst, int nStartPos, Object obj) throws SQLException, PersistenceException
	{
		DbUtil.setBlob(rst, nStartPos, (byte[])obj);
		return 1;
	}
}

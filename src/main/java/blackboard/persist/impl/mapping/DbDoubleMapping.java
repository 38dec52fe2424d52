/*
 * Maps an attribute to one numeric column handled as a Double. A read returns null for SQL NULL
 * rather than 0.0, and a write binds through DbUtil.setDouble, using one slot.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbDoubleMapping extends DbOneColumnMapping
{
	public DbDoubleMapping(String strName, String strColumnName,
	   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
	}

	public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
	{
		// getDouble returns 0 for NULL, so wasNull is what tells a stored 0.0 apart from a missing
		// value.
		double dNumber = rst.getDouble(getFullColumnName(strTableAlias));

		if(!rst.wasNull())
			return new Double(dNumber);
		else
			return null;
	}

	public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
	}

	public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
	{
		// obj must be a Double or null; any other type fails the cast.
		DbUtil.setDouble(stmt, nStartPos, (Double)obj);
		return 1;
	}

	public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
	}

}

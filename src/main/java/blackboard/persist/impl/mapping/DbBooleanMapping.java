/*
 * Maps an attribute to a single text column that stores a flag. Column text becomes a Boolean on
 * read, and a Boolean becomes a Y/N string through DbUtil.booleanToYN on write. A NULL column
 * reads as null, and a null attribute is passed on as a null string.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbBooleanMapping extends DbOneColumnMapping
{
	public DbBooleanMapping(String strName, String strColumnName,
	   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
	}

	public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
	{
		// The value is read as a string rather than with getBoolean, so that several stored
		// spellings can be matched.
		String strBool = rst.getString(getFullColumnName(strTableAlias));

		// wasNull is only meaningful after the get call. A NULL column gives null rather than
		// false. Otherwise "y", "true" or "yes" in any case give true, and any other text, such as
		// "N" or "1", gives false.
		if(!rst.wasNull())
			return strBool.equalsIgnoreCase("y") || strBool.equalsIgnoreCase("true") || strBool.equalsIgnoreCase("yes");
		else
			return null;
	}

	public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
	}

	public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
	{
		// obj must be a Boolean when non-null, or the cast fails.
		if(obj != null)
			DbUtil.setString(stmt, nStartPos, DbUtil.booleanToYN(((Boolean)obj).booleanValue()));
		else
			DbUtil.setString(stmt, nStartPos, null);
		return 1;
	}

	public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
	}
}

/*
 * Maps an attribute to one character large-object column holding a String. Reads go through
 * DbUtil.getClob with the container's database. Statement writes choose setNClob or setClob from a
 * multi-byte flag fixed at construction, while marshallAsString binds the value as a plain string
 * instead. The class acts both as a lob mapping, through getLobColumns, and as a string mapping,
 * through isNString.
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

public class DbClobMapping extends DbOneColumnMapping implements IDbLobMapping, IDbStringMapping
{
	public DbClobMapping(String strName, String strColumnName,
	   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
	}

	public DbClobMapping(String strName, String strColumnName,
		Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);

		// Only this constructor can set the flag; the five-argument constructor leaves it false.
		this._bForceMultiByte = bIsMultiByte;
	}

	public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
	{
		try
		{
			// The column is alias-qualified. A ConstraintViolationException during the read
			// returns null rather than an error.
			return DbUtil.getClob(((DatabaseContainer)container).getBbDatabase(), rst, getFullColumnName(strTableAlias));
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
		// isNString returns the multi-byte flag. For example, a mapping built with bIsMultiByte
		// true binds through setNClob, and one built without it binds through setClob.
		if (this.isNString())
			DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, (String)obj);
		else
			DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, (String)obj);
		return 1;
	}

	public int marshallAsString(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
	{
		// Binds through setString instead of a lob setter and ignores the multi-byte flag; it
		// still uses one slot.
		DbUtil.setString(stmt, nStartPos, (String)obj);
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
		// This result-set write uses setClob whatever the multi-byte flag holds.
		DbUtil.setClob(rst, nStartPos, (String)obj);
		return 1;
	}

	//IDbStringMapping
	public boolean isNString()
	{
		return _bForceMultiByte;
	}

	/**
	 * Defaults to false and is assigned only in the six-argument constructor. It is read by
	 * isNString and by the statement marshall.
	 */
	private boolean _bForceMultiByte = false;
}

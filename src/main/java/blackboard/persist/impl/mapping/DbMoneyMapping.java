/*
 * Maps a Money value to one long column that holds its sub-units. The parent long mapping still
 * does the column read and write, and this class only wraps the result in Money or unwraps it
 * first.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.Money;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbMoneyMapping extends DbLongMapping 
{
	public DbMoneyMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
	}

	@Override
	public Object unmarshall(Container container, ResultSet rs, String strTableAlias) throws SQLException 
	{
		// The parent's result is cast to Long, and a null result is returned as null rather than
		// wrapped.
		Long subUnits = (Long)super.unmarshall(container, rs, strTableAlias);
		
		if(subUnits == null)
		{
			return null;
		}
		
		// For example, a column value of 1250 comes back as new Money(1250).
		return new Money(subUnits.longValue());
	}

	@Override
	public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException 
	{
		throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
	}

	@Override
	public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException 
	{
		// A null obj is passed on to the parent as null, so this mapping can write
		// NULL.
		Money money = (Money)obj;
		// The cast fails with ClassCastException for anything other than Money. The parent's
		// return value, the number of columns bound, is passed back unchanged.
		return (super.marshall(container, stmt, nStartPos, money == null ? null : money.getSubUnits()));
	}

	@Override
	public void registerOutParameter(CallableStatement stmt, int nStartPos)	throws SQLException, PersistenceException 
	{
		throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
	}

}

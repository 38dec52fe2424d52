/*
 * Maps an attribute to one timestamp column. The column is read into a new Calendar, and a
 * Calendar is written through DbUtil.setCalendar, using one parameter slot. A NULL column comes
 * back as null.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class DbCalendarMapping extends DbOneColumnMapping
{
	public DbCalendarMapping(String strName, String strColumnName,
	   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
	}

	public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
	{
		Timestamp ts = rst.getTimestamp(getFullColumnName(strTableAlias));

		// The wasNull check after getTimestamp keeps a NULL column from reaching setTime.
		if(!rst.wasNull())
		{
			// A new Calendar in the default time zone is built for each row, and setTime copies
			// the timestamp's instant into it.
			Calendar cal = Calendar.getInstance();
			cal.setTime(ts);
			return cal;
		}
		else
			return null;
	}

	public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
	}

	public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
	{
		// The cast accepts null, but any non-Calendar value throws ClassCastException.
		DbUtil.setCalendar(stmt, nStartPos, (Calendar)obj);
		return 1;
	}

	public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
	}
}

/*
 * Maps a FormattedText attribute onto a character large-object text column plus formatting
 * columns, in one of two layouts selected by the inherited _bNewStyle flag. The new layout keeps
 * the format in one type column as a string. The old layout encodes it in two Y/N indicator
 * columns, break and preformat. Reads combine the columns through the parent's conversion helpers,
 * and statement writes split the value back out in column order and return how many parameter
 * slots they filled. Only the text column counts as a lob column.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.FormattedText;
import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbFormattedTextClobMapping extends DbFormattedTextMapping implements IDbLobMapping
{
	public DbFormattedTextClobMapping(String strName, String strTextColumnName,
	   String strTypeColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strTextColumnName, strTypeColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
	}

	public DbFormattedTextClobMapping(String strName, String strTextColumnName,
		 		 String strTypeColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
	{
		super(strName, strTextColumnName, strTypeColumnName, eInsertUse, eUpdateUse, bPrimaryKey, bIsMultiByte);
	}

	public DbFormattedTextClobMapping(String strName, String strTextColumnName,
	   String strBreakIndColumnName, String strPreformatIndColumnName,
	   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strTextColumnName, strBreakIndColumnName, strPreformatIndColumnName,
			  	eInsertUse, eUpdateUse, bPrimaryKey);
	}

	public DbFormattedTextClobMapping(String strName, String strTextColumnName,
			 String strBreakIndColumnName, String strPreformatIndColumnName,
			 Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
	{
		super(strName, strTextColumnName, strBreakIndColumnName, strPreformatIndColumnName,
			  	eInsertUse, eUpdateUse, bPrimaryKey, bIsMultiByte);
	}

	public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
	{
		try
		{
			// Each column name is prefixed with the table alias through buildColumnName, so the
			// text and its formatting come from the same row.
			if(_bNewStyle)
			{
				String strText = DbUtil.getClob(((DatabaseContainer)container).getBbDatabase(), rst,
					buildColumnName(strTableAlias, _strTextColumnName));
				String strType = DbUtil.getString(rst, buildColumnName(strTableAlias, _strTypeColumnName));

				// stringToType converts the stored type string back into the FormattedText type.
				return new FormattedText(strText, stringToType(strType));
			}
			else
			{
				String strText = DbUtil.getClob(((DatabaseContainer)container).getBbDatabase(), rst,
					buildColumnName(strTableAlias, _strTextColumnName));
				boolean bIsBreak = DbUtil.getBoolean(rst,
					buildColumnName(strTableAlias, _strBreakIndColumnName));
				boolean bIsPreformat = DbUtil.getBoolean(rst,
					buildColumnName(strTableAlias, _strPreformatIndColumnName));

				// msgflagsToType merges the two indicator flags into a single type.
				return new FormattedText(strText, msgflagsToType(bIsBreak, bIsPreformat));
			}
		}
		catch(ConstraintViolationException cve)
		{
			// A ConstraintViolationException from any column read makes the whole value null.
			return null;
		}
	}

	public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
	}

	public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
	{
		// Parameters are bound in a fixed order: text at nStartPos, then the type at nStartPos+1
		// in the new layout, or break and preformat at nStartPos+1 and nStartPos+2 in the old one.
		// The statement's placeholders must follow the same order.
		if(_bNewStyle)
		{
			if(obj != null)
			{
				// _bForceMultiByte selects setNClob over setClob for the text column.
				if (_bForceMultiByte)
					DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, ((FormattedText)obj).getText());
				else
					DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, ((FormattedText)obj).getText());
				DbUtil.setString(stmt, nStartPos+1, typeToString(((FormattedText)obj).getType()));
			}
			else
			{
				if (_bForceMultiByte)
					DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, null);
				else
					DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, null);
				// A null FormattedText passes null for both the text and the type.
				DbUtil.setString(stmt, nStartPos+1, null);
			}
			// Two slots: with nStartPos 4, the text goes to 4, the type to 5, and the next mapping
			// starts at 6.
			return 2;
		}
		else
		{
			if(obj != null)
			{
				if (_bForceMultiByte)
					DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, ((FormattedText)obj).getText());
				else
					DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, ((FormattedText)obj).getText());
				// typeToBreakInd and typeToPreformatInd each derive one indicator from the type,
				// and booleanToYN stores it as Y or N.
				DbUtil.setString(stmt, nStartPos+1, DbUtil.booleanToYN(typeToBreakInd(
					((FormattedText)obj).getType())));
				DbUtil.setString(stmt, nStartPos+2, DbUtil.booleanToYN(typeToPreformatInd(
					((FormattedText)obj).getType())));
			}
			else
			{
				if (_bForceMultiByte)
					DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, null);
				else
					DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, null);
				// For a null value, both indicators are written as "Y" rather than null.
				DbUtil.setString(stmt, nStartPos+1, "Y");
				DbUtil.setString(stmt, nStartPos+2, "Y");
			}
			// Three slots: with nStartPos 4, positions 4, 5 and 6 are filled.
			return 3;
		}
	}

	public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
	}

	public String[] getLobColumns()
	{
		// The type and indicator columns are ordinary columns, so only the text column is listed.
		String[] aColumns = {_strTextColumnName};
		return aColumns;
	}

	public int marshall(Container container, ResultSet rst, int nStartPos, Object obj) throws SQLException
	{
		// Only the text column is updated here, always through setClob, and one slot is reported;
		// the formatting columns are not written by this method.
		if(obj != null)
			DbUtil.setClob(rst, nStartPos, ((FormattedText)obj).getText());
		else
			DbUtil.setClob(rst, nStartPos, (String)null);
		return 1;
	}
}

/*
 * Converts between a single integer database column and a Mask object for the DbMapping
 * persistence framework. Reading builds a Mask from the column value, and writing stores the
 * Mask's value into one statement parameter.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Mask;
import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbOneColumnMapping;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@link DbOneColumnMapping} implementation for mapping a {@link Mask} object.
 */
public class DbMaskMapping extends DbOneColumnMapping
{

  public DbMaskMapping(String strName, String strColumnName, DbMapping.Use insertUse, DbMapping.Use updateUse,
      boolean bPrimaryKey)
  {
    super(strName, strColumnName, insertUse, updateUse, bPrimaryKey);
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    try
    {
      // The column is read under its alias-qualified name, so the same mapping works whichever
      // table alias the query uses.
      return new Mask(DbUtil.getInteger(rst, getFullColumnName(strTableAlias)));
    }
    catch (ConstraintViolationException cve)
    {
      // A ConstraintViolationException from the read is not propagated; the caller gets a Mask
      // built from 0 instead.
      return new Mask(0);
    }
  }

  @Override
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    // The cast assumes obj is a Mask; any other type fails with ClassCastException.
    DbUtil.setInteger(stmt, nStartPos, ((Mask)obj).getMaskValue());
    // Returning 1 reports that this mapping used exactly one parameter slot, starting at
    // nStartPos.
    return 1;
  }

  @Override
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }

}

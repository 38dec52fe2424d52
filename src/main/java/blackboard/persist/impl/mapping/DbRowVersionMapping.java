package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.RowVersion;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class supports mapping database row versions to business objects.
 */
public class DbRowVersionMapping extends DbOneColumnMapping
{

  public DbRowVersionMapping(String strName, String strColumnName)
  {
    // With NONE for both uses, the row version is never taken from the object during insert or
    // update, only read back from the database.
    super(strName, strColumnName, DbMapping.Use.NONE, DbMapping.Use.NONE, false);
  }

  /**
   * @param container
   * @param stmt
   * @param nStartPos
   * @param obj
   * @return the number out of "columns" affected
   * @throws SQLException
   */
  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    if (obj == null)
    {
      // Null throws instead of writing NULL.
      throw new IllegalArgumentException();
    }
    else if (obj instanceof RowVersion)
    {
      // Unwraps RowVersion to its raw value, and the cast to Long below assumes that raw value is
      // a Long.
      obj = ((RowVersion)obj).getValue();
    }
    else if (!(obj instanceof Long))
    {
      throw new IllegalArgumentException();
    }

    DbUtil.setLong(stmt, nStartPos, (Long)obj);
    // Always takes exactly one statement position.
    return 1;
  }

  @Override
  public Object unmarshall(Container container, ResultSet rs, String strTableAlias) throws SQLException
  {
    //managing the edge case of Oracle, which reads the RowVersion as a number
    String columnName = getFullColumnName(strTableAlias);
    // On Oracle and PostgreSQL the version column is read as a long, while other databases read it
    // as a string; the container must be a DatabaseContainer or the cast throws.
    BbDatabase bbDatabase = ((DatabaseContainer)container).getBbDatabase();
    if (bbDatabase.isOracle() || "pgsql".equalsIgnoreCase(bbDatabase.getDatabaseType()))
    {
      return new RowVersion(DbUtil.getLong(rs, columnName));
    }
    else
    {
      return new RowVersion(DbUtil.getString(rs, columnName));
    }
  }

  /**
   * @see DbMapping#registerOutParameter(CallableStatement, int)
   */
  @Override
  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    throw new IllegalAccessError("not implemented");
  }

  /**
   * @see DbMapping#unmarshall(Container, CallableStatement, int)
   */
  @Override
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    throw new IllegalAccessError("not implemented");
  }
}

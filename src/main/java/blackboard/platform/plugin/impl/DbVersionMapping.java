package blackboard.platform.plugin.impl;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.plugin.Version;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbMapping that maps a Version object to separate major, minor and patch columns
 */
public class DbVersionMapping extends AbstractDbMapping
{
  private String _strMajorColumnName = null;
  private String _strMinorColumnName = null;
  private String _strPatchColumnName = null;

  /**
   * Constructor
   *
   * @param strName Name of the mapping
   * @param strMajorColumnName Name of the major portion of the version column
   * @param strMinorColumnName Name of the minor portion of the version column
   * @param strPatchColumnName Name of the patch portion of the version column
   * @param eInsertUse Mapping use for insert
   * @param eUpdateUse Mapping use for update
   * @param bPrimaryKey Flag indicating if this mapping persist a primary key value
   */
  public DbVersionMapping(String strName,
                          String strMajorColumnName,
                          String strMinorColumnName,
                          String strPatchColumnName,
                          DbMapping.Use eInsertUse,
                          DbMapping.Use eUpdateUse,
                          boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _strMajorColumnName = strMajorColumnName;
    _strMinorColumnName = strMinorColumnName;
    _strPatchColumnName = strPatchColumnName;
  }

  /**
   * Get the list of columns used by this mapping
   *
   * @return An array list of columns used by this mapping
   */
  public String[] getColumns()
  {
    // Column order is major, minor, patch, matching the parameter order written by marshall.
    String[] aColumns = new String[] {_strMajorColumnName, _strMinorColumnName, _strPatchColumnName};

    return aColumns;
  }

  /**
   * Unmarshall Version from ResultSet
   *
   * @param container Persistence container
   * @param rst ResultSet
   * @param strTableAlias Table alias associated to this resultset
   * @return Version object
   * @exception SQLException
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    // A ConstraintViolationException from reading any of the three columns makes the whole Version
    // null rather than a partial one.
    try
    {
      return new Version(DbUtil.getInteger(rst,buildColumnName(strTableAlias, _strMajorColumnName)),
                         DbUtil.getInteger(rst,buildColumnName(strTableAlias, _strMinorColumnName)),
                         DbUtil.getInteger(rst,buildColumnName(strTableAlias, _strPatchColumnName)));
    }
    catch (ConstraintViolationException cve)
    {
      return null;
    }
  }


  /**
   * Unmarshall objects from a callable statment. Not implemented.
   *
   * @param container The DbPersistenceManager which represents the container
   *  of the object being unmarshalled.
   * @param stmt The CallableStatement from which the values would be read.
   * @param nStartPos The position in the callable statement at which to start
   *  unmarshalling values.
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
  {
    // Any caller that reads this mapping through a CallableStatement gets a RuntimeException.
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Marshall a version to a prepared statement
   *
   * @param container Persistence container
   * @param stmt Prepared statement
   * @param nStartPos position in the prepared statement at which to start
   *  marshalling values
   * @param obj Version object
   * @return Number of prepared statement parameters populated
   * @exception SQLException
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {

    // A null Version still fills all three parameters with SQL null, so the returned count stays
    // the same either way.
    if (obj != null)
    {
      // Parameters are written at nStartPos, nStartPos + 1 and nStartPos + 2; starting at 4 fills
      // positions 4, 5 and 6.
      DbUtil.setInteger(stmt,nStartPos, ((Version)obj).getMajor());
      DbUtil.setInteger(stmt,nStartPos + 1, ((Version)obj).getMinor());
      DbUtil.setInteger(stmt,nStartPos + 2, ((Version)obj).getPatch());
    }
    else
    {
      DbUtil.setInteger(stmt,nStartPos, null);
      DbUtil.setInteger(stmt,nStartPos + 1, null);
      DbUtil.setInteger(stmt,nStartPos + 2, null);
    }

    // Always reports three parameters so the caller can advance to the next mapping's start
    // position, which must agree with getColumns.
    return 3;
  }

  /**
   * Register a CallableStatement parameter as an output parameter. Not implemented.
   *
   * @param stmt The CallableStatement to register as an output parameter.
   * @param nStartPos The position of the first output parameter.
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
}

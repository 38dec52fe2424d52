/*
 * Reads and writes a BbFile as one or two adjacent columns or parameters: the path first and, only
 * when a size column name was given, the size right after it. Reads and writes stay in step
 * through that count: getColumns, marshall's return value and the out-parameter registrations all
 * give one position without a size column and two with it.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.BbFile;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps a BbFile to the column of its path and, when one is named, the column of its size. A NULL
 * path reads as an empty BbFile, and an empty path is written as NULL.
 */
public class DbBbFileMapping extends AbstractDbMapping
{
  private String _pathColumnName;
  private String _sizeColumnName;
  /**
   * Chooses setNString over setString for the path when writing; whether the database is Oracle is
   * passed along with it.
   */
  private boolean _bIsMultiByte;

  public DbBbFileMapping(String strName, String strPathColumnName, String strSizeColumnName,
                         Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    // Defaults to a path column that is not multi-byte, so the path is written with setString.
    this(strName, strPathColumnName, strSizeColumnName, eInsertUse, eUpdateUse, bPrimaryKey, false);
  }

  public DbBbFileMapping(String strName, String strPathColumnName, String strSizeColumnName,
                         Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _pathColumnName = strPathColumnName;
    _sizeColumnName = strSizeColumnName;
    _bIsMultiByte = bIsMultiByte;
  }

  public String[] getColumns()
  {
    if (_sizeColumnName == null)
    {
      return new String[] { _pathColumnName };
    }
    return new String[] { _pathColumnName, _sizeColumnName };
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    String path = rst.getString(buildColumnName(strTableAlias, _pathColumnName));
    // A NULL path gives an empty BbFile without reading the size column, so any size stored in
    // such a row is ignored.
    if (path == null)
    {
      return new BbFile();
    }
    // With no size column the size is 0; a stored path "a.txt" reads as new BbFile("a.txt", 0).
    long size = (_sizeColumnName == null) ? 0 : rst.getLong(buildColumnName(strTableAlias, _sizeColumnName));
    return new BbFile(path, size);
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    String path = stmt.getString(nStartPos);
    if (path == null)
    {
      return new BbFile();
    }
    long size = (_sizeColumnName == null) ? 0 : stmt.getLong(nStartPos + 1);
    return new BbFile(path, size);
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    BbFile file = (BbFile) obj;
    // A null file, a null path and an empty path all become NULL, so an empty BbFile written reads
    // back as an empty BbFile.
    String path = (file == null || file.getPath() == null || file.getPath().length() == 0) ? null : file.getPath();
    if (_bIsMultiByte)
    {
      // Here the container must be a DatabaseContainer, or the cast fails.
      DbUtil.setNString(stmt, nStartPos, path, ((DatabaseContainer) container).getBbDatabase().isOracle());
    }
    else
    {
      DbUtil.setString(stmt, nStartPos, path);
    }
    if (_sizeColumnName == null)
    {
      return 1;
    }
    // When the path is NULL the size written is 0 and is not taken from the file, so a null file
    // never reaches getSize.
    DbUtil.setLong(stmt, nStartPos + 1, (path == null) ? 0 : file.getSize());
    return 2;
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    stmt.registerOutParameter(nStartPos, Types.VARCHAR);
    if (_sizeColumnName != null)
    {
      stmt.registerOutParameter(nStartPos + 1, Types.BIGINT);
    }
  }
}

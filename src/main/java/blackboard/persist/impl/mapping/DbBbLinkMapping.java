/*
 * Reads and writes a BbLink as three adjacent string columns or parameters in a fixed order: name,
 * url, description. Both read paths go through toLink, so a ResultSet row and the out parameters
 * of a callable statement give the same result. marshall returns 3 so the caller knows how far to
 * move the parameter index.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.BbLink;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps a BbLink to the columns of its name, url and description. A row with none of the three set
 * reads as no link.
 */
public class DbBbLinkMapping extends AbstractDbMapping
{
  private String _nameColumnName;
  private String _urlColumnName;
  private String _descriptionColumnName;

  public DbBbLinkMapping(String strName, String strNameColumnName, String strUrlColumnName,
                         String strDescriptionColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _nameColumnName = strNameColumnName;
    _urlColumnName = strUrlColumnName;
    _descriptionColumnName = strDescriptionColumnName;
  }

  public String[] getColumns()
  {
    return new String[] { _nameColumnName, _urlColumnName, _descriptionColumnName };
  }

  /**
   * Returns null only when all three are null; a url alone gives a BbLink whose name and
   * description are null.
   */
  private static Object toLink(String name, String url, String description)
  {
    if (name == null && url == null && description == null)
    {
      return null;
    }
    return new BbLink(name, url, description);
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    // The three columns are read by name, each built from the table alias and its column name.
    return toLink(rst.getString(buildColumnName(strTableAlias, _nameColumnName)),
                  rst.getString(buildColumnName(strTableAlias, _urlColumnName)),
                  rst.getString(buildColumnName(strTableAlias, _descriptionColumnName)));
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    // Out parameters follow the order of getColumns: name at the start position, url one after it,
    // description two after it.
    return toLink(stmt.getString(nStartPos), stmt.getString(nStartPos + 1), stmt.getString(nStartPos + 2));
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    BbLink link = (BbLink) obj;
    // A null link writes three NULLs, which toLink reads back as a null link.
    DbUtil.setString(stmt, nStartPos, (link == null) ? null : link.getName());
    DbUtil.setString(stmt, nStartPos + 1, (link == null) ? null : link.getUrl());
    DbUtil.setString(stmt, nStartPos + 2, (link == null) ? null : link.getDescription());
    return 3;
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    // All three are registered as VARCHAR to match the getString reads above.
    stmt.registerOutParameter(nStartPos, Types.VARCHAR);
    stmt.registerOutParameter(nStartPos + 1, Types.VARCHAR);
    stmt.registerOutParameter(nStartPos + 2, Types.VARCHAR);
  }
}

/*
 * Maps a PkId to two columns: an integer id and a string type key. The entity type registry
 * converts between the key and the id's data type. marshall binds the id at nStartPos and the key
 * at nStartPos + 1. registerOutParameter and the CallableStatement unmarshall use that same pair
 * of positions.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PkId;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A mapping for typed id references stored as an id column and a type key column.
 */
public class DbTypedIdMapping extends AbstractDbMapping
{

  /**
   * Column order matters: getColumns returns the id column first and the type column second, which
   * matches the bind positions.
   */
  private String  _idColumn;
  private String  _typeColumn;


  public DbTypedIdMapping(String name, String idColumn, String typeColumn, DbMapping.Use insertUse, DbMapping.Use updateUse,
                          boolean isPk)
  {
    super(name, insertUse, updateUse, isPk);
    _idColumn = idColumn;
    _typeColumn = typeColumn;
  }




  public Object unmarshall(Container container, ResultSet rs, String strTableAlias) throws SQLException
  {
    // the type column holds the registry key that resolves the id's data type
    String key = rs.getString(buildColumnName(strTableAlias, _typeColumn));
    // The data type resolved from the key is passed to Bb5Util.unmarshallId together with the
    // aliased id column, and its result is returned.
    return Bb5Util.unmarshallId(rs, buildColumnName(strTableAlias, _idColumn),
                                EntityTypeRegistryFactory.getInstance().getDataType(key), container);
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException
  {
    // The key sits one position after the id. For example, with nStartPos 3 the id is at 3 and the
    // key at 4.
    String key = stmt.getString(nStartPos + 1);
    return Bb5Util.unmarshallId(stmt, nStartPos, EntityTypeRegistryFactory.getInstance().getDataType(key), container);
  }


  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    // A null obj throws NullPointerException at getPk1, and a non-PkId throws ClassCastException.
    PkId id = (PkId)obj;

    stmt.setInt(nStartPos, id.getPk1());
    stmt.setString(nStartPos + 1, EntityTypeRegistryFactory.getInstance().getKey(id.getDataType()));
    // Returning 2 tells the caller to advance its next bind position by two.
    return 2;
  }


  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException
  {
    // The types follow the marshall order: INTEGER for the id, then VARCHAR for the key.
    stmt.registerOutParameter(nStartPos, Types.INTEGER);
    stmt.registerOutParameter(nStartPos + 1, Types.VARCHAR);
  }




  public String[] getColumns()
  {
    return new String[] {_idColumn, _typeColumn};
  }

}

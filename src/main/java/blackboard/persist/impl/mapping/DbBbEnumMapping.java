package blackboard.persist.impl.mapping;

import blackboard.base.BbEnum;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a BbEnum to a character column. Each value is bound to the string stored for it; a stored
 * string bound to no value reads as the default.
 */
public class DbBbEnumMapping extends DbOneColumnMapping
{
  private Map<BbEnum, String> _enumToString = new HashMap<BbEnum, String>();
  private Map<String, BbEnum> _stringToEnum = new HashMap<String, BbEnum>();
  private BbEnum _default = null;

  public DbBbEnumMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * Binds the value to the string stored for it.
   */
  public void bind(BbEnum value, String str)
  {
    _enumToString.put(value, str);
    _stringToEnum.put(str, value);
  }

  /**
   * The value read for a stored string that no value is bound to.
   */
  public void setDefault(BbEnum value)
  {
    _default = value;
  }

  public BbEnum stringToEnum(String str)
  {
    BbEnum value = (str == null) ? null : _stringToEnum.get(str);
    return (value == null) ? _default : value;
  }

  public String enumToString(BbEnum val)
  {
    if (val == null)
    {
      return null;
    }
    String str = _enumToString.get(val);
    if (str == null)
    {
      throw new RuntimeException("No stored value is bound to [" + val + "] in mapping [" + getName() + "].");
    }
    return str;
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    return stringToEnum(rst.getString(getFullColumnName(strTableAlias)));
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    return stringToEnum(stmt.getString(nStartPos));
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    DbUtil.setString(stmt, nStartPos, enumToString((BbEnum)obj));
    return 1;
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    stmt.registerOutParameter(nStartPos, Types.VARCHAR);
  }

}

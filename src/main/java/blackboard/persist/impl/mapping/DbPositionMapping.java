package blackboard.persist.impl.mapping;

import blackboard.persist.Container;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Special case for position mappings that indicate a position value of -1 is actually null.
 */
public class DbPositionMapping extends DbIntegerMapping
{
  public DbPositionMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * @see DbMapping#unmarshall(Container, ResultSet, String)
   */
  public Object unmarshall(Container container, ResultSet rs, String strTableAlias) throws SQLException
  {
    // The value comes back as an Integer; the parent can also return null.
    Object o = super.unmarshall(container, rs, strTableAlias);
    
    // Null or negative positions are unassigned and are returned as -1.
    if(o == null || ((Integer)o).intValue() < 0)
    {
      // Maps both NULL and any negative stored value to -1, so that -5 in the column reads back as
      // -1.
      o = Integer.valueOf(-1);
    }
    
    return(o);
  }
  
  /**
   * @see DbMapping#marshall(Container, PreparedStatement, int, Object)
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {    
    // Mirroring what's going on above in the sense that a negative value means unassigned, but here
    // we'll map this to null in the database.
    if(obj == null || ((Integer)obj).intValue() < 0)
    {
      // Any negative position, such as -1 or -7, is stored as NULL, so a value written as -1
      // round-trips back to -1.
      obj = null;
    }
    
    return(super.marshall(container, stmt, nStartPos, obj));
  }
  
}

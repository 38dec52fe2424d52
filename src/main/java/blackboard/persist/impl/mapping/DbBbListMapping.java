/*
 * Composes the slot mappings into one mapping. getColumns joins their columns in list order. The
 * callable-statement read, the write and the out-parameter registration walk the slots with a
 * running position, moved on by each slot's column count. The ResultSet read needs no position,
 * since each slot reads its own columns by name.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.BbList;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a list to a fixed number of slots, each with a mapping of its own: the n-th element is kept
 * in the columns of the n-th mapping. Empty slots are left out of the list read, and slots past
 * the end of the list written are written empty.
 */
public class DbBbListMapping extends AbstractDbMapping
{
  private List<DbMapping> _mappings;

  public DbBbListMapping(String strName, List<DbMapping> mappings, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _mappings = mappings;
  }

  public String[] getColumns()
  {
    List<String> columns = new ArrayList<String>();
    for (DbMapping mapping : _mappings)
    {
      for (String column : mapping.getColumns())
      {
        columns.add(column);
      }
    }
    return columns.toArray(new String[columns.size()]);
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
    BbList<Object> list = new BbList<Object>();
    for (DbMapping mapping : _mappings)
    {
      // Only slots whose mapping returns non-null become elements. With slots A, B and C where B
      // is empty the list is [A, C], so writing it back fills slots A and B and leaves C empty.
      Object element = mapping.unmarshall(container, rst, strTableAlias);
      if (element != null)
      {
        list.add(element);
      }
    }
    return list;
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    BbList<Object> list = new BbList<Object>();
    int nPos = nStartPos;
    for (DbMapping mapping : _mappings)
    {
      Object element = mapping.unmarshall(container, stmt, nPos);
      if (element != null)
      {
        list.add(element);
      }
      // Moved on even for an empty slot, so the next slot reads its own parameters.
      nPos += mapping.getColumns().length;
    }
    return list;
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException, PersistenceException
  {
    List<?> list = (List<?>) obj;
    int nPos = nStartPos;
    for (int i = 0; i < _mappings.size(); i++)
    {
      Object element = (list != null && i < list.size()) ? list.get(i) : null;
      // Each slot returns how many parameters it set; two one-column slots starting at 5 bind 5
      // and 6, and the method returns 2.
      nPos += _mappings.get(i).marshall(container, stmt, nPos, element);
    }
    return nPos - nStartPos;
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    int nPos = nStartPos;
    for (DbMapping mapping : _mappings)
    {
      mapping.registerOutParameter(stmt, nPos);
      nPos += mapping.getColumns().length;
    }
  }
}

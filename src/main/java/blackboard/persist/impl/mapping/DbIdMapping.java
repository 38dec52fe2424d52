/*
 * Maps an Id field to either a single column or a pk1/pk2 column pair, with the layout fixed by
 * whichever constructor runs. getColumns, both unmarshall overloads, marshall and
 * registerOutParameter all branch on _bNewStyle, so they agree on the count and order of columns
 * and positions: pk1 at the start position and pk2 right after it. Reading and writing go through
 * Bb5Util, which receives the DataType and container supplied here.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This is an implementation of DbMapping for the Id object type.
 * It can store an Id either in a single column or in two
 * (pk1/pk2) columns.
 */
public class
DbIdMapping
  extends AbstractDbMapping
{
  public
  DbIdMapping(String      strName,
              DataType    dataType,
              String      strPk1ColumnName,
              Use         eInsertUse,
              Use         eUpdateUse,
              boolean     bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _dataType      = dataType;
    _strPk1ColumnName = strPk1ColumnName;

    // Single-column layout; _strPk2ColumnName stays null.
    _bNewStyle     = true;
  }

  public
  DbIdMapping(String      strName,
              DataType    dataType,
              String      strPk1ColumnName,
              String      strPk2ColumnName,
              Use         eInsertUse,
              Use         eUpdateUse,
              boolean     bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _dataType      = dataType;
    _strPk1ColumnName = strPk1ColumnName;
    _strPk2ColumnName = strPk2ColumnName;

    // Two-column layout with pk1 and pk2.
    _bNewStyle     = false;
  }


  /**
   *  Accessor to retrieve the data type for this field.
   *
   *  @return             DataType of this ID mapping.
   */
  public DataType
  getDataType()
  {
    return _dataType;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#getColumns()
   */
  @Override
  public String[]
  getColumns()
  {
    // The order pk1 then pk2 matches the positions nStartPos and nStartPos + 1 used when binding
    // and reading statements.
    String[] aColumns1 = { _strPk1ColumnName };
    String[] aColumns2 = { _strPk1ColumnName,  _strPk2ColumnName };

    if(_bNewStyle)
      return aColumns1;
    else
      return aColumns2;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
   */
  @Override
  public Object
  unmarshall(Container container, ResultSet rst, String strTableAlias)
    throws SQLException, PersistenceException
  {
    if(_bNewStyle)
    {
      // The column name is qualified with the table alias before the lookup.
      return Bb5Util.unmarshallId(rst, buildColumnName(strTableAlias,_strPk1ColumnName),
                                      _dataType, container);
    }
    else
    {
      String strPk1ColumnName = buildColumnName(strTableAlias, _strPk1ColumnName);
      String strPk2ColumnName = buildColumnName(strTableAlias, _strPk2ColumnName);

      return Bb5Util.unmarshallId(rst, strPk1ColumnName, strPk2ColumnName, _dataType, container);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
   */
  @Override
  public Object
  unmarshall(Container container, CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    // The two-column form reads pk2 from the position right after pk1; for example, nStartPos 3
    // reads positions 3 and 4.
    if(_bNewStyle)
      return Bb5Util.unmarshallId(stmt, nStartPos, _dataType, container);
    else
      return Bb5Util.unmarshallId(stmt, nStartPos, (nStartPos + 1), _dataType, container);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, java.sql.PreparedStatement, int, java.lang.Object)
   */
  @Override
  public int
  marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException
  {
    // Returns the number of positions used so the caller can place the next mapping: 1 for a
    // single column, 2 for the pair.
    if(_bNewStyle)
    {
      Bb5Util.setId(stmt, nStartPos, (Id) obj);
      return 1;
    }
    else
    {
      Bb5Util.setId(stmt, nStartPos, (nStartPos + 1), (Id) obj);
      return 2;
    }
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#registerOutParameter(java.sql.CallableStatement, int)
   */
  @Override
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
    throws SQLException
  {
    // Each column gets one out parameter registered as Types.INTEGER, at the same positions that
    // unmarshall reads.
    if(_bNewStyle)
    {
      stmt.registerOutParameter(nStartPos, Types.INTEGER);
    }
    else
    {
      stmt.registerOutParameter(nStartPos, Types.INTEGER);
      stmt.registerOutParameter(nStartPos+1, Types.INTEGER);
    }
  }

  private String _strPk1ColumnName = null;
  private String _strPk2ColumnName = null;
  private DataType _dataType     = null;
  /**
   * Defaults to the single-column layout, though each constructor sets it explicitly.
   */
  private boolean _bNewStyle     = true;
}
